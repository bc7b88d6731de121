/*
 * Concatenates several text files into one result file, line by line in array order, optionally
 * dropping blank lines or repeated header lines.
 */
package edu.ucsd.ccms.common;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

public class CommonMerger {
	/**
	 * Keeps the first line of the first file as the single header and drops the first line of
	 * every later file; body lines are trimmed and blank ones skipped. An empty array returns
	 * false without creating the result.
	 */
	public static boolean mergeWithHeader(File[] files, File result) throws IOException{
		if (files.length <= 0) return false;
		boolean first = true;
		PrintWriter writer = null; 
		try{
			writer = new PrintWriter(result);
			for(File f : files){
				Scanner scanner = new Scanner(f);
				try{
					if (scanner.hasNextLine()){
						String header = scanner.nextLine();
						if (first) writer.println(header);
					}
					while(scanner.hasNextLine()){
						String line = scanner.nextLine().trim();
						if (!line.isEmpty()) writer.println(line);
					}
				}finally{
					scanner.close();
				}
				first = false;
			}
		}finally{
			if (writer != null) writer.close();
		}
		return true;
	}

	public static boolean mergeAndTrim(File[] files, File result) throws IOException {
		return merge(files, result, true);
	}	

	public static boolean merge(File[] files, File result) throws IOException {
		return merge(files, result, false);
	}
	
	/**
	 * Every line is trimmed; when trim is true, blank lines are dropped as well. A missing input
	 * file throws and leaves a partly written result.
	 */
	public static boolean merge(File[] files, File result, boolean trim) throws IOException {
		PrintWriter writer = new PrintWriter(result); 
		try{
			for(File f : files){
				Scanner scanner = new Scanner(f);
				try{
					while(scanner.hasNextLine()){
						String line = scanner.nextLine().trim();
						if (trim && line.isEmpty()) continue;
						writer.println(line);
					}
				}finally{
					scanner.close();
				}
			}
		}finally{
			writer.close();
		}
		return true;
	}
}
