package edu.ucsd.msalign.spec.align7.nonzeroptm;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.align7.AlignmentType;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spectral alignment of a sequence and a spectrum, restricted to the diagonals of its fast match
 * plus 0 and M minus the sequence mass. A point is a PRM i and a prefix j whose difference lies
 * within tolerance of a diagonal. A path rises in both i and j; moving to another diagonal is a
 * shift, whose mass is the change of the difference, placed between the two prefixes. Its score
 * is the number of its points from a peak. Complete and prefix paths start at (0, 0), suffix and
 * internal ones at PRM 0 and any prefix; complete and suffix paths end at (M, the sequence's
 * end), prefix and internal ones at M and any prefix.
 */
public class PtmSlowMatch {
	private PtmFastMatch fast;
	private double[] prms;
	private double[] masses;
	/** {PRM index, prefix index, diagonal index} in order of PRM, then prefix */
	private List<int[]> points = new ArrayList<int[]>();
	/** best score by start rule (fixed, free), point and shift count; -1 when unreachable */
	private int[][][] scores;
	private int[][][] prevs;
	/** best end point by type and shift count */
	private int[][] ends;
	private int start;
	private int end;
	private List<int[]> pairs = new ArrayList<int[]>();
	private List<double[]> shifts = new ArrayList<double[]>();

	public PtmSlowMatch(PtmFastMatch fast, AlignMng mng) {
		this.fast = fast;
		AlignSpectrum sp = fast.getSpectrum();
		prms = sp.getPrms();
		masses = fast.getSeq().getPrefixMasses();
		double tol = sp.getTolerance();
		int n = masses.length - 1;
		double[] diagonals = fast.getDiagonals();
		for (double extra : new double[] {0, sp.getResMass() - masses[n]}) {
			if (findDiagonal(diagonals, extra, tol) < 0) {
				diagonals = Arrays.copyOf(diagonals, diagonals.length + 1);
				diagonals[diagonals.length - 1] = extra;
			}
		}
		for (int i = 0; i < prms.length; i++) {
			for (int j = 0; j <= n; j++) {
				int best = findDiagonal(diagonals, prms[i] - masses[j], tol);
				if (best >= 0) {
					points.add(new int[] {i, j, best});
				}
			}
		}
		int shiftNum = mng.nShift;
		scores = new int[2][points.size()][shiftNum + 1];
		prevs = new int[2][points.size()][shiftNum + 1];
		ends = new int[4][shiftNum + 1];
		for (int[] row : ends) {
			Arrays.fill(row, -1);
		}
		for (int r = 0; r < 2; r++) {
			for (int p = 0; p < points.size(); p++) {
				int[] pt = points.get(p);
				int gain = sp.getPeakIds()[pt[0]] >= 0 ? 1 : 0;
				Arrays.fill(scores[r][p], -1);
				Arrays.fill(prevs[r][p], -1);
				if (pt[0] == 0 && (r == 1 || pt[1] == 0)) {
					scores[r][p][0] = gain;
				}
				for (int q = 0; q < p; q++) {
					int[] qt = points.get(q);
					if (qt[0] >= pt[0] || qt[1] >= pt[1]) {
						continue;
					}
					int change = qt[2] == pt[2] ? 0 : 1;
					for (int s = 0; s + change <= shiftNum; s++) {
						if (scores[r][q][s] >= 0 && scores[r][q][s] + gain > scores[r][p][s + change]) {
							scores[r][p][s + change] = scores[r][q][s] + gain;
							prevs[r][p][s + change] = q;
						}
					}
				}
			}
		}
		for (int t = 0; t < 4; t++) {
			AlignmentType type = AlignmentType.getAlignmentType(t);
			int r = type.hasFreeStart() ? 1 : 0;
			for (int p = 0; p < points.size(); p++) {
				int[] pt = points.get(p);
				if (pt[0] != prms.length - 1 || (!type.hasFreeEnd() && pt[1] != n)) {
					continue;
				}
				for (int s = 0; s <= shiftNum; s++) {
					if (scores[r][p][s] >= 0 && (ends[t][s] < 0 || scores[r][p][s] > scores[r][ends[t][s]][s])) {
						ends[t][s] = p;
					}
				}
			}
		}
	}

	/**
	 * The diagonal nearest to diff within tol, or -1.
	 */
	private static int findDiagonal(double[] diagonals, double diff, double tol) {
		int best = -1;
		for (int d = 0; d < diagonals.length; d++) {
			double err = Math.abs(diff - diagonals[d]);
			if (err <= tol && (best < 0 || err < Math.abs(diff - diagonals[best]))) {
				best = d;
			}
		}
		return best;
	}

	/**
	 * The best score of type t with exactly s shifts, 0 when no path has them.
	 */
	public int getScr(int t, int s) {
		int p = ends[t][s];
		return p < 0 ? 0 : scores[AlignmentType.getAlignmentType(t).hasFreeStart() ? 1 : 0][p][s];
	}

	/**
	 * Traces back the best path of type t with s shifts: its stretch, the pairs of its points
	 * from peaks and its shifts.
	 */
	public void geneResult(int t, int s) {
		int r = AlignmentType.getAlignmentType(t).hasFreeStart() ? 1 : 0;
		pairs.clear();
		shifts.clear();
		int p = ends[t][s];
		end = points.get(p)[1];
		while (p >= 0) {
			int[] pt = points.get(p);
			int q = prevs[r][p][s];
			if (fast.getSpectrum().getPeakIds()[pt[0]] >= 0) {
				pairs.add(0, new int[] {pt[0], pt[1]});
			}
			if (q >= 0 && points.get(q)[2] != pt[2]) {
				int[] qt = points.get(q);
				double mass = (prms[pt[0]] - masses[pt[1]]) - (prms[qt[0]] - masses[qt[1]]);
				shifts.add(0, new double[] {qt[1], pt[1], mass});
				s--;
			}
			start = pt[1];
			p = q;
		}
	}

	public ResMassSeq getSeq() {
		return fast.getSeq();
	}

	public int getSeqId() {
		return fast.getSeqId();
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public List<int[]> getPairs() {
		return pairs;
	}

	public List<double[]> getShifts() {
		return shifts;
	}

	public AlignSpectrum getSpectrum() {
		return fast.getSpectrum();
	}
}
