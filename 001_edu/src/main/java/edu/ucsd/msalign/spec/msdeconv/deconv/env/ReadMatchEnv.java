/*
 * Parses a match-envelope file line by line, all inside the constructor, into pairs of observed
 * and theoretical envelopes, plus the mono masses and charges in file order. Keyword lines set the
 * charge and reference index that the next END ENVELOPE applies, and peak lines collect since the
 * last BEGIN ENVELOPE. The getters only copy the collected lists out. I/O failures are rethrown
 * unchecked.
 */
package edu.ucsd.msalign.spec.msdeconv.deconv.env;

import edu.ucsd.msalign.util.BioArray;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a match-envelope file: per envelope BEGIN ENVELOPE, MONO_MASS=, CHARGE=, REF_IDX=, then a
 * line "real-mz real-intensity theo-mz theo-intensity" per peak, END ENVELOPE.
 */
public class ReadMatchEnv {
	private List<MatchEnv> envs = new ArrayList<MatchEnv>();
	private ArrayList<Double> monoMasses = new ArrayList<Double>();
	private List<Integer> chrgs = new ArrayList<Integer>();

	public ReadMatchEnv(String fileName) {
		try (BufferedReader input = new BufferedReader(new FileReader(fileName))) {
			String line;
			// These carry over between envelopes: an envelope without its own CHARGE or REF_IDX
			// line reuses the previous values, or 0 for the first one.
			int chrg = 0, refIdx = 0;
			List<double[]> peaks = new ArrayList<double[]>();
			while ((line = input.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("MONO_MASS=")) {
					monoMasses.add(Double.parseDouble(line.substring(10)));
				} else if (line.startsWith("CHARGE=")) {
					chrg = Integer.parseInt(line.substring(7));
					// One entry per CHARGE line, so getChrg lines up with getMatchEnv only when
					// each envelope has exactly one CHARGE line.
					chrgs.add(chrg);
				} else if (line.startsWith("REF_IDX=")) {
					refIdx = Integer.parseInt(line.substring(8));
				} else if (line.equals("BEGIN ENVELOPE")) {
					peaks.clear();
				} else if (line.equals("END ENVELOPE")) {
					// Transposes the peak rows into four columns: real m/z, real intensity,
					// theoretical m/z, theoretical intensity.
					double[][] cols = new double[4][peaks.size()];
					for (int i = 0; i < peaks.size(); i++) {
						for (int j = 0; j < 4; j++) {
							cols[j][i] = peaks.get(i)[j];
						}
					}
					// Both envelopes share the reference index and charge last read.
					envs.add(new MatchEnv(new RealEnv(cols[0], cols[1], refIdx, chrg),
							new Env(cols[2], cols[3], refIdx, chrg)));
				} else if (!line.isEmpty()) {
					// Any other non-blank line is taken as a peak; fewer than four numbers, or a
					// non-number, makes the parse throw.
					String[] values = line.split("\\s+");
					peaks.add(new double[] {Double.parseDouble(values[0]), Double.parseDouble(values[1]),
							Double.parseDouble(values[2]), Double.parseDouble(values[3])});
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public MatchEnv[] getMatchEnv() {
		return envs.toArray(new MatchEnv[0]);
	}

	public double[] getMonoMass() {
		return BioArray.cnvtList_2(monoMasses);
	}

	public int[] getChrg() {
		int[] result = new int[chrgs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = chrgs.get(i);
		}
		return result;
	}
}
