package edu.ucsd.msalign.spec.align7.nonzeroptm;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Aligns each fast match with shifts, once for every alignment type and shift count.
 */
public class PtmSlowFilter {
	private List<PtmSlowMatch> matches = new ArrayList<PtmSlowMatch>();

	public PtmSlowFilter(AlignSpectrum[] spectra, ResMassSeq[] seqs, List<PtmFastMatch> fastMatches, AlignMng mng) {
		for (PtmFastMatch fast : fastMatches) {
			matches.add(new PtmSlowMatch(fast, mng));
		}
	}

	/**
	 * Ordered by getScr(t, s), best first.
	 */
	public PtmSlowMatch[] getBestMatch(int t, int s) {
		PtmSlowMatch[] result = matches.toArray(new PtmSlowMatch[0]);
		Arrays.sort(result, (a, b) -> b.getScr(t, s) - a.getScr(t, s));
		return result;
	}
}
