package edu.ucsd.msalign.spec.msdeconv.deconv.env;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

/**
 * Writes a match-envelope file in the form ReadMatchEnv reads. MONO_MASS is the mass given plus
 * the real envelope's mono mass shift.
 */
public class WriteMatchEnvEnv {
	public static void writeEnv(String fileName, MatchEnv[] envs, double[] monoMass, int[] chrg) {
		try (PrintWriter output = new PrintWriter(fileName)) {
			for (int i = 0; i < envs.length; i++) {
				RealEnv real = envs[i].getRealEnv();
				Env theo = envs[i].getTheoEnv();
				output.println("BEGIN ENVELOPE");
				output.println("MONO_MASS=" + (monoMass[i] + real.getMonoMassShift()));
				output.println("CHARGE=" + chrg[i]);
				output.println("REF_IDX=" + real.getRefIdx());
				for (int j = 0; j < real.getPeakNum(); j++) {
					output.println(real.getMzList()[j] + " " + real.getInteList()[j] + " "
							+ theo.getMzList()[j] + " " + theo.getInteList()[j]);
				}
				output.println("END ENVELOPE");
				output.println();
			}
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}
}
