package edu.ucsd.msalign.spec.align7;

import edu.ucsd.msalign.spec.align7.nonzeroptm.PtmSlowMatch;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmSlowMatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One alignment of a spectrum and a stretch [seqBegin, seqEnd) of a sequence, copied from its
 * slow match, since a slow match is reused for the next alignment type.
 */
public class AlignResult {
	/** recalibration by the spectrum's own precursor mass */
	public static final int SP_PREC_MASS = 0;

	private int spId;
	private int seqId;
	private int seqBegin;
	private int seqEnd;
	/** {left prefix, right prefix, mass} */
	private List<double[]> shifts;
	/** {PRM index, prefix index} of the PRMs from peaks */
	private List<int[]> pairs;
	private AlignSpectrum spectrum;
	private double uniqueScr;
	private double eValue;
	private double pValue;

	public AlignResult(int spId, ZeroPtmSlowMatch match, int shiftNum, AlignMng mng) {
		this(spId, match.getSeqId(), match.getStart(), match.getEnd(), new ArrayList<double[]>(), match.getPairs(),
				match.getSpectrum());
	}

	public AlignResult(int spId, PtmSlowMatch match, int shiftNum, AlignMng mng) {
		this(spId, match.getSeqId(), match.getStart(), match.getEnd(), match.getShifts(), match.getPairs(),
				match.getSpectrum());
	}

	private AlignResult(int spId, int seqId, int seqBegin, int seqEnd, List<double[]> shifts, List<int[]> pairs,
			AlignSpectrum spectrum) {
		this.spId = spId;
		this.seqId = seqId;
		this.seqBegin = seqBegin;
		this.seqEnd = seqEnd;
		this.shifts = new ArrayList<double[]>(shifts);
		this.pairs = new ArrayList<int[]>(pairs);
		this.spectrum = spectrum;
		Set<Integer> peaks = new HashSet<Integer>();
		for (int[] pair : pairs) {
			peaks.add(spectrum.getPeakIds()[pair[0]]);
		}
		uniqueScr = peaks.size();
	}

	public int getSeqId() {
		return seqId;
	}

	/**
	 * The number of distinct peaks among the matched PRMs.
	 */
	public double getUniqueScr() {
		return uniqueScr;
	}

	/**
	 * The aligned spectrum; SP_PREC_MASS keeps the precursor mass it was aligned with.
	 */
	public AlignSpectrum getRecalSp(int recalType) {
		return spectrum;
	}

	public double getEValue() {
		return eValue;
	}

	public void setEValue(double eValue) {
		this.eValue = eValue;
	}

	public void setPValue(double pValue) {
		this.pValue = pValue;
	}
}
