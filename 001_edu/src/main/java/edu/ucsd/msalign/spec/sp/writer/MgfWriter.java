package edu.ucsd.msalign.spec.sp.writer;

import edu.ucsd.msalign.spec.sp.MsHeader;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes one BEGIN IONS ... END IONS block per spectrum, in the form MgfReader reads.
 */
public class MgfWriter {
	private PrintWriter output;

	public MgfWriter(String fileName) throws IOException {
		output = new PrintWriter(fileName);
	}

	/**
	 * SCANS is written when the header has a scan list, CHARGE when the charge is known.
	 */
	public void writeMgf(MsHeader header, double[] mzs, double[] intensities) {
		output.println("BEGIN IONS");
		output.println("TITLE=" + header.getTitle());
		if (header.getScanList() != null) {
			output.println("SCANS=" + header.getScanList());
		}
		output.println("PEPMASS=" + header.getPrecMonoMz());
		if (header.getPrecCharge() > 0) {
			output.println("CHARGE=" + header.getPrecCharge() + "+");
		}
		for (int i = 0; i < mzs.length; i++) {
			output.println(mzs[i] + " " + intensities[i]);
		}
		output.println("END IONS");
		output.println();
	}

	public void close() {
		output.close();
	}
}
