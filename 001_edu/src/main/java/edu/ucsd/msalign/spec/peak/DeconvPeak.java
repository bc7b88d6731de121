package edu.ucsd.msalign.spec.peak;

/**
 * A deconvoluted peak: its position is the neutral monoisotopic mass.
 */
public class DeconvPeak extends RawPeak {
	private int id;
	private int charge;

	public DeconvPeak(int id, double mass, double intensity, int charge) {
		super(mass, intensity);
		this.id = id;
		this.charge = charge;
	}

	public int getId() {
		return id;
	}
}
