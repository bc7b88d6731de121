/*
 * Holds one result of the shift fast filter: a sequence and its index, the spectrum, the chosen
 * diagonals and the score that ranks matches best first.
 */
package edu.ucsd.msalign.spec.align7.nonzeroptm;

import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;

/**
 * A sequence, the spectrum and their best diagonals, with the fast score.
 */
public class PtmFastMatch {
	private int seqId;
	private ResMassSeq seq;
	private AlignSpectrum sp;
	/**
	 * The mean PRM minus prefix mass of each chosen bin, best diagonal first.
	 */
	private double[] diagonals;
	private int score;

	public PtmFastMatch(int seqId, ResMassSeq seq, AlignSpectrum sp, double[] diagonals, int score) {
		this.seqId = seqId;
		this.seq = seq;
		this.sp = sp;
		this.diagonals = diagonals;
		this.score = score;
	}

	public int getSeqId() {
		return seqId;
	}

	public ResMassSeq getSeq() {
		return seq;
	}

	public AlignSpectrum getSpectrum() {
		return sp;
	}

	public double[] getDiagonals() {
		return diagonals;
	}

	public int getScore() {
		return score;
	}
}
