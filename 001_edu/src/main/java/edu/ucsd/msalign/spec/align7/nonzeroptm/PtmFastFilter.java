package edu.ucsd.msalign.spec.align7.nonzeroptm;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Counts, for each sequence, the pairs of a PRM from a peak and a prefix mass by diagonal (PRM
 * minus prefix mass, binned at the tolerance) and keeps its best diagonals. The score is the
 * count on the best diagonal.
 */
public class PtmFastFilter implements FastFilter {
	protected ResMassSeq[] seqs;
	protected AlignMng mng;

	public PtmFastFilter(ResMassSeq[] seqs, AlignMng mng) {
		this.seqs = seqs;
		this.mng = mng;
	}

	@Override
	public List<PtmFastMatch> getBestMatch(AlignSpectrum[] spectra) {
		List<PtmFastMatch> matches = new ArrayList<PtmFastMatch>();
		for (AlignSpectrum sp : spectra) {
			double[] prms = sp.getPrms();
			double tol = sp.getTolerance();
			for (int s = 0; s < seqs.length; s++) {
				double[] masses = seqs[s].getPrefixMasses();
				double[] diffs = new double[(prms.length - 2) * masses.length];
				for (int i = 1; i < prms.length - 1; i++) {
					for (int j = 0; j < masses.length; j++) {
						diffs[(i - 1) * masses.length + j] = prms[i] - masses[j];
					}
				}
				Arrays.sort(diffs);
				// runs of equal bins: bin, count and sum of the differences
				List<double[]> bins = new ArrayList<double[]>();
				for (double diff : diffs) {
					long bin = Math.round(diff / tol);
					double[] last = bins.isEmpty() ? null : bins.get(bins.size() - 1);
					if (last == null || last[0] != bin) {
						bins.add(new double[] {bin, 1, diff});
					} else {
						last[1]++;
						last[2] += diff;
					}
				}
				int diagNum = Math.min(mng.nShift + 3, bins.size());
				double[] diagonals = new double[diagNum];
				int[] counts = new int[diagNum];
				for (int d = 0; d < diagNum; d++) {
					double[] best = null;
					for (double[] bin : bins) {
						if ((best == null || bin[1] > best[1]) && !isNear(bin[0], diagonals, d, tol)) {
							best = bin;
						}
					}
					diagonals[d] = best[2] / best[1];
					counts[d] = (int) best[1];
				}
				matches.add(new PtmFastMatch(s, seqs[s], sp, diagonals, getScore(counts)));
			}
		}
		matches.sort((a, b) -> b.getScore() - a.getScore());
		return matches;
	}

	/**
	 * Whether the bin is next to a diagonal already chosen, so that no diagonal is chosen twice.
	 */
	private static boolean isNear(double bin, double[] diagonals, int chosen, double tol) {
		for (int d = 0; d < chosen; d++) {
			if (Math.abs(bin - Math.round(diagonals[d] / tol)) <= 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The score from the counts of the best diagonals, best first.
	 */
	protected int getScore(int[] counts) {
		return counts.length == 0 ? 0 : counts[0];
	}
}
