/*
 * Rescores each fast match against every spectrum variant whose residue mass lies within that
 * variant's tolerance of the stretch's mass. It keeps only the highest-scoring variant for each
 * match and orders the kept matches by score, highest first. A fast match with no variant in
 * tolerance is dropped, so the result can be shorter than the input, or empty.
 */
package edu.ucsd.msalign.spec.align7.zeroptm;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;

import java.util.ArrayList;
import java.util.List;

/**
 * Rescores the fast matches with the exact tolerance, each on its best spectrum variant.
 */
public class ZeroPtmSlowFilter {
	private List<ZeroPtmSlowMatch> matches = new ArrayList<ZeroPtmSlowMatch>();

	public ZeroPtmSlowFilter(AlignSpectrum[][] spectra, ResMassSeq[] seqs, ZeroPtmFastMatch[] fastMatches, AlignMng mng) {
		for (ZeroPtmFastMatch fast : fastMatches) {
			double[] masses = fast.getSeq().getPrefixMasses();
			// Residue mass of the stretch [start, end) as a difference of prefix masses, e.g.
			// prefix masses 0, 57, 114 give 114 for the stretch 0-2.
			double mass = masses[fast.getEnd()] - masses[fast.getStart()];
			ZeroPtmSlowMatch best = null;
			for (AlignSpectrum[] variants : spectra) {
				for (AlignSpectrum sp : variants) {
					if (Math.abs(mass - sp.getResMass()) <= sp.getTolerance()) {
						ZeroPtmSlowMatch match = new ZeroPtmSlowMatch(fast, masses, sp);
						// The comparison is strict, so on equal scores the variant met first in
						// spectra order stays.
						if (best == null || match.getScore() > best.getScore()) {
							best = match;
						}
					}
				}
			}
			if (best != null) {
				matches.add(best);
			}
		}
		// Descending by score; scores are non-negative counts, so the subtraction cannot overflow,
		// and List.sort is stable, so equal scores keep fast-match order.
		matches.sort((a, b) -> b.getScore() - a.getScore());
	}

	/**
	 * Best first; empty when there is none.
	 */
	public ZeroPtmSlowMatch[] getBestMatch() {
		return matches.toArray(new ZeroPtmSlowMatch[0]);
	}
}
