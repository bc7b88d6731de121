/*
 * Command-line driver that takes a protein database, a spectrum file, a ppm tolerance and a list
 * file. For each scan and protein name pair in the list, it prints the score and e-value of every
 * shift and alignment type.
 */
package edu.ucsd.msalign.spec.id;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

//id computing protein e-value, given a spectrum file and a list of scans with protein names
public class IdMain {
  public static void main(String[] args) throws Exception {
    String protDbName = args[0];
    String spFileName = args[1];
    double ppm = Float.parseFloat(args[2]);
    IdCompEValue comp = new IdCompEValue(protDbName, spFileName, ppm);
    String listFileName = args[3];
    BufferedReader input = new BufferedReader(new FileReader(listFileName));
    String line;
    while ((line = input.readLine()) != null) {
      StringTokenizer st = new StringTokenizer(line);
      // A line with fewer than two tokens throws NoSuchElementException.
      int scan = Integer.parseInt(st.nextToken());
      String protName = st.nextToken();
      System.out.println("Processing scan " + scan + " protein " + protName);
      comp.compEValue(scan, protName);
      // Bounds 2 and 3 match the two shifts set in IdCompEValue and the four alignment types;
      // empty slots print 0.
      for (int i = 0; i <= 2; i++) {
        for (int j = 0; j <= 3; j++) {
          double score = comp.getScore(i, j);
          double evalue = comp.getEValue(i, j);
    	  System.out.println("Shift " + i + " Alignment type " + j + " score " 
    	      + score + " evalue " + evalue);    	    
        }
      }
    }
    input.close();
  }
}
