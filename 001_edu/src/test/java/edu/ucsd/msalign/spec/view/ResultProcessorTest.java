/*
 * Tests result-page generation and the readers it relies on. A folder layout is built under a
 * temporary root, with msinput holding spectra, a FASTA file and parameters, and
 * msoutput/result.txt holding PrSM records. ResultProcessor.main then runs on that root, and XPath
 * queries check the index, peptide and per-PrSM XML files it writes. Further tests cover
 * ReaderUtil property and data parsing, FASTA reading and where residue lists are loaded from.
 */
package edu.ucsd.msalign.spec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.ucsd.msalign.res.ResList;
import edu.ucsd.msalign.res.ResListFactory;
import edu.ucsd.msalign.seq.FastaReader;
import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.util.ReaderUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class ResultProcessorTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * One spectrum with scan 10 + id and two peaks, at charges 1 and 2, followed by a blank line.
	 */
	private static String spectrum(int id) {
		return "BEGIN IONS\nID=" + id + "\nSCANS=" + (10 + id) + "\nPRECURSOR_CHARGE=2\nPRECURSOR_MASS=1200.5\n"
			+ "131.04 100 1\n259.13 80 2\nEND IONS\n\n";
	}

	/**
	 * One PrSM record. The caller supplies the MASS_SHIFT block body, and the two match pairs tie
	 * a B ion to peak 0 and a Y ion to peak 1.
	 */
	private static String match(int prsm, int sp, int seq, float eValue, String shifts) {
		return "PRSM_ID=" + prsm + "\nSPECTRUM_ID=" + sp + "\nSEQUENCE_ID=" + seq + "\nSEQUENCE_MASS=1200.5\n"
			+ "SEQUENCE_BEGIN=1\nSEQUENCE_END=6\nINTERNAL_SHIFT_NUM=0\nN_TERMINAL_TYPE=0\nN_TERMINAL_CUT_MASS=131.04\n"
			+ "C_TERMINAL_TYPE=0\nC_TERMINAL_CUT_MASS=0\nDUPLICATE_SCORE=3\nUNIQUE_SCORE=2\nE_VALUE=" + eValue
			+ "\nNME_TYPE=1\nSIGNAL_PEPTIDE_TYPE=0\nALTERNATIVE_START=false\nSEMI_GLOBAL_TYPE=2\n"
			+ "BEGIN MASS_SHIFT\n" + shifts + "END MASS_SHIFT\nBEGIN MATCH_PAIR\n"
			+ "0 0 0 131.04 B 2 0 131.04\n1 0 1 259.13 Y 2 0 259.13\nEND MATCH_PAIR\n\n";
	}

	@Test
	public void resultPagesGroupMatchesIntoPeptidesAndShowResiduesShiftsAndIons() throws Exception {
		File msinput = new File(tmp.getRoot(), "msinput");
		write(msinput, "input_data", spectrum(0) + spectrum(1) + spectrum(2) + spectrum(3));
		// P1's sequence spans two lines, MKTAYIAK and QR.
		write(msinput, "prot.fasta", ">P1 one\nMKTAYIAK\nQR\n>P2 two\nGAVLIPFW\n");
		write(msinput, "input_parameters", "ppo=0.000015\n");
		// Sequence 0 (P1) gets two matches and sequence 1 (P2) gets two: one carries a 79.966
		// shift written as "0 2 4 79.966", and the last has E-value 5.
		write(new File(tmp.getRoot(), "msoutput"), "result.txt", match(0, 0, 0, 0.001f, "") + match(1, 1, 0, 0.002f, "")
			+ match(2, 2, 1, 0.01f, "0 2 4 79.966\n") + match(3, 3, 1, 5f, ""));
		ResultProcessor.main(new String[] {tmp.getRoot().getPath(), "prot.fasta", "1"});

		XPath xp = XPathFactory.newInstance().newXPath();
		InputSource index = new InputSource(new File(tmp.getRoot(), "xml/index.xml").getPath());
		// Of the four matches, only the one with E-value 5 exceeds the last argument, 1, and the
		// expected totals (3 PrSMs, 2 peptides, 2 sequences) leave it out.
		assertEquals("3 2 2", xp.evaluate("concat(//total-prsm, ' ', //total-peptide, ' ', //total-sequence)", index));
		InputSource peptides = new InputSource(new File(tmp.getRoot(), "xml/index-peptide.xml").getPath());
		assertEquals("2", xp.evaluate("/peptides/peptide[sequence-name='P1']/match-count", peptides));
		// prsm2 is the P2 match with the shift. It covers positions 1 to 6 of GAVLIPFW, so G is
		// shown before the alignment start and AVLIPF forms the aligned residues.
		InputSource prsm = new InputSource(new File(tmp.getRoot(), "xml/prsms/prsm2.xml").getPath());
		assertEquals("SUFFIX", xp.evaluate("/prsm/alignment-type", prsm));
		assertEquals("G", xp.evaluate("/prsm/align/align-start/residue/acid", prsm));
		assertEquals("AVLIPF", xp.evaluate("concat(/prsm/align/residue[1]/acid, /prsm/align/residue[2]/acid,"
			+ "/prsm/align/residue[3]/acid, /prsm/align/residue[4]/acid, /prsm/align/residue[5]/acid,"
			+ "/prsm/align/residue[6]/acid)", prsm));
		// Residue 3 is expected to carry both the start of the 79.966 shift and one shift-finish
		// marker.
		assertEquals("79.966", xp.evaluate("/prsm/align/residue[residue-id=3]/shift-start", prsm));
		assertEquals("1", xp.evaluate("count(/prsm/align/residue[residue-id=3]/shift-finish)", prsm));
		assertEquals("b", xp.evaluate("/prsm/align/residue[residue-id=2]/ion/type", prsm));
		assertEquals("2", xp.evaluate("/prsm/align/residue[residue-id=4]/ion[type='y']/charge", prsm));
		// Peak 1 is matched by the Y ion of the match pair, expected at ion position 2 and residue
		// 4.
		assertEquals("Y 2 4", xp.evaluate("concat(//peak[id=1]/matched-ion/ion-type, ' ',"
			+ "//peak[id=1]/matched-ion/ion-position, ' ', //peak[id=1]/matched-ion/residue-id)", prsm));
	}

	@Test
	public void propertiesEndAtTheMarkerLineAndAreEmptyAtTheEndOfInput() throws Exception {
		// The first call collects key=value lines up to the MASS marker line and includes that
		// line. The data read then stops at END IONS, and the blank line does not count, leaving
		// two data lines. The last call finds no MASS marker before input ends (the ID=4 line is
		// all that remains) and returns empty properties.
		BufferedReader input = new BufferedReader(new StringReader("BEGIN IONS\nID=3\nMASS=5.5\n1 2 3\n\n4  5 6\nEND IONS\nID=4\n"));
		Properties p = ReaderUtil.readPropertiesUntil(input, "MASS");
		assertEquals(3, ReaderUtil.getIntValue(p, "ID"));
		assertEquals(5.5f, ReaderUtil.getFloatValue(p, "MASS"), 0);
		assertEquals(2, ReaderUtil.readDataUntil(input, "END IONS").size());
		assertEquals(0, ReaderUtil.readPropertiesUntil(input, "MASS").size());
	}

	@Test
	public void fastaJoinsLinesAndLeavesOutUnknownLetters() throws Exception {
		// X and B are not in the residue list, so they are left out, and CA on the next line is
		// joined to MK. The name is the first word after '>'.
		File fasta = write(tmp.getRoot(), "a.fasta", ">S1 text\nMKX\nCA\n>S2\nBGG\n");
		FastaReader reader = new FastaReader(fasta, ResListFactory.getInstance("residue_extend_carbamidomethylation.xml"), false);
		ResMassSeq s1 = reader.getNextResMassSeq();
		assertEquals("S1 MKCA", s1.getName() + " " + s1.getAcidString());
		assertEquals("GG", reader.getNextResMassSeq().getAcidString());
		assertNull(reader.getNextResMassSeq());
	}

	@Test
	public void residueListComesFromAFileBeforeTheClasspath() throws Exception {
		// The classpath list holds 20 residues, with cysteine at 160.03065, the
		// carbamidomethylated mass.
		ResList fromClasspath = ResListFactory.getInstance("residue_extend_carbamidomethylation.xml");
		assertEquals(20, fromClasspath.getResidues().length);
		assertEquals(160.03065, fromClasspath.getResByAcid('C').getMass(), 1e-9);
		// A file path given instead of a resource name loads just the one residue defined in that
		// file.
		File file = write(tmp.getRoot(), "res.xml", "<residue_list><residue acid=\"C\" mass=\"103.00919\"/></residue_list>");
		ResList fromFile = ResListFactory.getInstance(file.getPath());
		assertEquals(1, fromFile.getResidues().length);
		assertEquals(103.00919, fromFile.getResByAcid('C').getMass(), 1e-9);
	}
}
