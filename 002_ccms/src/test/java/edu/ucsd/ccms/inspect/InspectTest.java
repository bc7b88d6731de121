/*
 * Tests ConfigBuilder, which turns an XML parameter file plus spectrum and sequence folders into
 * numbered .cfg files under a config folder, one split per mode. The first two lines of each
 * config name the spectra and the database, and the lines after them carry translated parameters.
 * Further tests check grouping of .dta files, failure when the config folder cannot be written,
 * argument validation and the Merger that joins result files.
 */
package edu.ucsd.ccms.inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InspectTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File params() throws Exception {
		File f = new File(tmp.getRoot(), "params.xml");
		// Per the expected lines, the custom PTMs typed "other" or given no type are not written.
		// opt_nterm becomes nterminal, and the cysteine option c58 becomes a fixed +58 on C.
		Files.write(f.toPath(), ("<parameters><parameter name=\"tolerance.PM_tolerance\">2.5</parameter>"
			+ "<parameter name=\"cysteine_protease.cysteine\">c58</parameter>"
			+ "<parameter name=\"ptm.OXIDATION\">on</parameter>"
			+ "<parameter name=\"ptm.custom_PTM\">+14,K,opt</parameter>"
			+ "<parameter name=\"ptm.custom_PTM\">+42,*,opt_nterm</parameter>"
			+ "<parameter name=\"ptm.custom_PTM\">+1,X,other</parameter>"
			+ "<parameter name=\"ptm.custom_PTM\">+1,X</parameter></parameters>").getBytes("UTF-8"));
		return f;
	}

	private String[] folders(int dtaCount) throws Exception {
		File spec = tmp.newFolder("spec"), seq = tmp.newFolder("seq");
		// c.txt is not a spectrum file, and b.MZXML checks that the extension match ignores case.
		new File(spec, "a.mgf").createNewFile();
		new File(spec, "b.MZXML").createNewFile();
		new File(spec, "c.txt").createNewFile();
		for (int i = 0; i < dtaCount; i++) new File(spec, i + ".dta").createNewFile();
		new File(seq, "a.trie").createNewFile();
		new File(seq, "b.ms2db").createNewFile();
		return new String[] {spec.getPath(), seq.getPath()};
	}

	private File[] run(String mode, String[] folders) throws Exception {
		File conf = new File(tmp.getRoot(), "conf-" + mode);
		ConfigBuilder.main(new String[] {"-param", params().getPath(), "-conf", conf.getPath(),
			"-spec", folders[0], "-seq", folders[1], "-mode", mode});
		return conf.listFiles();
	}

	@Test
	public void eachModePartitionsSpectraAndSequences() throws Exception {
		String[] folders = folders(0);
		// By spectrum gives one config per spectrum file (2), by sequence gives one per database
		// (2), and by product gives every pairing, 2 × 2 = 4.
		assertEquals(2, run("BY_SPECTRUM", folders).length);
		assertEquals(2, run("BY_SEQUENCE", folders).length);
		File[] configs = run("BY_PRODUCT", folders);
		assertEquals(4, configs.length);
		// Configs are read by name, since listFiles has no fixed order.
		List<String> lines = Files.readAllLines(new File(configs[0].getParentFile(), "1.cfg").toPath());
		assertEquals(1, lines.stream().filter(l -> l.startsWith("spectra,./")).count());
		assertEquals(1, lines.stream().filter(l -> l.startsWith("db,./")).count());
		// Lines after the spectra and db lines: tolerance, the cysteine fix, a mods count of 1,
		// the two accepted custom PTMs, and oxidation as +15.994915 on M.
		assertEquals(lines.subList(2, lines.size()).toString(), "[PMTolerance,2.5, mod,+58,C,fix, mods,1, "
			+ "mod,+14,K,opt, mod,+42,*,nterminal, mod,+15.994915,M,opt]");
	}

	@Test
	public void dtaFilesAreGroupedByThreeThousandAfterOtherFiles() throws Exception {
		// 3001 .dta files plus the two other spectrum files give 4 configs. The other files get
		// one config each, one config gets 3000 .dta files, and config 4 gets the remaining one.
		File[] configs = run("BY_SPECTRUM", folders(3001));
		assertEquals(4, configs.length);
		int[] dtaCounts = new int[configs.length];
		for (int i = 0; i < configs.length; i++) {
			File config = new File(configs[0].getParentFile(), (i + 1) + ".cfg");
			for (String l : Files.readAllLines(config.toPath())) if (l.endsWith(".dta")) dtaCounts[i]++;
		}
		assertEquals(1, dtaCounts[3]);
		Arrays.sort(dtaCounts);
		assertEquals("[0, 0, 1, 3000]", Arrays.toString(dtaCounts));
	}

	@Test(expected = UncheckedIOException.class)
	public void configThatCannotBeWrittenFailsTheRun() throws Exception {
		String[] folders = folders(0);
		// The config path is an existing regular file, so the configs cannot be written and the
		// run is expected to throw. No -mode argument is given here.
		ConfigBuilder.main(new String[] {"-param", params().getPath(), "-conf", tmp.newFile("conf").getPath(),
			"-spec", folders[0], "-seq", folders[1]});
	}

	@Test
	public void argumentsAreInvalidWithoutParamFile() {
		// The parameter file does not exist, so validation fails.
		assertFalse(new ConfigBuilder("missing.xml", new String[] {"s"}, new String[] {"q"}, "c", "BY_SPECTRUM")
			.validateArguments());
	}

	@Test
	public void mergerKeepsOneHeader() throws Exception {
		File dir = tmp.newFolder("res"), out = new File(tmp.getRoot(), "merged.txt");
		Files.write(new File(dir, "1.txt").toPath(), "#H\nr1\n".getBytes("UTF-8"));
		Files.write(new File(dir, "2.txt").toPath(), "#H\nr2\n".getBytes("UTF-8"));
		Merger.main(new String[] {"-inspect", dir.getPath(), "-merged", out.getPath()});
		List<String> lines = Files.readAllLines(out.toPath());
		// The "#H" header line is kept once, followed by the two data rows.
		assertEquals(3, lines.size());
		assertEquals("#H", lines.get(0));
	}
}
