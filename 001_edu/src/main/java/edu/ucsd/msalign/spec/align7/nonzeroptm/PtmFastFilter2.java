package edu.ucsd.msalign.spec.align7.nonzeroptm;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignMng;

/**
 * PtmFastFilter scored by the sum of the counts on its nShift + 1 best diagonals.
 */
public class PtmFastFilter2 extends PtmFastFilter {
	public PtmFastFilter2(ResMassSeq[] seqs, AlignMng mng) {
		super(seqs, mng);
	}

	@Override
	protected int getScore(int[] counts) {
		int score = 0;
		for (int d = 0; d < counts.length && d <= mng.nShift; d++) {
			score += counts[d];
		}
		return score;
	}
}
