/*
 * Pairs a p-value with its e-value, which is the p-value times the number of candidate stretches.
 */
package edu.ucsd.msalign.spec.align7;

public class EValue {
	private double pValue;
	private double eValue;

	public EValue(double pValue, double eValue) {
		this.pValue = pValue;
		this.eValue = eValue;
	}

	public double getPValue() {
		return pValue;
	}

	public double getEValue() {
		return eValue;
	}
}
