/*
 * Records one stretch kept by the zero-shift fast filter: the sequence, its index, the stretch
 * bounds and the count of matching PRMs used for ranking.
 */
package edu.ucsd.msalign.spec.align7.zeroptm;

import edu.ucsd.msalign.seq.ResMassSeq;

/**
 * A stretch [start, end) of a sequence and its fast score.
 */
public class ZeroPtmFastMatch {
	private int seqId;
	private ResMassSeq seq;
	private int start;
	/**
	 * Exclusive, so end - start residues lie inside.
	 */
	private int end;
	private int score;

	public ZeroPtmFastMatch(int seqId, ResMassSeq seq, int start, int end, int score) {
		this.seqId = seqId;
		this.seq = seq;
		this.start = start;
		this.end = end;
		this.score = score;
	}

	public int getSeqId() {
		return seqId;
	}

	public ResMassSeq getSeq() {
		return seq;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getScore() {
		return score;
	}
}
