package edu.ucsd.msalign.spec.msdeconv.deconv.env;

import edu.ucsd.msalign.res.ResConstant;

/**
 * An isotopic envelope: peaks (m/z, intensity), the index of its reference peak, a charge and a
 * shift of its monoisotopic mass.
 */
public class Env {
	protected double[] mzs;
	protected double[] intes;
	protected int refIdx;
	protected int chrg;
	private double monoMassShift = 0;

	public Env(double[] mzs, double[] intes, int refIdx, int chrg) {
		this.mzs = mzs;
		this.intes = intes;
		this.refIdx = refIdx;
		this.chrg = chrg;
	}

	/**
	 * This distribution at charge chrg, its reference peak at refMz.
	 */
	public Env distrToTheo(double refMz, int chrg) {
		double[] theoMzs = new double[mzs.length];
		for (int i = 0; i < mzs.length; i++) {
			theoMzs[i] = refMz + (i - refIdx) * ResConstant.getIsotopeMass() / chrg;
		}
		return new Env(theoMzs, intes.clone(), refIdx, chrg);
	}

	/**
	 * The back peaks before the reference and the forw peaks from it on, padded with peaks of
	 * intensity 0 where this envelope has fewer.
	 */
	public Env getSubEnv(int back, int forw) {
		double[] subMzs = new double[back + forw];
		double[] subIntes = new double[back + forw];
		for (int i = 0; i < subMzs.length; i++) {
			int idx = refIdx - back + i;
			subMzs[i] = mzs[refIdx] + (i - back) * ResConstant.getIsotopeMass() / chrg;
			subIntes[i] = idx >= 0 && idx < intes.length ? intes[idx] : 0;
		}
		return new Env(subMzs, subIntes, back, chrg);
	}

	public double getRefInte() {
		return intes[refIdx];
	}

	public void changeInte(double ratio) {
		for (int i = 0; i < intes.length; i++) {
			intes[i] *= ratio;
		}
	}

	public double[] getMzList() {
		return mzs;
	}

	public double[] getInteList() {
		return intes;
	}

	public double getMonoMassShift() {
		return monoMassShift;
	}

	public void setMonoMassShift(double monoMassShift) {
		this.monoMassShift = monoMassShift;
	}
}
