/*
 * Command-line tool that takes an InsPecT result folder and a destination path, and passes every
 * entry listed in that folder to CommonMerger.mergeWithHeader. main parses the two required
 * options, builds a Merger, then calls mergeInspect. Any parse or I/O failure is logged and the
 * process exits with status 1.
 */
package edu.ucsd.ccms.inspect;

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

	private File inspect;
	private File mergedInspect;
	
	/**
	 * Both options are required and each takes one value, so a missing option makes parse throw
	 * ParseException, which main logs before exiting.
	 */
	private static CommandLine getCommandLine(String[] args)  throws ParseException{
		// create Options object
		Options options = new Options();
		
		OptionBuilder.withArgName("inspect");
	    OptionBuilder.hasArg();
	    OptionBuilder.isRequired();
	    OptionBuilder.withDescription( "folder for InsPecT results" );
	    options.addOption(OptionBuilder.create("inspect"));

	    OptionBuilder.withArgName("merged");
	    OptionBuilder.hasArg();
	    OptionBuilder.isRequired();
	    OptionBuilder.withDescription( "path to store merged results" );
	    options.addOption(OptionBuilder.create("merged"));

	    // create the parser
	    CommandLineParser parser = new GnuParser();
	    return parser.parse(options, args);
	}

	public static void main(String[] args) {
		try {
			CommandLine line = getCommandLine(args);			

			Merger merge = new Merger(
				line.getOptionValue("inspect"),
				line.getOptionValue("merged")
			);
			
			merge.mergeInspect();
			// Returning here skips the System.exit(1) below, which is reached only after one of
			// the catch blocks.
			return;
		} catch (IOException e) {
			logger.error("Failed to merge InsPecT results/logs", e);
		} catch (ParseException e) {
			logger.error("Failed to parse commands: "+e.getMessage());
		}
		
		System.exit(1);
	}
	
	public Merger(String inspect, String mergedInspect) {
		this.inspect = new File(inspect);
        this.mergedInspect = new File(mergedInspect);
	}

	public void mergeInspect() throws IOException
	{
		// Checking first keeps listFiles from being called on a path that is not a directory,
		// where it would return null.
		if (!inspect.isDirectory()) throw new IOException("Invalid InsPecT result folder: " + inspect);

		CommonMerger.mergeWithHeader(inspect.listFiles(), mergedInspect);
	}
}
