/*
 * Holds one spectrum's header: id, title, scan list, precursor charge and precursor monoisotopic
 * m/z, from which the neutral precursor mass is derived.
 */
package edu.ucsd.msalign.spec.sp;

import edu.ucsd.msalign.res.ResConstant;

public class MsHeader {
	private int id;
	private String title;
	private String scanList;
	private int precCharge;
	private double precMonoMz;

	/**
	 * A charge of -1 stands for an unknown charge.
	 */
	public MsHeader(int precCharge) {
		this.precCharge = precCharge;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScanList() {
		return scanList;
	}

	public void setScanList(String scanList) {
		this.scanList = scanList;
	}

	/**
	 * The scan list must hold a single scan number.
	 */
	public int getScanNum() {
		// Integer.parseInt throws NumberFormatException when the list is null or holds anything
		// but one integer.
		return Integer.parseInt(scanList);
	}

	public int getPrecCharge() {
		return precCharge;
	}

	public double getPrecMonoMz() {
		return precMonoMz;
	}

	public void setPrecMonoMz(double precMonoMz) {
		this.precMonoMz = precMonoMz;
	}

	public double getPrecMonoMass() {
		// (m/z − proton mass) × charge turns a charged m/z into a neutral mass; with the unknown
		// charge -1 the result is negative, so callers need a known charge.
		return (precMonoMz - ResConstant.getProtonMass()) * precCharge;
	}
}
