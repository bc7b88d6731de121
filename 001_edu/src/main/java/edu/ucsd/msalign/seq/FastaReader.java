package edu.ucsd.msalign.seq;

import edu.ucsd.msalign.res.Res;
import edu.ucsd.msalign.res.ResList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Reads FASTA sequences one at a time. A name is the header after '>' up to the first blank.
 */
public class FastaReader {
	private static Logger logger = Logger.getLogger(FastaReader.class);

	private BufferedReader input;
	private ResList resList;
	private boolean isRandom;
	// a fixed seed, so that the decoy sequences are the same in every run
	private Random random = new Random(1);
	private String nextHeader = null;

	/**
	 * With isRandom, the residues of each sequence are shuffled, which gives a decoy.
	 */
	public FastaReader(File file, ResList resList, boolean isRandom) throws Exception {
		input = new BufferedReader(new FileReader(file));
		this.resList = resList;
		this.isRandom = isRandom;
	}

	/**
	 * Returns null at the end of the file. Letters the residue list lacks are left out.
	 */
	public ResMassSeq getNextResMassSeq() throws Exception {
		String line;
		while (nextHeader == null && (line = input.readLine()) != null) {
			if (line.startsWith(">")) {
				nextHeader = line;
			}
		}
		if (nextHeader == null) {
			input.close();
			return null;
		}
		String name = nextHeader.substring(1).trim().split("\\s+")[0];
		nextHeader = null;
		List<Res> residues = new ArrayList<Res>();
		while ((line = input.readLine()) != null) {
			if (line.startsWith(">")) {
				nextHeader = line;
				break;
			}
			for (char acid : line.trim().toCharArray()) {
				Res res = resList.getResByAcid(acid);
				if (res == null) {
					logger.warn("Unknown residue " + acid + " in sequence " + name + " left out");
				} else {
					residues.add(res);
				}
			}
		}
		if (isRandom) {
			Collections.shuffle(residues, random);
		}
		return new ResMassSeq(name, residues.toArray(new Res[0]));
	}
}
