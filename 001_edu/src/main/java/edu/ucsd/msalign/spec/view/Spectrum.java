/*
 * Reads one deconvoluted spectrum from an open reader: the header values come from properties
 * already read, and the peak rows from the lines up to END IONS. Rows keep their text columns
 * unparsed, so addToXml copies mass, intensity and charge into the XML as written. Each peak's
 * matched ions are looked up in the map by its row index.
 */
package edu.ucsd.msalign.spec.view;

import edu.ucsd.msalign.spec.util.ReaderUtil;
import edu.ucsd.msalign.spec.util.XmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Element;

/**
 * A deconvoluted spectrum of the input data; peak ids follow the file order from 0.
 */
public class Spectrum {
	private int id;
	private String scans;
	private float precursorMass;
	private int precursorCharge;
	private List<String[]> peaks;

	/**
	 * Reads the peak lines "mass intensity charge" up to END IONS.
	 */
	public Spectrum(Properties properties, BufferedReader input) throws IOException {
		// ID, PRECURSOR_MASS and PRECURSOR_CHARGE must be present and numeric or the parse throws;
		// SCANS may be absent and is then null.
		id = ReaderUtil.getIntValue(properties, "ID");
		scans = properties.getProperty("SCANS");
		precursorMass = ReaderUtil.getFloatValue(properties, "PRECURSOR_MASS");
		precursorCharge = ReaderUtil.getIntValue(properties, "PRECURSOR_CHARGE");
		// Consumes the reader through the END IONS line, leaving it before the next spectrum.
		peaks = ReaderUtil.readDataUntil(input, "END IONS");
	}

	public int getId() {
		return id;
	}

	public int getPeakCharge(int peakId) {
		// Third column of the row; peakId is the row index, and one out of range throws
		// IndexOutOfBoundsException.
		return Integer.parseInt(peaks.get(peakId)[2]);
	}

	/**
	 * Adds an ms element: the spectrum and its peaks, each with the ions matched to it.
	 */
	public void addToXml(Element prsm, Map<Integer, List<Break>> peakBreaks) {
		Element ms = new Element("ms");
		XmlUtil.addElement(ms, "spectrum-id", id);
		XmlUtil.addElement(ms, "scans", scans);
		XmlUtil.addElement(ms, "precursor-mass", precursorMass);
		XmlUtil.addElement(ms, "precursor-charge", precursorCharge);
		Element peakList = new Element("peaks");
		for (int i = 0; i < peaks.size(); i++) {
			Element peak = new Element("peak");
			XmlUtil.addElement(peak, "id", i);
			XmlUtil.addElement(peak, "mass", peaks.get(i)[0]);
			XmlUtil.addElement(peak, "intensity", peaks.get(i)[1]);
			XmlUtil.addElement(peak, "charge", peaks.get(i)[2]);
			// A peak with no entry in the map gets no matched-ion children.
			List<Break> breaks = peakBreaks.get(i);
			if (breaks != null) {
				for (Break b : breaks) {
					Element ion = new Element("matched-ion");
					// Only the type, ion position and residue id of each break are written.
					XmlUtil.addElement(ion, "ion-type", b.getType());
					XmlUtil.addElement(ion, "ion-position", b.getIonPosition());
					XmlUtil.addElement(ion, "residue-id", b.getResidueId());
					peak.addContent(ion);
				}
			}
			peakList.addContent(peak);
		}
		ms.addContent(peakList);
		prsm.addContent(ms);
	}
}
