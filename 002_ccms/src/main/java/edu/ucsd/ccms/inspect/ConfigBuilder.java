/*
 * Writes numbered .cfg files from a parameter XML file plus spectrum and sequence database inputs.
 * createConfigs first turns the XML into command lines shared by every config. It then gathers
 * spectrum files (mzxml, mgf, dta, pkl) and sequence files (trie, ms2db), partitions them by mode,
 * and writes one config per partition or pair of partitions. Each config lists its spectra, then
 * its databases, then the shared commands.
 */
package edu.ucsd.ccms.inspect;

import edu.ucsd.ccms.common.CommandBuilder;
import edu.ucsd.saint.commons.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigBuilder {
	private static Logger logger = LoggerFactory.getLogger(ConfigBuilder.class);
	/**
	 * BY_SPECTRUM, BY_SEQUENCE or BY_PRODUCT; any other value makes createConfigs write no files.
	 */
	private final String mode;
	private final File paramFile;

	private final File confFolder;
	private final List<File> specPaths;
	private final List<File> seqPaths;
	/**
	 * Holds the shared command lines, filled by prepCommonCmds and copied into every config
	 * createConfig writes.
	 */
	private CommandBuilder cmdBuilder;
	
	public ConfigBuilder(String param, String[] specs, String[] seqs, String conf, String mode){
		specPaths = new LinkedList<File>();
		seqPaths = new LinkedList<File>();
		paramFile = new File(param);

		for(String spec : specs){
			specPaths.add(new File(spec));
		}

		for(String seq: seqs){
			seqPaths.add(new File(seq));
		}

		confFolder = new File(conf);
		cmdBuilder = new CommandBuilder();
		this.mode = mode;
	}
	
	/**
	 * Checks only that the parameter file is a regular file and that at least one spectrum path
	 * and one sequence path were given; the paths themselves are not checked here.
	 */
	public boolean validateArguments(){
		
		if(!paramFile.exists() || !paramFile.isFile()) return false;
		if(specPaths.isEmpty() || seqPaths.isEmpty()) return false;
		return true;
	}
	
	/**
	 * Adds tolerance, protease and instrument lines when set, and a fixed cysteine mod for c57 or
	 * c58. The tool parameter decides the rest: INSPECT-style tools get a mods count (default 1),
	 * custom PTMs and each built-in PTM set to "on"; MSALIGN tools get the max PTM size and blind
	 * mode; other tools get nothing more.
	 */
	private void prepCommonCmds(){
		Document doc = XmlUtils.parseXML(paramFile.getAbsolutePath());
		
		cmdBuilder.readParameters(doc);
		String tool = cmdBuilder.getParamValue("tool");
		cmdBuilder.writeIfParamExists("PMTolerance,%s", "tolerance.PM_tolerance");
		cmdBuilder.writeIfParamExists("IonTolerance,%s","tolerance.Ion_tolerance");
		cmdBuilder.writeIfParamExists("protease,%s", "cysteine_protease.protease");
		cmdBuilder.writeIfParamExists("instrument,%s", "instrument.instrument");
		cmdBuilder.writeIfParamEquals("mod,+57.021,C,fix", "cysteine_protease.cysteine", "c57");
		cmdBuilder.writeIfParamEquals("mod,+58,C,fix", "cysteine_protease.cysteine", "c58");
		
		// a missing tool parameter is treated like INSPECT
		if(tool == null || tool.equals("INSPECT") || tool.equals("PROTEOGENOMICS")){
			cmdBuilder.writeParamWithDefault("mods,%s", "ptm.mods", "1");
			// Every parameter element named ptm.custom_PTM is passed to processCustomPTM.
			for(Element element : XmlUtils.getElements(doc, "parameter")){
				if(element.getAttribute("name").equals("ptm.custom_PTM")){
					processCustomPTM(cmdBuilder, element.getTextContent());
				}
			}
			cmdBuilder.writeIfParamEquals("mod,+79.966331,STY,opt,phosphorylation", "ptm.PHOSPHORYLATION", "on");
			cmdBuilder.writeIfParamEquals("mod,+15.994915,M,opt", "ptm.OXIDATION", "on");
			cmdBuilder.writeIfParamEquals("mod,+14.01565,K,opt", "ptm.LYSINE_METHYLATION", "on");
			cmdBuilder.writeIfParamEquals("mod,-17.026549,Q,nterminal", "ptm.PYROGLUTAMATE_FORMATION", "on");
			cmdBuilder.writeIfParamEquals("mod,+43.005814,*,nterminal", "ptm.NTERM_CARBAMYLATION", "on");
			cmdBuilder.writeIfParamEquals("mod,+42.010565,*,nterminal", "ptm.NTERM_ACETYLATION", "on");
			cmdBuilder.writeIfParamEquals("mod,+0.984016,NQ,opt", "ptm.DEAMIDATION", "on");
		}else if(tool.equals("MSALIGN") || tool.equals("MSALIGN-CONVEY")){
			cmdBuilder.writeIfParamExists("MaxPTMSize,%s", "msalign.maxmodmass");
			cmdBuilder.addCommand("blind,1");
		}
	}
	
	private static final String[] specExtensions = {"mzxml", "mgf", "dta", "pkl"};
	private static final int DTA_GROUPING_SIZE = 3000;
	/**
	 * Matches the text after the last dot, ignoring case, so "run.mzXML" counts; folders never
	 * match.
	 */
	private static boolean isSpectrum(File file){
		if(!file.isFile()) return false;
		String extension = FilenameUtils.getExtension(file.getPath()).toLowerCase();
		for(String ext : specExtensions){
			if(ext.equals(extension)) return true;
		}
		
		return false;
	}

	private static boolean isDta(File file){
		if(!file.isFile()) return false;
		String extension = FilenameUtils.getExtension(file.getPath()).toLowerCase();
		return extension.equals("dta");
	}
	
	private static boolean isSequence(File file){
		if(!file.isFile()) return false;
		String extension = FilenameUtils.getExtension(file.getPath()).toLowerCase();
		return extension.equals("trie") || extension.equals("ms2db");
	}
	
	/**
	 * A path that is itself a spectrum file is taken as is, a folder is scanned one level deep
	 * without recursion, and any other path is skipped.
	 */
	private static final List<File> getSpectrumFiles(List<File> specPaths){
		List<File> list = new LinkedList<File>();
		for(File path : specPaths){
			if(isSpectrum(path)){
				list.add(path);
			}else if(path.isDirectory()){
				for(File file : path.listFiles()){
					if(isSpectrum(file)) list.add(file);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Same rules as getSpectrumFiles, applied to trie and ms2db files.
	 */
	private static final List<File> getSequenceFiles(List<File> seqPaths){
		List<File> list = new LinkedList<File>();
		for(File path : seqPaths){
			if(isSequence(path)){
				list.add(path);
			}else if(path.isDirectory()){
				for(File file : path.listFiles()){
					if(isSequence(file)) list.add(file);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Each non-DTA file gets its own partition, while DTA files are batched 3000 per partition in
	 * input order. For example, 7000 DTA files and 2 mgf files give 5 partitions: DTA batches of
	 * 3000, 3000 and 1000 plus 2 single files, with the leftover DTA batch last.
	 */
	private static List<List<File>> partitionSpectrum(List<File> spectrumFiles){
		List<List<File>> partitions = new LinkedList<List<File>>();
		List<File> dtaPartition = new LinkedList<File>();
		
		for(File file : spectrumFiles){
			if(isDta(file)){
				dtaPartition.add(file);
				if(dtaPartition.size() == DTA_GROUPING_SIZE){
					partitions.add(dtaPartition);
					dtaPartition = new LinkedList<File>();
				}
			}else{
				List<File> partition = new LinkedList<File>();
				partition.add(file);
				partitions.add(partition);
			}
		}
		
		if(!dtaPartition.isEmpty()){
			partitions.add(dtaPartition);
		}
		
		return partitions;
	}
	
	/**
	 * One partition per sequence file.
	 */
	private static List<List<File>> partitionSequence(List<File> sequenceFiles){
		List<List<File>> partitions = new LinkedList<List<File>>();
		for(File file : sequenceFiles){
			List<File> partition = new LinkedList<File>();
			partition.add(file);
			partitions.add(partition);
		}
		return partitions;
	}
	
	public void createConfigs(){
		
		if(!confFolder.exists()) confFolder.mkdirs();
		
		prepCommonCmds();
		
		List<File> spectrumFiles = getSpectrumFiles(specPaths);
		List<File> sequenceFiles = getSequenceFiles(seqPaths);
		
		// BY_SPECTRUM pairs each spectrum partition with all sequence files, and BY_SEQUENCE pairs
		// all spectra with each sequence file. BY_PRODUCT writes every combination, so 3 spectrum
		// partitions and 2 sequence files give 6 configs.
		if(mode.equals("BY_SPECTRUM")){
			for(List<File> partition : partitionSpectrum(spectrumFiles)){
				createConfig(partition, sequenceFiles);
			}
		}else if(mode.equals("BY_SEQUENCE")){
			for(List<File> partition : partitionSequence(sequenceFiles)){
				createConfig(spectrumFiles,partition);
			}
		}else if(mode.equals("BY_PRODUCT")){
			List<List<File>> specParts = partitionSpectrum(spectrumFiles);
			List<List<File>> seqParts = partitionSequence(sequenceFiles);
			
			for(List<File> specs : specParts){
				for(List<File> seqs : seqParts){
					createConfig(specs, seqs);
				}
			}
		}
	}
	
	/**
	 * Incremented before use, so files are named 1.cfg, 2.cfg and so on in the order they are
	 * written.
	 */
	private int configCounter = 0;
	private void createConfig(List<File> spectrumFiles, List<File> sequenceFiles){
		PrintWriter writer = null;
		try{
			configCounter++;
			File configFile = new File(confFolder, configCounter + ".cfg");
			writer = new PrintWriter(configFile);
			
			for(File spec : spectrumFiles){
				// Each path gets a "./" prefix and forward slashes.
				writer.printf("spectra,./%s%n", spec.getPath().replace('\\', '/'));
			}
			
			for(File seq : sequenceFiles){
				writer.printf("db,./%s%n", seq.getPath().replace('\\', '/'));
			}
			
			for(String command : cmdBuilder.getCommands()){
				writer.println(command);
			}
			
		}catch(IOException e){
			// Rethrown unchecked because createConfigs declares no exceptions, which stops the run
			// at the first file that cannot be opened.
			throw new UncheckedIOException("Failed to write config file", e);
		}finally{
			if(writer != null) writer.close();
		}
	}

	/**
	 * Acts only on exactly three comma-separated fields: mass, residues and type. The types fix
	 * and opt pass through unchanged as a mod line, while fix_nterm and opt_nterm become an
	 * nterminal mod, so "+28,K,opt_nterm" gives "mod,+28,K,nterminal". Anything else adds nothing.
	 */
	private void processCustomPTM(CommandBuilder cmdBuilder, String ptm){
		if(cmdBuilder == null || ptm == null) return;
		
		String[] parts = ptm.split(",");
		if (parts == null) return;	
		
		if(parts.length == 3){
			if(parts[2].equals("fix") || parts[2].equals("opt")){
				cmdBuilder.addCommand("mod," + ptm);
			}else if(parts[2].equals("fix_nterm") || parts[2].equals("opt_nterm")){
				cmdBuilder.addCommand("mod," + parts[0] + "," + parts[1] + ",nterminal");
			}
		}
	}
	
	/**
	 * OptionBuilder holds settings statically until create, so each option's calls must stay
	 * together. spec and seq accept several values each, and only mode is optional.
	 */
	private static CommandLine getCommandLine(String[] args) throws ParseException{
		Options options = new Options();
		
		OptionBuilder.withArgName("param");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("path to the parameter file");
		options.addOption(OptionBuilder.create("param"));
		
		OptionBuilder.withArgName("conf");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("folder for configuration files");
		options.addOption(OptionBuilder.create("conf"));


		OptionBuilder.withArgName("mode");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription("mode of parallelism");
		options.addOption(OptionBuilder.create("mode"));

		
		OptionBuilder.withArgName("spec");
		OptionBuilder.hasArgs();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("folder(s) for spectrum files");
		options.addOption(OptionBuilder.create("spec"));
		
		OptionBuilder.withArgName("seq");
		OptionBuilder.hasArgs();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("folder(s) for trie/ms2db files");
		options.addOption(OptionBuilder.create("seq"));
		
		CommandLineParser parser = new GnuParser();
		return parser.parse(options, args);
	}
	
	public static void main(String[] args) {
		try{
			CommandLine line = getCommandLine(args);
			// mode falls back to BY_SPECTRUM when not given.
			ConfigBuilder builder = new ConfigBuilder(
				line.getOptionValue("param"),
				line.getOptionValues("spec"),
				line.getOptionValues("seq"),
				line.getOptionValue("conf"),
				line.getOptionValue("mode", "BY_SPECTRUM")
			);
			if(!builder.validateArguments()) System.exit(1);
			builder.createConfigs();
		}catch(ParseException exp){
			logger.error("Failed to parse commands: " + exp.getMessage());
		}
	}

}
