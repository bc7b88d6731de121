/*
 * Runs the zero-shift fast filter with the complete type, so each sequence's only candidate is its
 * whole length, kept when its mass fits within tolerance.
 */
package edu.ucsd.msalign.spec.align7.zeroptm;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.align7.AlignmentType;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;

/**
 * The zero-shift fast filter of complete alignments.
 */
public class ZeroPtmFastCompFilter extends ZeroPtmFastFilter {
	public ZeroPtmFastCompFilter(AlignSpectrum[][] spectra, ResMassSeq[] seqs, AlignMng mng) {
		super(spectra, seqs, mng, AlignmentType.COMPLETE);
	}
}
