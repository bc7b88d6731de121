/*
 * Tests shared command-line helpers. Lister writes a folder's entries to a file, and CommonMerger
 * joins text files with or without a header and with trimming. CommandBuilder reads an XML
 * parameter file and appends formatted commands only when each parameter rule holds. Files are
 * written in a temporary folder, and outputs are read back with carriage returns removed.
 */
package edu.ucsd.ccms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.ucsd.saint.commons.xml.XmlUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private String read(File f) throws Exception {
		// Removing carriage returns lets the expected strings use bare newlines whatever line
		// ending the tools write.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("\r", "");
	}

	@Test
	public void listerListsDirectEntries() throws Exception {
		File dir = tmp.newFolder("in");
		new File(dir, "a.mgf").createNewFile();
		new File(dir, "sub").mkdir();
		File out = new File(tmp.getRoot(), "list.txt");
		// Both the file and the subdirectory are listed with full paths. The lines are sorted
		// because listing order is not fixed.
		Lister.main(new String[] {"-i", dir.getPath(), "-o", out.getPath()});
		String[] lines = read(out).split("\n");
		Arrays.sort(lines);
		assertEquals(Arrays.asList(dir + "/a.mgf", dir + "/sub"), Arrays.asList(lines));
	}

	@Test
	public void mergeWithHeaderKeepsFirstHeaderAndDropsBlankLines() throws Exception {
		// The second file's first line, H2, is treated as a header and dropped, " x " is trimmed,
		// and the blank line disappears.
		File a = file("a", "H\n x \n\n"), b = file("b", "H2\ny\n"), out = new File(tmp.getRoot(), "m");
		assertTrue(CommonMerger.mergeWithHeader(new File[] {a, b}, out));
		assertEquals("H\nx\ny\n", read(out));
		// With no input files the merge reports false and creates no output file.
		assertFalse(CommonMerger.mergeWithHeader(new File[0], new File(tmp.getRoot(), "none")));
		assertFalse(new File(tmp.getRoot(), "none").exists());
	}

	@Test
	public void mergeTrimsLinesAndDropsBlankOnesOnlyWhenAsked() throws Exception {
		File a = file("a", " x \n\ny\n"), out = new File(tmp.getRoot(), "m");
		// merge trims lines but keeps the blank one, while mergeAndTrim also drops it. The second
		// call replaces the output rather than appending to it.
		CommonMerger.merge(new File[] {a}, out);
		assertEquals("x\n\ny\n", read(out));
		CommonMerger.mergeAndTrim(new File[] {a}, out);
		assertEquals("x\ny\n", read(out));
	}

	@Test
	public void commandBuilderWritesOnlyWhenItsRuleHolds() throws Exception {
		File params = file("p.xml", "<parameters><parameter name=\"a\">1</parameter>"
			+ "<parameter name=\"b\">on</parameter></parameters>");
		CommandBuilder cb = new CommandBuilder();
		cb.readParameters(XmlUtils.parseXML(params.getPath()));
		// "%s" is replaced by the parameter's value. The "z" command is skipped because no such
		// parameter exists.
		cb.writeIfParamExists("a,%s", "a");
		cb.writeIfParamExists("z,%s", "z");
		assertTrue(cb.writeIfParamEquals("b,%s", "b", "on"));
		assertFalse(cb.writeIfParamEquals("b-off", "b", "off"));
		// A null expected value matches only an absent parameter, so "b" fails here and "z"
		// succeeds below. The return value reports whether the command was written.
		assertFalse(cb.writeIfParamEquals("b-absent", "b", null));
		assertTrue(cb.writeIfParamEquals("z-absent", "z", null));
		cb.writeParamWithDefault("a=%s", "a", "9");
		// The default 9 is used because "z" is missing.
		cb.writeParamWithDefault("z=%s", "z", "9");
		assertEquals(Arrays.asList("a,1", "b,on", "z-absent", "a=1", "z=9"), cb.getCommands());
	}
}
