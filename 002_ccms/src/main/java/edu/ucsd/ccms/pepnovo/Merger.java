/*
 * Command-line tool that merges PepNovo output. It lists the entries of a result folder and of a
 * log folder and passes each listing to CommonMerger.merge with its own destination. main parses
 * four required options, builds a Merger, and runs mergePepnovo then mergeLog. A parse or I/O
 * failure is logged and the process exits with status 1.
 */
package edu.ucsd.ccms.pepnovo;

import edu.ucsd.ccms.common.CommonMerger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Merger
{
	private static Logger logger = LoggerFactory.getLogger(Merger.class);

	private File pepnovo;
	private File log;
	private File mergedPepnovo;
	private File mergedLog;
	
	/**
	 * All four options are required. mlog is declared with hasArgs, and main reads it with
	 * getOptionValue, which returns only its first value.
	 */
	private static CommandLine getCommandLine(String[] args)  throws ParseException {
		// create Options object
		Options options = new Options();
		
		OptionBuilder.withArgName("pepnovo");
	    OptionBuilder.hasArg();
	    OptionBuilder.isRequired();
	    OptionBuilder.withDescription( "folder for PepNovo results" );
	    options.addOption(OptionBuilder.create("pepnovo"));

	    OptionBuilder.withArgName("log");
	    OptionBuilder.hasArg();
	    OptionBuilder.isRequired();
	    OptionBuilder.withDescription( "folder for PepNovo logs" );
	    options.addOption(OptionBuilder.create("log"));

	    OptionBuilder.withArgName("merged");
	    OptionBuilder.hasArg();
	    OptionBuilder.isRequired();
	    OptionBuilder.withDescription( "path to store merged results" );
	    options.addOption(OptionBuilder.create("merged"));

	    OptionBuilder.withArgName("mlog");
	    OptionBuilder.hasArgs();
	    OptionBuilder.isRequired();
	    OptionBuilder.withDescription( "path to store merged logs" );
	    options.addOption(OptionBuilder.create("mlog"));

	    // create the parser
	    CommandLineParser parser = new GnuParser();
	    return parser.parse(options, args);
	}
	
	
	public static void main(String[] args) {

		try {
			CommandLine line = getCommandLine(args);

			Merger merge = new Merger(
				line.getOptionValue("pepnovo"),
				line.getOptionValue("log"),
				line.getOptionValue("merged"),
				line.getOptionValue("mlog")
			);
			
			// If mergePepnovo throws, mergeLog does not run and control goes straight to the
			// IOException handler.
			merge.mergePepnovo();
			merge.mergeLog();
			// Returning skips the System.exit(1), which is reached only from the catch blocks.
			return;
		} catch (IOException e) {
			logger.error("Failed to merge PepNovo results/logs", e);
		} catch( ParseException exp ) {
	        // oops, something went wrong
	        logger.error("Failed to parse commands: " + exp.getMessage());
	    }
		
		System.exit(1);
	}
	
	public Merger(String pepnovo, String log, String mergedPepnovo, String mergedLog)
	{
		this.pepnovo = new File(pepnovo);
		this.log = new File(log);
        this.mergedPepnovo = new File(mergedPepnovo);
        this.mergedLog = new File(mergedLog);
	}
	
	public void mergePepnovo() throws IOException
	{
		// Both merge methods check their folder first, so listFiles is never called on a path that
		// is not a directory.
		if (!pepnovo.isDirectory()) throw new IOException("Invalid PepNovo result folder: " + pepnovo);

		CommonMerger.merge(pepnovo.listFiles(), mergedPepnovo);
	}
	
	
	public void mergeLog() throws IOException
	{
		if (!log.isDirectory()) throw new IOException("Invalid PepNovo log folder: " + log);

		CommonMerger.merge(log.listFiles(), mergedLog);
	}

}
