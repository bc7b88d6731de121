/*
 * Splits numbered .dat files from one folder into up to ten list files of roughly equal total size
 * inside a job folder. prepare must run first: it puts every file named like "x_N.dat", with N
 * from 0 to 100, into bucket N and sums their sizes. execute then walks buckets 0 to 100 in order,
 * writes each file's full path into the current list, and starts a new list once the running size
 * passes the per-list target, so all files of one bucket share a list.
 */
package edu.ucsd.ccms.cluster;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplitDat {
	private static Logger logger = LoggerFactory.getLogger(SplitDat.class);
	/**
	 * Group 1 captures the digits just before ".dat", so "scan_07.dat" yields 7; names that don't
	 * match give -1, which the filter rejects.
	 */
	private static final Pattern pattern = Pattern.compile(".*_(\\d+)\\.dat");
	private static int getDatNumber(File file){
		String filename = file.getName();
		Matcher matcher = pattern.matcher(filename);
		if(!matcher.matches()) return -1;
		return Integer.parseInt(matcher.group(1));
	}
	private static final FileFilter DatFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			logger.debug("Checking {}", file);
			if (!file.exists() || !file.isFile())
				return false;
			int number = getDatNumber(file);
			logger.debug("\tnumber: {}, valid: {}", file, number>=0 && number <= 100);
			return (number >= 0 && number <= 100);
		}
	};
	
	private File datDir;
	private File jobDir;


	/**
	 * Keys 0 to 100 each get an empty list in prepare, so execute can call get on every key
	 * without a null check.
	 */
	private Map<Integer, List<File>> datFiles = new HashMap<Integer, List<File>>();
	long totalSize = 0;
	String prefix;
	
	public SplitDat(File datDir, File jobDir, String prefix){
		this.datDir = datDir;
		this.jobDir = jobDir;
		this.prefix = prefix;
	}
	
	public void prepare(){
		// pre-allocation
		for (int i = 0 ; i < 101 ; i++){
			datFiles.put(i, new LinkedList<File>());
		}
		for (File dat : datDir.listFiles(DatFilter)){
			logger.debug("Dat file [{}] found", dat);
			int datNumber = getDatNumber(dat);
			datFiles.get(datNumber).add(dat);
			logger.debug("Add to dateFiles[{}] (# = {})", datNumber, datFiles.get(datNumber).size());
			totalSize += dat.length();
		}
	}
	
	public void execute(){
		// Both operands are whole numbers, so the quotient is truncated before it becomes a
		// double: 1.2e9 bytes gives 2 and so 3 splits, never more than 10.
		double ratio = totalSize/(500 * 1000 * 1000);
		int splits = Math.min(10, 1 + (int)ratio);
		
		long slice  = totalSize / splits; // desired size of each chunck;
		
		PrintWriter writer = null;
		long currentSize = 0;
		int counter = 0;
		
		try{
			for (int i = 0 ; i < 101 ; i++){
				if (datFiles.get(i).isEmpty()) continue;
				String listName = String.format("%s/%s_%02d_dat_list.txt", jobDir, prefix, counter);
				// A new list file is opened only at the start of a chunk, when the last one has
				// been closed.
				if (writer == null) writer = new PrintWriter(new FileWriter(listName));
				for (File dat : datFiles.get(i)){
					writer.printf("%s/%s%n", datDir, dat.getName());
					currentSize += dat.length();
				}
				// Checked only after a whole bucket is written, so a list can exceed the slice by
				// up to one bucket's size, and the last list may be smaller.
				if (currentSize > slice){
					writer.close();
					writer = null;
					currentSize = 0;
					counter++;
				}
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
			System.out.println("Input arguments: <path to dat dir> <name> <job-dir>");
			System.exit(1);
		}
		// The second argument is the name prefix and the third the job folder, matching the order
		// in the usage message.
		SplitDat split = new SplitDat(new File(args[0]), new File(args[2]), args[1]);
		split.prepare();
		split.execute();
	}

}
