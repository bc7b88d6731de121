/*
 * Adds getters for the reference m/z, charge, reference index and peak count to the Env fields,
 * and stores nothing of its own.
 */
package edu.ucsd.msalign.spec.msdeconv.deconv.env;

/**
 * An observed envelope.
 */
public class RealEnv extends Env {
	public RealEnv(double[] mzs, double[] intes, int refIdx, int chrg) {
		super(mzs, intes, refIdx, chrg);
	}

	public double getRefMz() {
		return mzs[refIdx];
	}

	public int getChrg() {
		return chrg;
	}

	public int getRefIdx() {
		return refIdx;
	}

	public int getPeakNum() {
		return mzs.length;
	}
}
