/*
 * Holds one fragment ion matched to a peak: the type letter is fixed at construction, and the peak
 * id, charge, ion position, residue id, masses and match id are plain fields set afterwards.
 */
package edu.ucsd.msalign.spec.view;

/**
 * A fragment ion matched to a peak: where the sequence breaks and what was matched.
 */
public class Break {
	private char type;
	private int peakId;
	private int charge;
	private int ionPosition;
	private int residueId;
	private float massShift;
	private float recalibrationMass;
	private float fragmentMass;
	private int matchId;

	public Break(char type) {
		this.type = type;
	}

	/**
	 * Suffix ions (y, z) are counted from the sequence end.
	 */
	public boolean isReverse() {
		// Case-insensitive, so both 'Y' and 'y' count as reverse; every other letter, b and c
		// included, does not.
		char t = Character.toLowerCase(type);
		return t == 'y' || t == 'z';
	}

	public char getType() {
		return type;
	}

	public int getPeakId() {
		return peakId;
	}

	public void setPeakId(int peakId) {
		this.peakId = peakId;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public int getIonPosition() {
		return ionPosition;
	}

	public void setIonPosition(int ionPosition) {
		this.ionPosition = ionPosition;
	}

	public int getResidueId() {
		return residueId;
	}

	public void setResidueId(int residueId) {
		this.residueId = residueId;
	}

	public void setMassShift(float massShift) {
		this.massShift = massShift;
	}

	public void setRecalibrationMass(float recalibrationMass) {
		this.recalibrationMass = recalibrationMass;
	}

	public void setFragmentMass(float fragmentMass) {
		this.fragmentMass = fragmentMass;
	}

	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}
}
