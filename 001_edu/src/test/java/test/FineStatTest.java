/*
 * Runs FineStat.main with the argument "60", capturing standard output and checking its "best_num"
 * text and final count line. The count method is also checked directly at two limits.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FineStatTest {
	@Test
	public void mainPrintsTheCountOfReachableBins() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			FineStat.main(new String[] {"60"});
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed.contains("best_num"));
		assertTrue(printed.trim().endsWith("Count 2"));
	}

	@Test
	public void countStopsAtMinimalSumsOfZ() {
		assertEquals(3, FineStat.count(4, new int[] {1}, new int[] {57}, 150));
		// Raising the last argument from 150 to 200 adds one to the count.
		assertEquals(4, FineStat.count(4, new int[] {1}, new int[] {57}, 200));
	}
}
