/*
 * Wraps an array of peaks and extracts their positions and intensities into fresh arrays in the
 * same order; sortOnPos reorders the wrapped array in place.
 */
package edu.ucsd.msalign.spec.sp;

import edu.ucsd.msalign.spec.peak.RawPeak;

import java.util.Arrays;
import java.util.Comparator;

public class PeakList<P extends RawPeak> {
	/**
	 * Held by reference: getPeaks hands out this same array, and sortOnPos sorts it, so the
	 * caller's array changes too.
	 */
	private P[] peaks;

	public PeakList(P[] peaks) {
		this.peaks = peaks;
	}

	public P[] getPeaks() {
		return peaks;
	}

	public int size() {
		return peaks.length;
	}

	public double[] getPositions() {
		double[] positions = new double[peaks.length];
		for (int i = 0; i < peaks.length; i++) {
			positions[i] = peaks[i].getPosition();
		}
		return positions;
	}

	public double[] getIntensities() {
		double[] intensities = new double[peaks.length];
		for (int i = 0; i < peaks.length; i++) {
			intensities[i] = peaks[i].getIntensity();
		}
		return intensities;
	}

	public void sortOnPos() {
		// Ascending position; Arrays.sort on objects is stable, so peaks with equal positions keep
		// their order.
		Arrays.sort(peaks, Comparator.comparingDouble(RawPeak::getPosition));
	}
}
