package edu.ucsd.msalign.spec.align7.nonzeroptm;

import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;

import java.util.List;

/**
 * The fast filter of the shift search.
 */
public interface FastFilter {
	/**
	 * Best first.
	 */
	List<PtmFastMatch> getBestMatch(AlignSpectrum[] spectra);
}
