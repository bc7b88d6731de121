package edu.ucsd.msalign.res;

public class ResList {
	private Res[] residues;

	public ResList(Res[] residues) {
		this.residues = residues;
	}

	public Res[] getResidues() {
		return residues;
	}

	/**
	 * Returns null for a letter the list lacks.
	 */
	public Res getResByAcid(char acid) {
		for (Res res : residues) {
			if (res.getAcid() == acid) {
				return res;
			}
		}
		return null;
	}
}
