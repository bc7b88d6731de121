package edu.ucsd.msalign.res;

/**
 * Masses shared by the spectrum readers and the envelope code.
 */
public class ResConstant {
	public static double getProtonMass() {
		return 1.00727646688;
	}

	/**
	 * The spacing of neighbouring isotopic peaks.
	 */
	public static double getIsotopeMass() {
		return 1.00235;
	}

	public static double getWaterMass() {
		return 18.0105647;
	}
}
