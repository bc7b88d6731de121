/*
 * Tests the alignment stage on spectra built from a known protein. A helper turns a stretch of it
 * into ideal b and y ion masses, optionally with one mass shift. The tests check that the
 * zero-shift fast and slow filters, the shift filters, the E-value computation and the file-based
 * identification recover the stretch, its shift and fitting scores. Each test makes its own
 * AlignMng, so a setting changed in one test, such as nShift, does not reach another.
 */
package edu.ucsd.msalign.spec.align7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.ucsd.msalign.res.Res;
import edu.ucsd.msalign.res.ResConstant;
import edu.ucsd.msalign.res.ResList;
import edu.ucsd.msalign.res.ResListFactory;
import edu.ucsd.msalign.seq.ResMassSeq;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrum;
import edu.ucsd.msalign.spec.align7.preprocess.AlignSpectrumFactory;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastCompFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastInternalFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastMatch;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastPrefFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmFastSuffFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmSlowFilter;
import edu.ucsd.msalign.spec.align7.zeroptm.ZeroPtmSlowMatch;
import edu.ucsd.msalign.spec.peak.DeconvPeak;
import edu.ucsd.msalign.spec.sp.Ms;
import edu.ucsd.msalign.spec.sp.MsHeader;

import edu.ucsd.msalign.spec.align7.nonzeroptm.PtmFastFilter;
import edu.ucsd.msalign.spec.align7.nonzeroptm.PtmFastFilter2;
import edu.ucsd.msalign.spec.align7.nonzeroptm.PtmSlowMatch;
import edu.ucsd.msalign.spec.id.IdCompEValue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlignTest {
	/**
	 * Temporary files for the FASTA and spectrum inputs of the identification test, deleted after
	 * each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static final String PROTEIN = "MKTAYIAKQRQISFVKSHFSRQLEERLGLIEVQAPILSRVGDGTQDNLSGAEK";
	/** a stretch of PROTEIN for each alignment type: complete, prefix, suffix, internal */
	static final int[][] STRETCHES = {{0, PROTEIN.length()}, {0, 30}, {12, PROTEIN.length()}, {12, 30}};

	static ResMassSeq seq(String acids) throws Exception {
		ResList resList = ResListFactory.getInstance("residue_extend_carbamidomethylation.xml");
		Res[] residues = new Res[acids.length()];
		for (int i = 0; i < residues.length; i++) {
			residues[i] = resList.getResByAcid(acids.charAt(i));
		}
		return new ResMassSeq(acids, residues);
	}

	/**
	 * The b and y ions of the stretch [start, end) of acids; shift is added to the residue at
	 * shiftPos and to the precursor.
	 */
	static Ms<DeconvPeak> spectrum(String acids, int start, int end, int shiftPos, double shift) throws Exception {
		double[] masses = seq(acids).getPrefixMasses();
		// Neutral residue mass of the stretch plus the shift, e.g. prefix masses 0, 57, 114 with
		// stretch 0-2 and no shift give 114.
		double total = masses[end] - masses[start] + shift;
		List<DeconvPeak> peaks = new ArrayList<DeconvPeak>();
		// One cleavage per inner position k, so 2 × (end − start − 1) peaks; the b mass gains the
		// shift only past shiftPos, and y = total − b + water, so each b and y pair sums to total
		// plus water.
		for (int k = start + 1; k < end; k++) {
			double b = masses[k] - masses[start] + (k > shiftPos ? shift : 0);
			peaks.add(new DeconvPeak(peaks.size(), b, 100, 1));
			peaks.add(new DeconvPeak(peaks.size(), total - b + ResConstant.getWaterMass(), 100, 1));
		}
		MsHeader header = new MsHeader(1);
		// Charge 1, so the m/z is total + water + proton, and getPrecMonoMass gives back total +
		// water.
		header.setPrecMonoMz(total + ResConstant.getWaterMass() + ResConstant.getProtonMass());
		Ms<DeconvPeak> ms = new Ms<DeconvPeak>(peaks.toArray(new DeconvPeak[0]), header);
		// Peaks were added in b and y pairs; sorting puts them in ascending mass.
		ms.sortOnPos();
		return ms;
	}

	@Test
	public void eachZeroShiftTypeFindsItsStretch() throws Exception {
		AlignMng mng = new AlignMng();
		ResMassSeq[] seqs = {seq(PROTEIN)};
		int n = PROTEIN.length();
		int[][] stretches = STRETCHES;
		for (int t = 0; t < 4; t++) {
			// shiftPos n with shift 0: an unshifted spectrum of the t-th stretch.
			AlignSpectrum[][] sp = AlignSpectrumFactory.getSpectrum(spectrum(PROTEIN, stretches[t][0], stretches[t][1], n, 0), mng);
			// t picks the filter of the stretch's type in STRETCHES order: complete, prefix,
			// suffix, internal.
			ZeroPtmFastMatch[] fast = t == 0 ? new ZeroPtmFastCompFilter(sp, seqs, mng).getBestMatch()
				: t == 1 ? new ZeroPtmFastPrefFilter(sp, seqs, mng).getBestMatch()
				: t == 2 ? new ZeroPtmFastSuffFilter(sp, seqs, mng).getBestMatch()
				: new ZeroPtmFastInternalFilter(sp, seqs, mng).getBestMatch();
			// [0] throws ArrayIndexOutOfBoundsException if the slow filter kept nothing.
			ZeroPtmSlowMatch best = new ZeroPtmSlowFilter(sp, seqs, fast, mng).getBestMatch()[0];
			assertEquals("type " + t, stretches[t][0] + "-" + stretches[t][1], best.getStart() + "-" + best.getEnd());
			// each cleavage gives its PRM twice, from the b and from the y ion
			assertTrue("type " + t, best.getScore() >= 2 * (stretches[t][1] - stretches[t][0] - 1));
		}
		// A spectrum of residues 0-20 searched with the complete filter: the test expects the slow
		// filter to find no fast match within tolerance of any variant, leaving an empty result.
		AlignSpectrum[][] other = AlignSpectrumFactory.getSpectrum(spectrum(PROTEIN, 0, 20, n, 0), mng);
		assertEquals(0, new ZeroPtmSlowFilter(other, seqs, new ZeroPtmFastCompFilter(other, seqs, mng).getBestMatch(), mng)
			.getBestMatch().length);
	}

	@Test
	public void uniqueScoreCountsAPeakMatchedAsBothBAndYOnce() throws Exception {
		// Four glycines: masses[k] is the prefix mass of k residues, so masses[4] is the whole
		// stretch.
		double[] masses = seq("GGGG").getPrefixMasses();
		// Built by hand with tolerance 0.01: the PRMs are 0, the three inner prefix masses and the
		// total, and in the int array the inner PRMs 1 and 2 share the value 7.
		AlignSpectrum sp = new AlignSpectrum(masses[4], new double[] {0, masses[1], masses[2], masses[3], masses[4]},
			new int[] {-1, 7, 7, 8, -1}, 0.01);
		ZeroPtmFastMatch fast = new ZeroPtmFastMatch(0, seq("GGGG"), 0, 4, 3);
		ZeroPtmSlowMatch match = new ZeroPtmSlowFilter(new AlignSpectrum[][] {{sp}}, new ResMassSeq[] {seq("GGGG")},
			new ZeroPtmFastMatch[] {fast}, new AlignMng()).getBestMatch()[0];
		// align skips the first and last PRM; each of the three inner PRMs equals a prefix mass
		// exactly, so the score is 3.
		assertEquals(3, match.getScore());
		// Scoring alone leaves the pairs empty; geneResult fills them for AlignResult.
		match.geneResult();
		// Of the three matched PRMs, two share the value 7, so the unique score is 2.
		assertEquals(2, new AlignResult(0, match, 0, new AlignMng()).getUniqueScr(), 0);
	}

	@Test
	public void eValueFallsWithTheThresholdAndGrowsWithTheCandidates() throws Exception {
		AlignMng mng = new AlignMng();
		ResMassSeq protein = seq(PROTEIN);
		// shiftPos 99 lies beyond the 53 residues and the shift is 0, so the spectrum is
		// unshifted; only its first variant is used.
		AlignSpectrum[] sp = {AlignSpectrumFactory.getSpectrum(spectrum(PROTEIN, 0, PROTEIN.length(), 99, 0), mng)[0][0]};
		// The same protein listed twice doubles the candidates; the residues are those of the
		// twenty standard letters.
		AlignEValue one = new AlignEValue(mng, new ResMassSeq[] {protein}, seq("GASPVTCLINDQKEMHFRYW").getResidues());
		AlignEValue two = new AlignEValue(mng, new ResMassSeq[] {protein, protein}, seq("GASPVTCLINDQKEMHFRYW").getResidues());
		double e5 = one.compEValue(sp, new int[] {0}, new int[] {0}, new int[] {5})[0].getEValue();
		double e20 = one.compEValue(sp, new int[] {0}, new int[] {0}, new int[] {20})[0].getEValue();
		// A higher threshold must give a smaller, positive E-value, and at 5 the E-value stays at
		// most 1.
		assertTrue(e5 + " > " + e20, e20 < e5 && e20 > 0 && e5 <= 1);
		// Doubling the candidates must double the E-value, to a relative tolerance of 1e-12.
		assertEquals(2 * e20, two.compEValue(sp, new int[] {0}, new int[] {0}, new int[] {20})[0].getEValue(), 1e-12 * e20);
		EValue shifted = one.compEValue(sp, new int[] {3}, new int[] {1}, new int[] {20})[0];
		// With first arguments 3 and 1, the p-value is expected to be the unshifted one times the
		// PRM count, capped at 1.
		assertEquals(Math.min(1, one.compEValue(sp, new int[] {0}, new int[] {0}, new int[] {20})[0].getPValue()
			* sp[0].getPrms().length), shifted.getPValue(), 1e-15);
		int n = PROTEIN.length();
		// Its E-value is expected to be the p-value times n(n+1)/2, the count of pairs 0 ≤ i < j ≤
		// n; for n = 53 that is 1431.
		assertEquals(shifted.getPValue() * n * (n + 1) / 2, shifted.getEValue(), 1e-9 * shifted.getEValue());
	}

	private static String msalign(int id, Ms<DeconvPeak> ms) {
		// Writes the msalign text IdCompEValue reads: ID, SCANS = 100 + id, charge 1, the neutral
		// precursor mass, then one "mass 100 1" line per peak.
		StringBuilder text = new StringBuilder("BEGIN IONS\nID=" + id + "\nSCANS=" + (100 + id)
			+ "\nPRECURSOR_CHARGE=1\nPRECURSOR_MASS=" + ms.getHeader().getPrecMonoMass() + "\n");
		for (double mass : ms.getPositions()) {
			text.append(mass + " 100 1\n");
		}
		return text.append("END IONS\n").toString();
	}

	@Test
	public void idCompEValueScoresAShiftedSpectrumInTheOneShiftCompleteSlot() throws Exception {
		String other = "MGSSHHHHHHSSGLVPRGSHMASMTGGQQMGRGSEFELRRQACGRTRAPPPPPLRSGC";
		// Two proteins: A, whose spectra are written below, and an unrelated protein B.
		File fasta = tmp.newFile("prot.fasta"), spectra = tmp.newFile("sp.msalign");
		Files.write(fasta.toPath(), (">sp|A first\n" + PROTEIN + "\n>sp|B other\n" + other + "\n").getBytes("UTF-8"));
		Files.write(spectra.toPath(), (msalign(0, spectrum(PROTEIN, 0, PROTEIN.length(), 0, 0))
			+ msalign(1, spectrum(PROTEIN, 0, PROTEIN.length(), 20, 79.96633))).getBytes("UTF-8"));
		IdCompEValue comp = new IdCompEValue(fasta.getPath(), spectra.getPath(), 15);
		// Scores scan 101, the shifted spectrum, against protein A.
		comp.compEValue(101, "sp|A");
		// As the test title says, slot (1, 0) is the one-shift complete alignment; with a shift
		// present, slot (0, 0) scores 0.
		assertEquals(0, comp.getScore(0, 0), 0);
		double best = comp.getScore(1, 0);
		// No slot for shift counts 0-2 and the four types may beat the one-shift complete score.
		for (int s = 0; s <= 2; s++) {
			for (int t = 0; t < 4; t++) {
				assertTrue(comp.getScore(s, t) <= best);
			}
		}
		double eValue = comp.getEValue(1, 0);
		// The one-shift complete E-value must be tiny and below the one in slot (1, 3).
		assertTrue(eValue > 0 && eValue < 1e-10 && eValue < comp.getEValue(1, 3));
		// The unshifted spectrum of A against B must give an E-value of 0 or above 1e-3, with a
		// zero-shift complete score under 5.
		comp.compEValue(100, "sp|B");
		assertTrue(comp.getEValue(1, 0) == 0 || comp.getEValue(1, 0) > 1e-3);
		assertTrue(comp.getScore(0, 0) < 5);
		// Scan 7 is in no spectrum of the file, and an IndexOutOfBoundsException is expected.
		try {
			comp.compEValue(7, "sp|A");
			assertTrue("an unknown scan fails", false);
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void eachTypeStartsAndEndsByItsRuleAndPlacesTheShiftAtItsResidue() throws Exception {
		AlignMng mng = new AlignMng();
		ResMassSeq[] seqs = {seq(PROTEIN)};
		int[][] stretches = STRETCHES;
		for (int t = 0; t < 4; t++) {
			AlignSpectrum[] sp = {AlignSpectrumFactory.getSpectrum(
				spectrum(PROTEIN, stretches[t][0], stretches[t][1], 20, 79.96633), mng)[0][0]};
			// The top PtmFastFilter candidate becomes a slow match, whose result is generated for
			// type t with one shift.
			PtmSlowMatch match = new PtmSlowMatch(new PtmFastFilter(seqs, mng).getBestMatch(sp).get(0), mng);
			match.geneResult(t, 1);
			assertEquals("type " + t, stretches[t][0] + "-" + stretches[t][1], match.getStart() + "-" + match.getEnd());
			assertEquals(1, match.getShifts().size());
			double[] shift = match.getShifts().get(0);
			// The first two shift entries are expected to be positions 20 and 21, and the third
			// the shift mass within 1e-3.
			assertEquals("[20.0, 21.0]", Arrays.toString(Arrays.copyOf(shift, 2)));
			assertEquals(79.96633, shift[2], 1e-3);
			// One point per cleavage, end − start − 1, e.g. 52 for the complete stretch 0-53; the
			// zero-shift score must be 0.
			assertEquals(stretches[t][1] - stretches[t][0] - 1, match.getScr(t, 1));
			assertEquals(0, match.getScr(t, 0));
		}
	}

	@Test
	public void fastFilter2ScoresTheBestDiagonalsTogether() throws Exception {
		AlignMng mng = new AlignMng();
		ResMassSeq[] seqs = {seq(PROTEIN)};
		AlignSpectrum[] sp = {AlignSpectrumFactory.getSpectrum(spectrum(PROTEIN, 0, PROTEIN.length(), 20, 79.96633), mng)[0][0]};
		int one = new PtmFastFilter(seqs, mng).getBestMatch(sp).get(0).getScore();
		// On the shifted spectrum the second fast filter must score at least 40 above the first.
		assertTrue(new PtmFastFilter2(seqs, mng).getBestMatch(sp).get(0).getScore() >= one + 40);
		// With nShift 0 the two filters must give the same score.
		mng.nShift = 0;
		assertEquals(one, new PtmFastFilter2(seqs, mng).getBestMatch(sp).get(0).getScore());
	}
}
