package edu.ucsd.msalign.spec.align7.preprocess;

import java.util.Arrays;

/**
 * A spectrum prepared for alignment: its precursor residue mass M and its prefix residue masses
 * (PRMs), sorted, each with the id of the peak it comes from. The first PRM is 0 and the last M,
 * neither from a peak (id -1).
 */
public class AlignSpectrum {
	/** turns masses into integers close to their nominal masses */
	private static final double INT_MASS_SCALE = 0.9995;

	private double resMass;
	private double[] prms;
	private int[] peakIds;
	private double tolerance;

	public AlignSpectrum(double resMass, double[] prms, int[] peakIds, double tolerance) {
		this.resMass = resMass;
		this.prms = prms;
		this.peakIds = peakIds;
		this.tolerance = tolerance;
	}

	public double getResMass() {
		return resMass;
	}

	public double[] getPrms() {
		return prms;
	}

	public int[] getPeakIds() {
		return peakIds;
	}

	public double getTolerance() {
		return tolerance;
	}

	/**
	 * The PRMs that come from peaks, on the integer mass scale, sorted.
	 */
	public int[] getIntPrms() {
		int[] intPrms = new int[prms.length - 2];
		for (int i = 0; i < intPrms.length; i++) {
			intPrms[i] = getIntMass(prms[i + 1]);
		}
		Arrays.sort(intPrms);
		return intPrms;
	}

	public static int getIntMass(double mass) {
		return (int) Math.round(mass * INT_MASS_SCALE);
	}
}
