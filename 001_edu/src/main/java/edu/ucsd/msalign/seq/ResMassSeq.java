/*
 * Holds a named residue sequence and derives its letter string and running prefix masses, which
 * the filters and e-value code use.
 */
package edu.ucsd.msalign.seq;

import edu.ucsd.msalign.res.Res;

/**
 * A named residue sequence.
 */
public class ResMassSeq {
	private String name;
	private Res[] residues;

	public ResMassSeq(String name, Res[] residues) {
		this.name = name;
		this.residues = residues;
	}

	public String getName() {
		return name;
	}

	public int getLen() {
		return residues.length;
	}

	public Res[] getResidues() {
		return residues;
	}

	public String getAcidString() {
		StringBuilder acids = new StringBuilder();
		for (Res res : residues) {
			acids.append(res.getAcid());
		}
		return acids.toString();
	}

	/**
	 * The residue masses of the first 0..len residues.
	 */
	public double[] getPrefixMasses() {
		// One more entry than there are residues, and masses[0] stays 0, so residues of masses 57
		// and 71 give {0, 57, 128}.
		double[] masses = new double[residues.length + 1];
		for (int i = 0; i < residues.length; i++) {
			masses[i + 1] = masses[i] + residues[i].getMass();
		}
		return masses;
	}
}
