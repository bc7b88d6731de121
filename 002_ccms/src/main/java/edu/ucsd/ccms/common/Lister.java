/*
 * Command-line tool that writes the path of every entry in a folder, one per line, to a list file,
 * with backslashes turned into forward slashes. It takes -i for the folder and -o for the output,
 * and exits with status 1 if parsing or listing fails.
 */
package edu.ucsd.ccms.common;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Lister {
	
	private static Logger logger = LoggerFactory.getLogger(Lister.class);
	
	private static CommandLine getCommandLine(String[] args) throws ParseException{
		Options options = new Options();
		
		// OptionBuilder keeps its settings in static state until create is called, so each block
		// of calls must end with create before the next option is described.
		OptionBuilder.withArgName("input");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("the folder whose files to be listed");
		options.addOption(OptionBuilder.create("i"));
		
		OptionBuilder.withArgName("output");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("the output list file");
		options.addOption(OptionBuilder.create("o"));
		
		CommandLineParser parser = new GnuParser();
		return parser.parse(options, args);
	}

	public static void main(String[] args) {
		try{
			CommandLine line = getCommandLine(args);
			createList(line.getOptionValue("i"), line.getOptionValue("o"));
			// Returning here skips the exit below, which only failures reach.
			return;
		}catch(IOException e){
			logger.error("Failed to list files", e);
		}catch(ParseException e){
			logger.error("Failed to parse commands: " + e.getMessage());
		}
		System.exit(1);
	}
	
	/**
	 * Throws unless both paths are given and the input is a directory; the output file is created
	 * or overwritten.
	 */
	private static void createList(String input, String output) throws IOException{
		if(input != null && output != null){
			File inputFolder = new File(input);
			if (!inputFolder.isDirectory())
				throw new IOException("Invalid folder: " + inputFolder.getPath());
			
			PrintWriter writer = new PrintWriter(output);
			try{
				// Subfolders are listed too, since entries are not filtered.
				for (File file : inputFolder.listFiles()){
					writer.println(file.getPath().replace('\\', '/'));
				}
			}finally{
				writer.close();
			}
		}else{
			throw new IOException("Invalid input/output paths");
		}
	}

}
