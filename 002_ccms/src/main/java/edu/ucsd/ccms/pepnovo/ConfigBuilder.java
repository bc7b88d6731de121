/*
 * Writes PepNovo configuration files from an XML parameter file and a folder of spectrum files.
 * prepareParamCommands reads the parameters once into the shared CommandBuilder and turns selected
 * ones into comma-separated command lines. createConfig then adds the model folder and writes
 * numbered .cfg files into the conf folder, each listing its spectra, every accumulated command
 * and its own output path. Each non-.dta spectrum file gets a config of its own, while .dta files
 * are batched. main parses five required options, validates them, and runs createConfig.
 */
package edu.ucsd.ccms.pepnovo;

import edu.ucsd.ccms.common.CommandBuilder;
import edu.ucsd.saint.commons.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfigBuilder {
	/**
	 * At most this many .dta files go into one config; for example, 7000 .dta files yield configs
	 * of 3000, 3000 and 1000.
	 */
	private static final int SINGLE_SPEC_GROUPING_COUNT = 3000;
	private final File paramFile;
	private final File specFolder;
	private final File modelFolder;
	private final File outputFolder;
	private final File confFolder;
	/**
	 * Shared by every config written in one run, so each .cfg carries the same command list.
	 */
	private CommandBuilder cmdBuilder;
	
	public ConfigBuilder(String paramFile, String specFolder, String modelFolder, String outputFolder, String confFolder) {
		this.paramFile = new File(paramFile);
		this.specFolder = new File(specFolder);
		this.modelFolder = new File(modelFolder);
		this.outputFolder = new File(outputFolder);
		this.confFolder = new File(confFolder);
		this.cmdBuilder = new CommandBuilder();
	}
	
	/**
	 * Only the parameter file and the spectrum folder are checked. The model, output and conf
	 * paths are not, and the conf folder is created later by createConfig.
	 */
	public boolean validateInput() {
		if (!this.paramFile.exists() || !this.paramFile.isFile()) return false;
		if (!this.specFolder.exists() || !this.specFolder.isDirectory()) return false;
		
		return true;
	}
	
	
	/**
	 * Mod lines are added in a fixed order: the cysteine fixed mod, the mods count (default 1),
	 * custom PTMs in document order, then the built-in optional mods.
	 */
	private void prepareParamCommands() {
		Document doc = XmlUtils.parseXML(this.paramFile.getAbsolutePath());
		cmdBuilder.readParameters(doc);
		
		this.cmdBuilder.writeIfParamExists("PMTolerance,%s", "tolerance.PM_tolerance");	
		this.cmdBuilder.writeIfParamExists("IonTolerance,%s", "tolerance.Ion_tolerance");	
		this.cmdBuilder.writeIfParamExists("protease,%s", "cysteine_protease.protease");	
		this.cmdBuilder.writeIfParamExists("instrument,%s", "instrument.instrument");
		
		
		this.cmdBuilder.writeIfParamEquals("mod,+57.021,C,fix", "cysteine_protease.cysteine", "c57");
		this.cmdBuilder.writeIfParamEquals("mod,+58,C,fix", "cysteine_protease.cysteine", "c58");
		
		this.cmdBuilder.writeParamWithDefault("mods,%s", "ptm.mods", "1");
		// Every parameter element named ptm.custom_PTM is handled, so several custom PTMs each add
		// their own line.
		for (Element element : XmlUtils.getElements(doc, "parameter")) {
			if (element.getAttribute("name").equals("ptm.custom_PTM")) {
				processCustomPTM(cmdBuilder, element.getTextContent());
			} 
		}
		
		this.cmdBuilder.writeIfParamEquals("mod,+79.9799,STY,opt,phosphorylation", "ptm.PHOSPHORYLATION", "on");
		this.cmdBuilder.writeIfParamEquals("mod,+15.9994,MW,opt", "ptm.OXIDATION", "on");
		this.cmdBuilder.writeIfParamEquals("mod,+14.0266,K,opt", "ptm.LYSINE_METHYLATION", "on");
		this.cmdBuilder.writeIfParamEquals("mod,-17.0305,Q,nterminal", "ptm.PYROGLUTAMATE_FORMATION", "on");
		this.cmdBuilder.writeIfParamEquals("mod,+43.0247,*,nterminal", "ptm.NTERM_CARBAMYLATION", "on");
		
		this.cmdBuilder.writeIfParamExists("useSpectrumCharge", "pepnovo_spec_options.spec_charge");
		this.cmdBuilder.writeIfParamExists("useSpectrumMZ", "pepnovo_spec_options.spec_mz");

		this.cmdBuilder.writeIfParamExists("numSolutions,%s", "pepnovo.pepnrsol");
		this.cmdBuilder.writeIfParamEquals("denovo,1", "pepnovo.pepsolmode", "denovo");
		
		
		// tagLength is written only when this call returns true, which happens in tags solution
		// mode.
		if (this.cmdBuilder.writeIfParamEquals("tags,1", "pepnovo.pepsolmode", "tags")) {
			this.cmdBuilder.writeIfParamExists("tagLength,%s", "pepnovo.tag_length");
		}

	}
	
	public void createConfig() {
		if (!this.confFolder.exists()) {
			this.confFolder.mkdirs();
		}

		// Commands must be built before any config is written, because each createConfig(List)
		// writes the builder's current command list into its file.
		prepareParamCommands();
		
		this.cmdBuilder.addCommand("modelDir," + modelFolder);
		// This one-element list is cleared and reused for each non-.dta file. That works because
		// createConfig(List) finishes writing before the loop moves on.
		List<File> wrapper = new LinkedList<File>();
		List<File> singleSpecFiles = new ArrayList<File>();
		for (File file : this.specFolder.listFiles()) {
			if (file.isFile()) {
				// The extension test is case-sensitive, so a file ending in .DTA gets a config of
				// its own instead of being batched.
				if (FilenameUtils.getExtension(file.getAbsolutePath()).equals("dta")) {
					singleSpecFiles.add(file);
				} else {
					wrapper.clear();
					wrapper.add(file);
					this.createConfig(wrapper);
				}
			}
		}
		
		
		
		// subList takes views of consecutive slices, and Math.min caps the last slice at the list
		// size. Non-.dta configs are numbered first, in listing order, then the .dta batches.
		for (int i = 0; i < singleSpecFiles.size(); i += SINGLE_SPEC_GROUPING_COUNT) {
			this.createConfig(singleSpecFiles.subList(i, Math.min(singleSpecFiles.size(), i + SINGLE_SPEC_GROUPING_COUNT)));
		}
	}
	
	/**
	 * Counts configs across calls, so within one ConfigBuilder the names run 1.cfg with 1.out,
	 * 2.cfg with 2.out, and so on.
	 */
	private int configCounter = 0;
	private void createConfig(List<File> files) {
		configCounter += 1;
		File configFile = new File(this.confFolder, configCounter + ".cfg");
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(configFile);
			for (File spec : files) {
				// Backslashes in spectrum paths become forward slashes; the output path below is
				// written as given.
				writer.printf("spectra,%s%n", spec.getPath().replace('\\', '/'));
			}
			
			for (String command : this.cmdBuilder.getCommands()) {
				writer.println(command);
			}
			
			writer.printf("output,%s/%d.out%n", this.outputFolder, configCounter);
			
			
		} catch (IOException e) {
			// Opening the file can throw FileNotFoundException. It is rethrown unchecked because
			// createConfig declares no checked exception.
			throw new UncheckedIOException(e);
		} finally {
			if (writer != null) writer.close();
		}
	}

	
	/**
	 * Expects "mass,residues,type". For example, "+42.0106,*,opt_nterm" becomes
	 * "mod,+42.0106,*,nterminal", while types "fix" and "opt" pass through as "mod," plus the
	 * text. Any other type or part count adds nothing.
	 */
	private void processCustomPTM(CommandBuilder cmdBuilder, String ptm) {
		if (cmdBuilder == null || ptm == null) return;
		
		String[] parts = ptm.split(",");
		if (parts == null || parts.length != 3) return;
		
		if (parts[2].equals("fix") || parts[2].equals("opt")) {
			cmdBuilder.addCommand("mod," + ptm);
		} else if (parts[2].equals("fix_nterm") || parts[2].equals("opt_nterm")) {
			cmdBuilder.addCommand("mod," + parts[0] + "," + parts[1] + ",nterminal");
		}
	}
	
	public static void main(String[] args) {
		Options options = new Options();
		String[][] optionPairs = {
			{"param", "path to the parameter file"},
			{"spec", "path to spectrum file folder"},
			{"model", "path to PepNovo model file folder"},
			{"out", "path to PepNovo output folder"},
			{"conf", "path to output configuration file folder"}
		};
		
		// OptionBuilder keeps its settings in static state until create is called, so each
		// option's settings must come right before its own create call.
		for (String[] pair : optionPairs) {
		    OptionBuilder.withArgName(pair[0]);
		    OptionBuilder.hasArg();
		    OptionBuilder.isRequired();
		    OptionBuilder.withDescription(pair[1]);
		    options.addOption(OptionBuilder.create(pair[0]));
	
		}
		
	    CommandLineParser parser = new GnuParser();
	    try {
	        // parse the command line arguments
	        CommandLine line = parser.parse( options, args );

	        ConfigBuilder builder = new ConfigBuilder(
	        	line.getOptionValue("param"), 
		        line.getOptionValue("spec"), 
		        line.getOptionValue("model"), 
		        line.getOptionValue("out"),
		        line.getOptionValue("conf")
	        );
	    

	        boolean valid = builder.validateInput();
	    	// Exits with status 1 when validation fails; a parse failure only prints its reason to
	    	// stderr.
	    	if (!valid) System.exit(1);
	    	
	    	builder.createConfig();

	    } catch( ParseException exp ) {
	        // oops, something went wrong
	        System.err.println( "Parsing failed.  Reason: " + exp.getMessage() );
	    }
	}
}
