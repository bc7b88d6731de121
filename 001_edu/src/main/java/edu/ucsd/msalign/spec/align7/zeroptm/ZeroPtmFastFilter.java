package edu.ucsd.msalign.spec.align7.zeroptm;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.align7.AlignmentType;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds, for each sequence, the stretches of one alignment type whose residue mass is within
 * tolerance of a spectrum variant's precursor residue mass, and scores them on the integer mass
 * scale: the count of PRMs that equal a prefix mass of the stretch, give or take one.
 */
public abstract class ZeroPtmFastFilter {
	private static final int FAST_MATCH_NUM = 10;

	private ZeroPtmFastMatch[] bestMatches;

	protected ZeroPtmFastFilter(AlignSpectrum[][] spectra, ResMassSeq[] seqs, AlignMng mng, AlignmentType type) {
		List<ZeroPtmFastMatch> matches = new ArrayList<ZeroPtmFastMatch>();
		for (AlignSpectrum[] variants : spectra) {
			for (AlignSpectrum sp : variants) {
				int[] intPrms = sp.getIntPrms();
				for (int s = 0; s < seqs.length; s++) {
					double[] masses = seqs[s].getPrefixMasses();
					for (int[] stretch : getStretches(masses, type, sp.getResMass(), sp.getTolerance())) {
						int score = countMatches(intPrms, masses, stretch[0], stretch[1]);
						matches.add(new ZeroPtmFastMatch(s, seqs[s], stretch[0], stretch[1], score));
					}
				}
			}
		}
		matches.sort((a, b) -> b.getScore() - a.getScore());
		bestMatches = matches.subList(0, Math.min(FAST_MATCH_NUM, matches.size())).toArray(new ZeroPtmFastMatch[0]);
	}

	/**
	 * Best first.
	 */
	public ZeroPtmFastMatch[] getBestMatch() {
		return bestMatches;
	}

	/**
	 * The stretches [start, end) of the type whose mass is within tol of mass, from the prefix
	 * masses of a sequence.
	 */
	public static List<int[]> getStretches(double[] masses, AlignmentType type, double mass, double tol) {
		List<int[]> stretches = new ArrayList<int[]>();
		int n = masses.length - 1;
		for (int i = 0; i <= (type.hasFreeStart() ? n - 1 : 0); i++) {
			if (type.hasFreeEnd()) {
				int j = Arrays.binarySearch(masses, masses[i] + mass - tol);
				for (j = Math.max(i + 1, j >= 0 ? j : -j - 1); j <= n && masses[j] - masses[i] <= mass + tol; j++) {
					stretches.add(new int[] {i, j});
				}
			} else if (Math.abs(masses[n] - masses[i] - mass) <= tol) {
				stretches.add(new int[] {i, n});
			}
		}
		return stretches;
	}

	private static int countMatches(int[] intPrms, double[] masses, int start, int end) {
		int count = 0;
		int k = start;
		for (int prm : intPrms) {
			while (k <= end && AlignSpectrum.getIntMass(masses[k] - masses[start]) < prm - 1) {
				k++;
			}
			if (k <= end && AlignSpectrum.getIntMass(masses[k] - masses[start]) <= prm + 1) {
				count++;
			}
		}
		return count;
	}
}
