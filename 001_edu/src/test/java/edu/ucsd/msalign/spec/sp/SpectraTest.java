/*
 * Tests spectrum conversion and reading. An mzXML file is built with encoded peak lists and
 * converted to MGF, then MgfReader reads the result back. Separate cases read MGF blocks directly
 * and read deconvoluted msalign spectra with PeakListReader, each ending when getNextMs returns
 * null.
 */
package edu.ucsd.msalign.spec.sp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.ucsd.msalign.spec.peak.DeconvPeak;
import edu.ucsd.msalign.spec.peak.RawPeak;
import edu.ucsd.msalign.spec.sp.convert.Convert;
import edu.ucsd.msalign.spec.sp.reader.MgfReader;
import edu.ucsd.msalign.spec.sp.reader.PeakListReader;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpectraTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Encodes m/z and intensity pairs as the Base64 body of an mzXML peaks element, either as
	 * 64-bit doubles or as 32-bit floats, optionally zlib-deflated first.
	 */
	private static String peaks(boolean is64, boolean zlib, double... pairs) {
		// ByteBuffer is big-endian by default, which matches the byteOrder="network" attribute
		// written below.
		ByteBuffer buffer = ByteBuffer.allocate(pairs.length * (is64 ? 8 : 4));
		for (double v : pairs) {
			if (is64) buffer.putDouble(v); else buffer.putFloat((float) v);
		}
		byte[] bytes = buffer.array();
		if (zlib) {
			Deflater deflater = new Deflater();
			deflater.setInput(bytes);
			deflater.finish();
			byte[] out = new byte[bytes.length + 64];
			// One deflate call fills the buffer, and its returned byte count trims the array to
			// the compressed length.
			bytes = java.util.Arrays.copyOf(out, deflater.deflate(out));
		}
		return "<peaks precision=\"" + (is64 ? 64 : 32) + "\" byteOrder=\"network\""
			+ (zlib ? " compressionType=\"zlib\"" : "") + ">" + Base64.getEncoder().encodeToString(bytes) + "</peaks>";
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void convertWritesCentroidedMsMsScansInRangeThatMgfReaderReadsBack() throws Exception {
		String centroided = peaks(true, false, 150.5, 100, 250.25, 50);
		// Scan 1 is MS1, and scan 3 sits nested inside it. Scan 2 is an MS/MS profile scan, and
		// scans 3 and 4 are centroided MS/MS scans.
		File mzxml = write("in.mzXML", "<mzXML><msRun><scan num=\"1\" msLevel=\"1\" centroided=\"1\">" + centroided
			// profile: two maxima 0.01 apart, one maximum under the median intensity (10)
			+ "<scan num=\"2\" msLevel=\"2\" centroided=\"0\"><precursorMz precursorCharge=\"2\">500.25</precursorMz>"
			+ peaks(false, true, 100.0, 10, 100.005, 50, 100.01, 10, 100.015, 60, 100.02, 10,
				200.0, 4, 200.01, 6, 200.02, 4, 300.0, 10, 300.01, 40, 300.02, 10) + "</scan>"
			+ "<scan num=\"3\" msLevel=\"2\" centroided=\"1\"><precursorMz>600.5</precursorMz>" + centroided + "</scan></scan>"
			+ "<scan num=\"4\" msLevel=\"2\" centroided=\"1\"><precursorMz>700</precursorMz>" + centroided + "</scan>"
			+ "</msRun></mzXML>");
		File mgf = new File(tmp.getRoot(), "out.mgf");
		// With the range 1 to 3, scan 4 lies outside it and is not written, and scan 1 is not
		// written because it is MS1.
		Convert.main(new String[] {mzxml.getPath(), "1", "3", mgf.getPath()});

		MgfReader reader = new MgfReader(mgf.getPath());
		Ms<RawPeak> profile = reader.getNextMs();
		assertEquals("scan_2", profile.getHeader().getTitle());
		assertEquals(2, profile.getHeader().getPrecCharge());
		assertEquals(500.25, profile.getHeader().getPrecMonoMz(), 1e-6);
		// From the profile, only the higher of the two maxima near 100 (60 at 100.015) and the
		// maximum near 300 (40 at 300.01) survive. The peak near 200, at 6, lies under the median.
		assertArrayEquals(new double[] {100.015, 300.01}, profile.getPositions(), 1e-4);
		assertArrayEquals(new double[] {60, 40}, profile.getIntensities(), 1e-6);
		Ms<RawPeak> centroid = reader.getNextMs();
		// Scan 3 has no precursorCharge attribute, which reads back as -1.
		assertEquals(-1, centroid.getHeader().getPrecCharge());
		assertArrayEquals(new double[] {150.5, 250.25}, centroid.getPositions(), 0);
		// Scan 4 was left out, so the reader runs out after two spectra.
		assertNull(reader.getNextMs());
	}

	@Test
	public void mgfBlockWithoutTitleIsNamedByItsNumber() throws Exception {
		// The first block has no TITLE, so its name comes from its zero-based position. Its
		// PEPMASS carries an extra field, 77, and its charge is written as "3+".
		File mgf = write("a.mgf", "BEGIN IONS\nPEPMASS=400.5 77\nCHARGE=3+\n100 1\nEND IONS\n"
			+ "BEGIN IONS\nTITLE=named\n200 2\nEND IONS\n");
		MgfReader reader = new MgfReader(mgf.getPath());
		Ms<RawPeak> first = reader.getNextMs();
		assertEquals("sp_0", first.getHeader().getTitle());
		assertEquals(3, first.getHeader().getPrecCharge());
		assertEquals(400.5, first.getHeader().getPrecMonoMz(), 1e-6);
		assertEquals("named", reader.getNextMs().getHeader().getTitle());
		assertNull(reader.getNextMs());
	}

	@Test
	public void peakListReaderReadsDeconvolutedSpectraSortedByMass() throws Exception {
		// The peaks are listed out of mass order, and the third column is each peak's charge.
		File msalign = write("sp.msalign", "BEGIN IONS\nID=4\nSCANS=7\nPRECURSOR_CHARGE=2\nPRECURSOR_MASS=1000.5\n"
			+ "300.1 50 1\n200.2 80 1\n700.3 20 2\nEND IONS\n");
		PeakListReader reader = new PeakListReader(msalign);
		Ms<DeconvPeak> sp = reader.getNextMs();
		assertEquals("7", sp.getHeader().getScanList());
		assertEquals(1000.5, sp.getHeader().getPrecMonoMass(), 1e-6);
		// The reader sorts peaks by mass, and the intensities move with their peaks.
		assertArrayEquals(new double[] {200.2, 300.1, 700.3}, sp.getPositions(), 1e-9);
		assertArrayEquals(new double[] {80, 50, 20}, sp.getIntensities(), 1e-9);
		assertNull(reader.getNextMs());
	}
}
