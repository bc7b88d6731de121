/*
 * Decides for each observed isotope envelope whether its reference peak fits better as given or
 * one isotope step lower in m/z. mzRefine builds both theoretical envelopes from one base-mass
 * distribution and scores each with compDistWithNorm, which uses norm and compDist. The winner is
 * stored for getResult, so read it after mzRefine. main applies this to a file and writes the
 * shifted envelopes to a new one.
 */
package edu.ucsd.msalign.spec.msdeconv.deconv.env;

import edu.ucsd.msalign.res.ResConstant;
import edu.ucsd.msalign.spec.msdeconv.deconv.DeconvMng;

import org.apache.log4j.Logger;

public class MatchEnvRefineTest {
	private static Logger logger = Logger.getLogger(MatchEnvRefineTest.class);
	
	private DeconvMng mng;
	/**
	 * These cap a single peak's deviation: err_1 when observed exceeds theoretical, err_2
	 * otherwise. The constructor replaces both.
	 */
	private double err_1 = 0.2;
	private double err_2 = 0.2;
	
	private RealEnv real_env;
	private double cur_mz;
	private double pre_mz;
	private int chrg;
	private Env cur_env;
	private Env pre_env;
	private double[] real_inte;
	private double[] cur_inte;
	private double[] pre_inte;
	private double cur_dist;
	private double pre_dist;
	private Env result_env;
	
	public MatchEnvRefineTest (DeconvMng mng, double r1, double r2) {
		this.mng = mng;
		this.err_1 = r1;
		this.err_2 = r2;
	}
	
	public boolean mzRefine(RealEnv real_env) {
		this.real_env = real_env;
		cur_mz = real_env.getRefMz();
		chrg = real_env.getChrg();
		// One isotope spacing in m/z is 1/chrg, so for chrg 2 pre_mz is cur_mz minus 0.5.
		pre_mz = cur_mz - 1.0f / chrg;
		
		//get the theo env for cur_mz and pre_mz.
		double base_mass = cur_mz * chrg 
						 - chrg * ResConstant.getProtonMass();
		Env ref_env = DeconvMng.distr_env_fact.getEnvByBaseMass(base_mass);
		
		int max_back = real_env.getRefIdx();
		int max_forw = real_env.getPeakNum() - real_env.getRefIdx();
		Env env = ref_env.distrToTheo(cur_mz, chrg);
		double max_inte = env.getRefInte();
		System.out.println("max inte " + max_inte);
		// Both candidate envelopes divide by the current envelope's reference intensity, so their
		// heights stay comparable.
		env.changeInte( 1 / max_inte);
		cur_env = env.getSubEnv(max_back, max_forw);
		
		// The window for the lower candidate takes one peak fewer behind the reference and one
		// more ahead.
		max_back -= 1;
		max_forw += 1;
		env = ref_env.distrToTheo(pre_mz, chrg);
		env.changeInte( 1 / max_inte);
		pre_env = env.getSubEnv(max_back, max_forw);
		
		//get the inte lists of the real, cur and pre envs and compare.
		real_inte = real_env.getInteList();
		pre_inte = pre_env.getInteList();
		cur_inte = cur_env.getInteList();
		
		cur_dist = compDistWithNorm(real_inte, cur_inte);
		pre_dist = compDistWithNorm(real_inte, pre_inte);
		
		// Ties keep the current position, and true means the lower m/z won.
		if (pre_dist < cur_dist) {
			result_env = pre_env;
			return true;
		} else {
			result_env = cur_env;
			return false;
		}
	}
	
	public Env getResult() {
		return result_env;
	}
	
	// tries scaling the observed intensities around each peak ratio and keeps the smallest distance
	public double compDistWithNorm(double[] obs, double[] theo) {
		// This stays infinite when no observed-to-theoretical ratio is positive.
		double best_dist = Double.POSITIVE_INFINITY;
		
		double[] norm_theo = norm(theo, 1.0);
		
		for (int i = 0; i < obs.length; i++) {
			double ratio = obs[i] / theo[i];
			if (ratio <= 0) {
				continue;
			}
			// Example: obs[i] 50 and theo[i] 0.5 give ratio 100. The divisors 80 to 120, in 41
			// steps, then put that peak between 0.625 and about 0.417.
			for (int j = 80; j <= 120; j++) {
				double cur_ratio = ratio * j / 100.0;
				double[] norm_obs = norm(obs, cur_ratio);
				double dist = compDist(norm_obs, norm_theo);
				if (dist < best_dist) {
					best_dist = dist;
				}
			}
		}
		
		return best_dist;
	}
	
	public double[] norm(double[] obs, double ratio) {
		double[] rslt = new double[obs.length];
		for (int i = 0; i < obs.length; i++) {
			rslt[i] = obs[i] / ratio;
		}
		return rslt;
	}
	
	public double compDist(double[] norm, double[] theo) {
		double result = 0.0;
		for (int i = 0; i < norm.length; i++) {
			double dist = Math.abs(norm[i] - theo[i]);
			// Example with err_1 0.2: observed 1.5 against 1.0 caps 0.5 to 0.2 and adds 0.04.
			if (norm[i] > theo[i]) {
				if (dist > err_1) {
					dist = err_1;
				}
			} else {
				if (dist > err_2) {
					dist = err_2;
				}
			}
			result += dist * dist;
		}
		return result;
	}
	
	public static void main(String[] args) {
		DeconvMng mng = new DeconvMng();
		
		String env_name_1 = args[0];
		
		int p1 = 100, p2 = 100;
		double r1 = p1 / 100.0, r2 = p2 / 100.0;
		
		MatchEnvRefineTest refine = new MatchEnvRefineTest(mng, r1, r2);
		
		ReadMatchEnv read_env_1 = new ReadMatchEnv(env_name_1);
		MatchEnv[] env_1 = read_env_1.getMatchEnv();
		
		int pre_cnt_1 = 0;
		int keep_cnt_1 = 0;
		
		for (int i = 0; i < env_1.length; i++) {
			boolean is_pre = refine.mzRefine(env_1[i].getRealEnv());
			
			if (is_pre) {
				pre_cnt_1++;
				// A moved envelope loses one isotope mass from its mono mass.
				env_1[i].getRealEnv().setMonoMassShift( -ResConstant.getIsotopeMass());
				env_1[i].getTheoEnv().setMonoMassShift( -ResConstant.getIsotopeMass());
			} else {
				keep_cnt_1++;
			}
		}
		
		System.out.println(r1 + " " + r2 + " " + pre_cnt_1 + " " + keep_cnt_1);
		
		
		WriteMatchEnvEnv.writeEnv(args[0] + ".new", env_1, read_env_1.getMonoMass(), read_env_1.getChrg());
	}
}
