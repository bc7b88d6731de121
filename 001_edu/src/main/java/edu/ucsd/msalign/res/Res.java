package edu.ucsd.msalign.res;

/**
 * One residue: its letter and its monoisotopic mass.
 */
public class Res {
	private char acid;
	private double mass;

	public Res(char acid, double mass) {
		this.acid = acid;
		this.mass = mass;
	}

	public char getAcid() {
		return acid;
	}

	public double getMass() {
		return mass;
	}
}
