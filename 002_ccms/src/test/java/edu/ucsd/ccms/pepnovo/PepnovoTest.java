/*
 * Runs the ConfigBuilder and Merger command-line entry points end to end on files made in a
 * temporary folder, then checks the files they write. Each test builds its inputs, calls main with
 * flag-value pairs, and reads the outputs back line by line.
 */
package edu.ucsd.ccms.pepnovo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PepnovoTest {
	/**
	 * TemporaryFolder gives each test a fresh root, so the fixed names params.xml, spec and conf
	 * never collide across tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configsListSpectraThenCommandsThenOutput() throws Exception {
		File params = tmp.newFile("params.xml"), spec = tmp.newFolder("spec");
		Files.write(params.toPath(), ("<parameters><parameter name=\"ptm.mods\">2</parameter>"
			+ "<parameter name=\"ptm.custom_PTM\">+16,M,fix_nterm</parameter>"
			+ "<parameter name=\"pepnovo.pepsolmode\">tags</parameter>"
			+ "<parameter name=\"pepnovo.tag_length\">4</parameter></parameters>").getBytes("UTF-8"));
		new File(spec, "a.mgf").createNewFile();
		new File(spec, "1.dta").createNewFile();
		new File(spec, "2.dta").createNewFile();
		File conf = new File(tmp.getRoot(), "conf");
		ConfigBuilder.main(new String[] {"-param", params.getPath(), "-spec", spec.getPath(),
			"-model", "models", "-out", "out", "-conf", conf.getPath()});
		// Three spectra files yield two configs: 1.cfg lists the mgf alone and 2.cfg lists both
		// dta files.
		assertEquals(2, conf.list().length);
		List<String> first = Files.readAllLines(new File(conf, "1.cfg").toPath());
		// Expected translation: fix_nterm becomes nterminal and pepsolmode tags becomes tags,1;
		// the output line comes last and is named after the config number.
		assertEquals(Arrays.asList("spectra," + spec + "/a.mgf", "mods,2", "mod,+16,M,nterminal", "tags,1",
			"tagLength,4", "modelDir,models", "output,out/1.out"), first);
		List<String> second = Files.readAllLines(new File(conf, "2.cfg").toPath());
		assertEquals(2, second.stream().filter(l -> l.endsWith(".dta")).count());
		assertEquals("output,out/2.out", second.get(second.size() - 1));
	}

	@Test(expected = UncheckedIOException.class)
	public void configThatCannotBeWrittenFailsTheRun() throws Exception {
		File params = tmp.newFile("params.xml"), spec = tmp.newFolder("spec");
		Files.write(params.toPath(), "<parameters/>".getBytes("UTF-8"));
		new File(spec, "a.mgf").createNewFile();
		// conf is created as a regular file, so no config can be written under it and main must
		// throw.
		ConfigBuilder.main(new String[] {"-param", params.getPath(), "-spec", spec.getPath(),
			"-model", "models", "-out", "out", "-conf", tmp.newFile("conf").getPath()});
	}

	@Test
	public void mergerMergesResultsAndLogs() throws Exception {
		File res = tmp.newFolder("res"), log = tmp.newFolder("log");
		Files.write(new File(res, "1.out").toPath(), "r1\n\n".getBytes("UTF-8"));
		Files.write(new File(log, "1.log").toPath(), "l1\n".getBytes("UTF-8"));
		File merged = new File(tmp.getRoot(), "m"), mlog = new File(tmp.getRoot(), "ml");
		Merger.main(new String[] {"-pepnovo", res.getPath(), "-log", log.getPath(),
			"-merged", merged.getPath(), "-mlog", mlog.getPath()});
		// The content "r1\n\n" reads back as r1 plus an empty line, so the merge must keep the
		// trailing blank line.
		assertEquals(Arrays.asList("r1", ""), Files.readAllLines(merged.toPath()));
		assertEquals(Arrays.asList("l1"), Files.readAllLines(mlog.toPath()));
	}
}
