package edu.ucsd.msalign.spec.align7.preprocess;

import edu.ucsd.msalign.res.ResConstant;
import edu.ucsd.msalign.spec.align7.AlignMng;
import edu.ucsd.msalign.spec.peak.DeconvPeak;
import edu.ucsd.msalign.spec.sp.Ms;

import java.util.ArrayList;
import java.util.List;

public class AlignSpectrumFactory {
	/**
	 * Row 0 is the spectrum; column 0 takes its precursor mass as read, and with usePrecMassDelta
	 * columns 2k-1 and 2k move it by k isotope masses down and up.
	 */
	public static AlignSpectrum[][] getSpectrum(Ms<DeconvPeak> ms, AlignMng mng) {
		AlignSpectrum[][] spectra = new AlignSpectrum[1][mng.nTotalDelta];
		for (int c = 0; c < mng.nTotalDelta; c++) {
			int delta = mng.usePrecMassDelta ? (c + 1) / 2 * (c % 2 == 1 ? -1 : 1) : 0;
			double precMass = ms.getHeader().getPrecMonoMass() + delta * ResConstant.getIsotopeMass();
			spectra[0][c] = getSpectrum(ms.getPeaks(), precMass, mng);
		}
		return spectra;
	}

	/**
	 * For CID each peak of mass m gives the b-ion PRM m and the y-ion PRM precMass - m; PRMs
	 * outside (0, M) are left out.
	 */
	private static AlignSpectrum getSpectrum(DeconvPeak[] peaks, double precMass, AlignMng mng) {
		double resMass = precMass - ResConstant.getWaterMass();
		List<double[]> list = new ArrayList<double[]>();
		for (DeconvPeak peak : peaks) {
			for (double prm : new double[] {peak.getPosition(), precMass - peak.getPosition()}) {
				if (prm > 0 && prm < resMass) {
					list.add(new double[] {prm, peak.getId()});
				}
			}
		}
		list.sort((a, b) -> Double.compare(a[0], b[0]));
		double[] prms = new double[list.size() + 2];
		int[] peakIds = new int[prms.length];
		peakIds[0] = -1;
		for (int i = 0; i < list.size(); i++) {
			prms[i + 1] = list.get(i)[0];
			peakIds[i + 1] = (int) list.get(i)[1];
		}
		prms[prms.length - 1] = resMass;
		peakIds[prms.length - 1] = -1;
		return new AlignSpectrum(resMass, prms, peakIds, mng.ppo * resMass);
	}
}
