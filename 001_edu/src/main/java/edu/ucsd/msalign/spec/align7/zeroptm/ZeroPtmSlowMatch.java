package edu.ucsd.msalign.spec.align7.zeroptm;

import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;

import java.util.ArrayList;
import java.util.List;

/**
 * A stretch aligned to a spectrum without shifts: its score is the number of PRMs from peaks that
 * lie within tolerance of a prefix mass of the stretch.
 */
public class ZeroPtmSlowMatch {
	private ZeroPtmFastMatch fast;
	private double[] masses;
	private AlignSpectrum sp;
	private int score;
	private List<int[]> pairs = new ArrayList<int[]>();

	public ZeroPtmSlowMatch(ZeroPtmFastMatch fast, double[] masses, AlignSpectrum sp) {
		this.fast = fast;
		this.masses = masses;
		this.sp = sp;
		score = align(false);
	}

	public int getScore() {
		return score;
	}

	/**
	 * Records the matched (PRM index, prefix index) pairs.
	 */
	public void geneResult() {
		pairs.clear();
		align(true);
	}

	private int align(boolean record) {
		double[] prms = sp.getPrms();
		int start = fast.getStart();
		int count = 0;
		int k = start;
		for (int i = 1; i < prms.length - 1; i++) {
			while (k < fast.getEnd() && masses[k + 1] - masses[start] <= prms[i]) {
				k++;
			}
			int best = k;
			if (k < fast.getEnd() && masses[k + 1] - masses[start] - prms[i] < prms[i] - (masses[k] - masses[start])) {
				best = k + 1;
			}
			if (Math.abs(masses[best] - masses[start] - prms[i]) <= sp.getTolerance()) {
				count++;
				if (record) {
					pairs.add(new int[] {i, best});
				}
			}
		}
		return count;
	}

	public int getSeqId() {
		return fast.getSeqId();
	}

	public int getStart() {
		return fast.getStart();
	}

	public int getEnd() {
		return fast.getEnd();
	}

	public List<int[]> getPairs() {
		return pairs;
	}

	public AlignSpectrum getSpectrum() {
		return sp;
	}
}
