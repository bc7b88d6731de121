package edu.ucsd.msalign.spec.msdeconv.deconv.env;

import edu.ucsd.msalign.res.ResConstant;

/**
 * Theoretical isotopic envelopes of averagine molecules.
 */
public class DistrEnvFactory {
	private static final double AVERAGINE_MASS = 111.1254;
	/** atoms of C, H, N, O and S per averagine residue */
	private static final double[] AVERAGINE = {4.9384, 7.7583, 1.3577, 1.4773, 0.0417};
	/** natural abundances of each element's isotopes, by extra neutrons */
	private static final double[][] ABUNDANCES = {
		{0.9893, 0.0107},
		{0.999885, 0.000115},
		{0.99636, 0.00364},
		{0.99757, 0.00038, 0.00205},
		{0.9499, 0.0075, 0.0425, 0, 0.0001}};
	private static final int MAX_LEN = 200;
	private static final double MIN_RELATIVE_INTE = 0.01;

	/**
	 * The envelope at charge 1 of a molecule of that mass: peaks an isotope mass apart, the most
	 * intense one the reference with intensity 1, peaks under 1 % of it left out.
	 */
	public Env getEnvByBaseMass(double mass) {
		double[] distr = {1};
		for (int e = 0; e < AVERAGINE.length; e++) {
			int atoms = (int) Math.round(AVERAGINE[e] * mass / AVERAGINE_MASS);
			distr = convolve(distr, power(ABUNDANCES[e], atoms));
		}
		int ref = 0;
		for (int i = 0; i < distr.length; i++) {
			if (distr[i] > distr[ref]) {
				ref = i;
			}
		}
		int first = ref, last = ref;
		while (first > 0 && distr[first - 1] >= MIN_RELATIVE_INTE * distr[ref]) {
			first--;
		}
		while (last < distr.length - 1 && distr[last + 1] >= MIN_RELATIVE_INTE * distr[ref]) {
			last++;
		}
		double[] mzs = new double[last - first + 1];
		double[] intes = new double[mzs.length];
		for (int i = 0; i < mzs.length; i++) {
			mzs[i] = mass + (first + i) * ResConstant.getIsotopeMass() + ResConstant.getProtonMass();
			intes[i] = distr[first + i] / distr[ref];
		}
		return new Env(mzs, intes, ref - first, 1);
	}

	private static double[] power(double[] distr, int n) {
		double[] result = {1};
		while (n > 0) {
			if ((n & 1) == 1) {
				result = convolve(result, distr);
			}
			distr = convolve(distr, distr);
			n >>= 1;
		}
		return result;
	}

	private static double[] convolve(double[] a, double[] b) {
		double[] c = new double[Math.min(MAX_LEN, a.length + b.length - 1)];
		for (int i = 0; i < a.length && i < c.length; i++) {
			for (int j = 0; j < b.length && i + j < c.length; j++) {
				c[i + j] += a[i] * b[j];
			}
		}
		return c;
	}
}
