/*
 * Runs the same refinement over two envelope files and replaces each envelope's theoretical
 * envelope with the chosen one. It prints the error caps, the moved and kept counts per file, and
 * the first file's kept count plus the second's moved count.
 */
package edu.ucsd.msalign.spec.msdeconv.deconv.env;

import edu.ucsd.msalign.spec.msdeconv.deconv.DeconvMng;

import org.apache.log4j.Logger;

public class MatchEnvRefineTrain {
	private static Logger logger = Logger.getLogger(MatchEnvRefineTrain.class);
	
	public static void main(String[] args) {
		DeconvMng mng = new DeconvMng();
		
		String env_name_1 = args[0], env_name_2 = args[1];
		
		int p1 = 100, p2 = 100;
		double r1 = p1 / 100.0, r2 = p2 / 100.0;
		
		// One instance serves both loops, since mzRefine resets its state on each call.
		MatchEnvRefineTest refine = new MatchEnvRefineTest(mng, r1, r2);
		
		ReadMatchEnv read_env_1 = new ReadMatchEnv(env_name_1);
		MatchEnv[] env_1 = read_env_1.getMatchEnv();
		ReadMatchEnv read_env_2 = new ReadMatchEnv(env_name_2);
		MatchEnv[] env_2 = read_env_2.getMatchEnv();
		
		int pre_cnt_1 = 0;
		int keep_cnt_1 = 0;
		for (int i = 0; i < env_1.length; i++) {
			boolean is_pre = refine.mzRefine(env_1[i].getRealEnv());
			
			Env theo_env = refine.getResult();
			// getResult holds the envelope chosen by the mzRefine call just above, so it must be
			// read before the next call.
			env_1[i].setTheoEnv(theo_env);
			
			if (is_pre) {
				pre_cnt_1++;
			} else {
				keep_cnt_1++;
			}
		}
		int pre_cnt_2 = 0;
		int keep_cnt_2 = 0;
		for (int i = 0; i < env_2.length; i++) {
			boolean is_pre = refine.mzRefine(env_2[i].getRealEnv());
			
			Env theo_env = refine.getResult();
			env_2[i].setTheoEnv(theo_env);
			
			if (is_pre) {
				pre_cnt_2++;
			} else {
				keep_cnt_2++;
			}
		}
		
		System.out.println(r1 + " " + r2 + " " + pre_cnt_1 + " " + keep_cnt_1 + " " + pre_cnt_2 + " " + keep_cnt_2 + " " + (keep_cnt_1 + pre_cnt_2));
	}
}
