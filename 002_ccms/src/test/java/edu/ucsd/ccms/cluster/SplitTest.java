/*
 * Tests the tools that split input folders into job list files. Zero-filled files of chosen sizes
 * are created in temporary folders, SplitDat or SplitSpec is run, and the list files written into
 * the job folder are checked line by line.
 */
package edu.ucsd.ccms.cluster;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SplitTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static void write(File file, int size) throws Exception {
		Files.write(file.toPath(), new byte[size]);
	}

	static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void splitDatListsNumberedDatFilesInNumberOrder() throws Exception {
		File dat = tmp.newFolder("dat"), job = tmp.newFolder("job");
		write(new File(dat, "run_7.dat"), 30);
		write(new File(dat, "run_100.dat"), 10);
		// The numbered .dat files are created out of order. run_x.dat has no number and
		// run_3.dat.bak does not end in .dat.
		write(new File(dat, "run_2.dat"), 20);
		write(new File(dat, "run_101.dat"), 1);
		write(new File(dat, "run_x.dat"), 1);
		write(new File(dat, "run_3.dat.bak"), 1);
		SplitDat.main(new String[] {dat.getPath(), "set", job.getPath()});
		// A single list file, index 00, is produced for this set name.
		assertEquals(Arrays.asList("set_00_dat_list.txt"), Arrays.asList(job.list()));
		// Files are ordered by number, so run_100 follows run_7, unlike string order.
		assertEquals(Arrays.asList(dat + "/run_2.dat", dat + "/run_7.dat", dat + "/run_100.dat"),
			lines(new File(job, "set_00_dat_list.txt")));
	}

	@Test
	public void splitSpecWritesStartIndexThenEveryFile() throws Exception {
		File spec = tmp.newFolder("spec"), job = tmp.newFolder("job");
		write(new File(spec, "a.mgf"), 100);
		write(new File(spec, "b.mgf"), 5);
		SplitSpec.main(new String[] {spec.getPath(), "set", job.getPath()});
		// The list starts with the start index "0", followed by the two spectrum files.
		List<String> list = lines(new File(job, "set_00_list.txt"));
		assertEquals(3, list.size());
		assertEquals("0", list.get(0));
		assertEquals(1, job.list().length);
	}
}
