/*
 * Holds one peak's position and intensity, both fixed at construction.
 */
package edu.ucsd.msalign.spec.peak;

/**
 * A peak as read: a position (m/z) and an intensity.
 */
public class RawPeak {
	private double position;
	private double intensity;

	public RawPeak(double position, double intensity) {
		this.position = position;
		this.intensity = intensity;
	}

	public double getPosition() {
		return position;
	}

	public double getIntensity() {
		return intensity;
	}

	/**
	 * Pairs the two arrays by index; intensities must be at least as long as mzs, and extra
	 * entries are ignored.
	 */
	public static RawPeak[] getRawPeaks(double[] mzs, double[] intensities) {
		RawPeak[] peaks = new RawPeak[mzs.length];
		for (int i = 0; i < peaks.length; i++) {
			peaks[i] = new RawPeak(mzs[i], intensities[i]);
		}
		return peaks;
	}
}
