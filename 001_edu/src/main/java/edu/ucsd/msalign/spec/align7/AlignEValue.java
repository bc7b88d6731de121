package edu.ucsd.msalign.spec.align7;

import edu.ucsd.msalign.res.Res;
import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastFilter;

import java.util.Arrays;

/**
 * E-values of alignments. The p-value is the probability that a random residue string, drawn
 * with the residue frequencies of all sequences and with the spectrum's precursor residue mass,
 * matches at least the threshold's count of PRMs on the integer mass scale. The e-value is the
 * p-value times the number of candidate stretches.
 */
public class AlignEValue {
	private double[][] allMasses;
	private int[] resIntMasses;
	private double[] resFreqs;

	public AlignEValue(AlignMng mng, ResMassSeq[] allSeqs, Res[] residues) {
		allMasses = new double[allSeqs.length][];
		resIntMasses = new int[residues.length];
		resFreqs = new double[residues.length];
		double total = 0;
		for (int s = 0; s < allSeqs.length; s++) {
			allMasses[s] = allSeqs[s].getPrefixMasses();
			for (Res res : allSeqs[s].getResidues()) {
				for (int r = 0; r < residues.length; r++) {
					if (residues[r].getAcid() == res.getAcid()) {
						resFreqs[r]++;
						total++;
					}
				}
			}
		}
		for (int r = 0; r < residues.length; r++) {
			resIntMasses[r] = AlignSpectrum.getIntMass(residues[r].getMass());
			resFreqs[r] /= total;
		}
	}

	/**
	 * One e-value for each entry. With a shift, the candidates are all stretches of the type and
	 * the p-value is multiplied by the number of PRMs, where the shift can lie.
	 */
	public EValue[] compEValue(AlignSpectrum[] spectra, int[] types, int[] shiftNums, int[] threshs) {
		EValue[] eValues = new EValue[spectra.length];
		for (int k = 0; k < spectra.length; k++) {
			AlignSpectrum sp = spectra[k];
			AlignmentType type = AlignmentType.getAlignmentType(types[k]);
			double pValue = compPValue(sp, threshs[k]);
			double candNum = 0;
			for (double[] masses : allMasses) {
				int n = masses.length - 1;
				if (shiftNums[k] == 0) {
					candNum += ZeroPtmFastFilter.getStretches(masses, type, sp.getResMass(), sp.getTolerance()).size();
				} else {
					candNum += type == AlignmentType.COMPLETE ? 1 : type == AlignmentType.INTERNAL ? n * (n + 1) / 2.0 : n;
				}
			}
			if (shiftNums[k] > 0) {
				pValue = Math.min(1, pValue * sp.getPrms().length);
			}
			eValues[k] = new EValue(pValue, pValue * candNum);
		}
		return eValues;
	}

	/**
	 * A generating function over the integer mass and the count of matched PRMs, capped at thresh.
	 */
	private double compPValue(AlignSpectrum sp, int thresh) {
		int resMass = AlignSpectrum.getIntMass(sp.getResMass());
		boolean[] isPrm = new boolean[resMass + 1];
		for (int prm : sp.getIntPrms()) {
			if (prm > 0 && prm < resMass) {
				isPrm[prm] = true;
			}
		}
		// rows of the masses still to come, in a ring: no residue reaches past maxResMass
		int rows = 1;
		for (int resIntMass : resIntMasses) {
			rows = Math.max(rows, resIntMass + 1);
		}
		double[][] counts = new double[rows][thresh + 1];
		counts[0][0] = 1;
		for (int m = 0; m < resMass; m++) {
			double[] row = counts[m % rows];
			for (int c = 0; c <= thresh; c++) {
				if (row[c] == 0) {
					continue;
				}
				for (int r = 0; r < resIntMasses.length; r++) {
					int next = m + resIntMasses[r];
					if (next <= resMass) {
						counts[next % rows][Math.min(thresh, c + (isPrm[next] ? 1 : 0))] += row[c] * resFreqs[r];
					}
				}
			}
			Arrays.fill(row, 0);
		}
		double all = 0;
		for (double count : counts[resMass % rows]) {
			all += count;
		}
		return counts[resMass % rows][thresh] / all;
	}
}
