/*
 * Tests the isotope-envelope refinement tools end to end. The envelope helper renders observed
 * envelopes as text, and write stores them in a temporary folder. The run helper executes a tool's
 * main with standard output captured and keeps only its last printed line, which the tests compare
 * with the expected counts; the rewritten ".new" file is read back with ReadMatchEnv. A last test
 * checks that a sub-envelope is padded with zero-intensity peaks.
 */
package edu.ucsd.msalign.spec.msdeconv.deconv.env;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.ucsd.msalign.res.ResConstant;
import edu.ucsd.msalign.spec.msdeconv.deconv.DeconvMng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatchEnvRefineTestTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** An observed envelope of that mass; tooHigh labels its reference one isotope too high. */
	private static String envelope(double mass, int chrg, boolean tooHigh) {
		// The theoretical distribution for this base mass, placed at mass / chrg + 1 for charge
		// chrg, gives the peak m/z values and relative intensities that the text reuses.
		Env env = DeconvMng.distr_env_fact.getEnvByBaseMass(mass).distrToTheo(mass / chrg + 1, chrg);
		// For a mislabeled envelope, both the mono mass (by one isotope mass) and the reference
		// index (by one) are raised, while the peaks stay where the true mass puts them.
		double shift = tooHigh ? ResConstant.getIsotopeMass() : 0;
		StringBuilder text = new StringBuilder("BEGIN ENVELOPE\nMONO_MASS=" + (mass + shift) + "\nCHARGE=" + chrg
			+ "\nREF_IDX=" + (env.refIdx + (tooHigh ? 1 : 0)) + "\n");
		for (int i = 0; i < env.getMzList().length; i++) {
			// Alternate peaks are scaled by 95 and 105, so the observed intensities differ from
			// the theoretical shape by about 5% either way: peak 0 gets 95 times its relative
			// intensity and peak 1 gets 105 times.
			double inte = env.getInteList()[i] * (i % 2 == 0 ? 95 : 105);
			// Each peak line holds four columns, with the m/z and intensity pair written twice.
			text.append(env.getMzList()[i] + " " + inte + " " + env.getMzList()[i] + " " + inte + "\n");
		}
		return text.append("END ENVELOPE\n").toString();
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Swaps System.out for a buffer and restores it in finally, even when main throws. Trimming
	 * the whole buffer first drops trailing blank lines, so the returned line is the last one with
	 * text.
	 */
	private static String run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().trim().split("\n");
		return lines[lines.length - 1].trim();
	}

	@Test
	public void refineTestMovesTooHighEnvelopesDownOneIsotopeAndWritesThem() throws Exception {
		// Three envelopes, of which only the 2000 Da one is labeled one isotope too high.
		File envs = write("envs", envelope(1900, 2, false) + envelope(2000, 2, true) + envelope(2100, 3, false));
		assertEquals("1.0 1.0 1 2", run(() -> MatchEnvRefineTest.main(new String[] {envs.getPath()})));
		// The tool writes its result next to the input with ".new" appended, and every mass there
		// is expected back at its true value.
		ReadMatchEnv written = new ReadMatchEnv(envs.getPath() + ".new");
		assertArrayEquals(new double[] {1900, 2000, 2100}, written.getMonoMass(), 1e-9);
		assertArrayEquals(new int[] {2, 2, 3}, written.getChrg());
		// Index 1 is the mislabeled envelope. Its peaks and reference index must carry over
		// unchanged, so only the mono mass label moves.
		RealEnv read = new ReadMatchEnv(envs.getPath()).getMatchEnv()[1].getRealEnv();
		assertArrayEquals(read.getInteList(), written.getMatchEnv()[1].getRealEnv().getInteList(), 0);
		assertEquals(read.getRefIdx(), written.getMatchEnv()[1].getRealEnv().getRefIdx());
	}

	@Test
	public void refineTrainCountsBothFiles() throws Exception {
		File envs1 = write("envs1", envelope(1900, 2, false) + envelope(2000, 2, true));
		File envs2 = write("envs2", envelope(2000, 2, true));
		// The mislabeled envelope occurs once in each file, and the single printed line covers
		// both files.
		assertEquals("1.0 1.0 1 1 1 0 2", run(() -> MatchEnvRefineTrain.main(new String[] {envs1.getPath(), envs2.getPath()})));
	}

	@Test
	public void subEnvelopeIsPaddedWithZeroIntensityPeaks() {
		// Three peaks with reference index 1 at charge 2, expanded with getSubEnv(2, 3), come back
		// as five peaks: one zero-intensity peak is added on each side.
		Env env = new Env(new double[] {500, 500.5, 501}, new double[] {0.5, 1, 0.4}, 1, 2).getSubEnv(2, 3);
		assertArrayEquals(new double[] {0, 0.5, 1, 0.4, 0}, env.getInteList(), 0);
		// Padded peaks are spaced one isotope mass divided by the charge apart, centered on the
		// reference peak at 500.5.
		double step = ResConstant.getIsotopeMass() / 2;
		assertArrayEquals(new double[] {500.5 - 2 * step, 500.5 - step, 500.5, 500.5 + step, 500.5 + 2 * step},
			env.getMzList(), 1e-9);
		// A negative first argument is accepted, and the first returned peak is still a
		// zero-intensity pad.
		assertTrue(new Env(new double[] {500}, new double[] {1}, 0, 2).getSubEnv(-1, 2).getInteList()[0] == 0);
	}
}
