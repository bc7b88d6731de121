/*
 * Parses a whole mzXML file into a DOM at construction. It keeps the scan elements whose num lies
 * in [firstScan, lastScan] and whose msLevel is present and above 1, in document order. Each
 * readNext turns the next kept scan into a header and a peak list: the charge and m/z come from
 * the precursorMz child, and the peaks are Base64-decoded, inflated when zlib-compressed and read
 * as big-endian pairs. If setCentroid(true) is called first, scans not marked centroided are
 * reduced to local maxima. After the last scan, peakList stays null, which getNextMs turns into
 * null.
 */
package edu.ucsd.msalign.spec.sp.reader;

import edu.ucsd.msalign.spec.centroid.CentroidMng;
import edu.ucsd.msalign.spec.peak.RawPeak;
import edu.ucsd.msalign.spec.sp.MsHeader;
import edu.ucsd.msalign.spec.sp.PeakList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.Inflater;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the MS/MS scans numbered firstScan..lastScan of an mzXML file, one per call. Scans may be
 * nested in their parent scans.
 */
public class MzXmlSingleReader extends MsReader {
	/**
	 * Selected scans in document order; nCurrent from MsReader indexes the next one to read.
	 */
	private List<Element> scans = new ArrayList<Element>();
	private boolean centroid = false;
	private CentroidMng centroidMng = new CentroidMng();

	public MzXmlSingleReader(String fileName, int firstScan, int lastScan) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(fileName)).getElementsByTagName("scan");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element scan = (Element) nodes.item(i);
			// A missing num gives an empty string, which makes parseInt throw.
			int num = Integer.parseInt(scan.getAttribute("num"));
			String msLevel = scan.getAttribute("msLevel");
			// An empty msLevel fails this test instead of throwing, so scans without one are
			// skipped.
			if (num >= firstScan && num <= lastScan && !msLevel.equals("") && Integer.parseInt(msLevel) > 1) {
				scans.add(scan);
			}
		}
	}

	public void setCentroid(boolean centroid) {
		this.centroid = centroid;
	}

	@Override
	protected void readNext() throws Exception {
		// Cleared first so that the end of the input shows as a null peakList.
		peakList = null;
		header = null;
		if (nCurrent >= scans.size()) {
			return;
		}
		Element scan = scans.get(nCurrent);
		Element prec = getChild(scan, "precursorMz");
		// -1 marks an unknown charge for MsHeader; it stays when there is no precursorMz child or
		// that child lacks precursorCharge.
		int chrg = -1;
		if (prec != null && !prec.getAttribute("precursorCharge").equals("")) {
			chrg = Integer.parseInt(prec.getAttribute("precursorCharge"));
		}
		header = new MsHeader(chrg);
		header.setTitle("scan_" + scan.getAttribute("num"));
		header.setScanList(scan.getAttribute("num"));
		if (prec != null) {
			// Without a precursorMz child the precursor m/z stays 0.
			header.setPrecMonoMz(Double.parseDouble(prec.getTextContent().trim()));
		}
		RawPeak[] peaks = decodePeaks(getChild(scan, "peaks"));
		// Scans marked centroided are left alone even when centroiding is on.
		if (centroid && !scan.getAttribute("centroided").equals("1")) {
			peaks = centroid(peaks);
		}
		peakList = new PeakList<RawPeak>(peaks);
		// Advanced only after a scan is fully read, so if reading throws, the next call tries the
		// same scan again.
		nCurrent++;
	}

	/**
	 * Searches direct children only, so the precursorMz and peaks of a nested scan are never taken
	 * for its parent's.
	 */
	private static Element getChild(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * (m/z, intensity) pairs in network byte order, 32 or 64 bit as precision says.
	 */
	private static RawPeak[] decodePeaks(Element peaks) throws Exception {
		if (peaks == null) {
			return new RawPeak[0];
		}
		// The MIME decoder ignores line breaks and other non-Base64 characters in the element
		// text.
		byte[] bytes = Base64.getMimeDecoder().decode(peaks.getTextContent().trim());
		if (peaks.getAttribute("compressionType").equals("zlib")) {
			Inflater inflater = new Inflater();
			inflater.setInput(bytes);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// inflate returns 0 when it needs more input; breaking then stops a truncated stream
			// from looping forever.
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && inflater.needsInput()) {
					break;
				}
				out.write(buffer, 0, n);
			}
			inflater.end();
			bytes = out.toByteArray();
		}
		// Any precision other than "64", a missing attribute included, is read as 32-bit floats.
		boolean isDouble = peaks.getAttribute("precision").equals("64");
		ByteBuffer data = ByteBuffer.wrap(bytes);
		// Each peak is two values, 16 bytes at 64 bits or 8 at 32, e.g. 40 bytes at 32 bits give 5
		// peaks; trailing bytes short of a whole peak are ignored, and ByteBuffer reads big-endian
		// by default.
		RawPeak[] result = new RawPeak[bytes.length / (isDouble ? 16 : 8)];
		for (int i = 0; i < result.length; i++) {
			double mz = isDouble ? data.getDouble() : data.getFloat();
			double inte = isDouble ? data.getDouble() : data.getFloat();
			result[i] = new RawPeak(mz, inte);
		}
		return result;
	}

	/**
	 * Keeps the local intensity maxima of a profile scan that reach sn_ratio times the median
	 * intensity; of two maxima closer than mz_thresh only the more intense stays.
	 */
	private RawPeak[] centroid(RawPeak[] peaks) {
		if (peaks.length == 0) {
			return peaks;
		}
		double[] intes = new double[peaks.length];
		for (int i = 0; i < peaks.length; i++) {
			intes[i] = peaks[i].getIntensity();
		}
		Arrays.sort(intes);
		// The upper median: of 4 sorted intensities, the one at index 2.
		double median = intes[intes.length / 2];
		List<RawPeak> result = new ArrayList<RawPeak>();
		for (int i = 0; i < peaks.length; i++) {
			double inte = peaks[i].getIntensity();
			double left = i > 0 ? peaks[i - 1].getIntensity() : 0;
			double right = i < peaks.length - 1 ? peaks[i + 1].getIntensity() : 0;
			// A peak is kept only when it is strictly above its left neighbour and at least its
			// right one, so on a flat top only the first of the equal peaks passes; the edges
			// compare against 0.
			if (inte <= left || inte < right || inte < centroidMng.sn_ratio * median) {
				continue;
			}
			int last = result.size() - 1;
			// Compared only with the last kept peak, which relies on ascending m/z order; e.g. if
			// mz_thresh were 0.05, a kept maximum at 500.00 with intensity 10 gives way to one at
			// 500.01 with intensity 20.
			if (last >= 0 && peaks[i].getPosition() - result.get(last).getPosition() < centroidMng.mz_thresh) {
				if (inte > result.get(last).getIntensity()) {
					result.set(last, peaks[i]);
				}
			} else {
				result.add(peaks[i]);
			}
		}
		return result.toArray(new RawPeak[0]);
	}
}
