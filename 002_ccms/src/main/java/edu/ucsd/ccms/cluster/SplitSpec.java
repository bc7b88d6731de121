/*
 * Divides every entry of a spectrum folder into at most seven list files of roughly equal byte
 * size, keeping the order listFiles returns. Each list file starts with the index, in that order,
 * of its first entry, followed by one full path per line.
 */
package edu.ucsd.ccms.cluster;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

public class SplitSpec {
	private File specDir;
	private File jobDir;
	private String prefix;
	
	public SplitSpec(File specDir, File jobDir, String prefix){
		this.specDir = specDir;
		this.jobDir = jobDir;
		this.prefix = prefix;
	}
	
	public void execute(){
		long totalSize = 0;
		File[] specFiles = specDir.listFiles();
		for(File spec : specFiles) totalSize += spec.length();
			
		// One split per whole 20e9 bytes plus one: 45e9 bytes gives ratio 2.25, then 3 splits and
		// a 15e9-byte slice.
		double ratio = totalSize / 20000000000.0;
		int splits = Math.min(7, 1 + (int)ratio);		
		
		long slice = totalSize / splits; // desired size of each chunck
		
		List<File> list = new LinkedList<File>();
		long currentSize = 0;
		int counter = 0;
		int start = 0;
		for (int i = 0 ; i < specFiles.length; i++){
			boolean finish = i >= specFiles.length - 1; // check if we are at the end
			File spec = specFiles[i];
			list.add(spec);
			currentSize += spec.length();
			// The last entry always closes a list, so trailing entries below the slice are still
			// written.
			if (currentSize > slice || finish){
				if(!list.isEmpty()){
					String filename = String.format("%s/%s_%02d_list.txt", jobDir, prefix, counter);
					write(filename, start, list);
				}
				
				if (!finish) list = new LinkedList<File>();
				currentSize = 0;
				counter++;
				// The next list's first entry is the one after this file, which is the index its
				// file will start with.
				start = i + 1;
			}
		}
	}
	
	private void write(String filename, int startIndex, List<File> list){
		PrintWriter writer = null;
		try{
			writer = new PrintWriter(new FileWriter(filename));
			writer.println(startIndex);
			for (File file : list){
				writer.printf("%s/%s%n", specDir, file.getName());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}finally{
			if (writer != null) writer.close();
		}
	}
	
	public static void main(String[] args) {
		if (args.length != 3){
			System.out.println("Input arguments: <path to spectrum folder> <name> <job dir>");
			System.exit(1);
		}
		SplitSpec split = new SplitSpec(new File(args[0]), new File(args[2]), args[1]);
		split.execute();
	}
}
