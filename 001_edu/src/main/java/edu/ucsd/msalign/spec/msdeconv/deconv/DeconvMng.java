package edu.ucsd.msalign.spec.msdeconv.deconv;

import edu.ucsd.msalign.spec.msdeconv.deconv.env.DistrEnvFactory;

/**
 * Settings of the deconvolution, with the factory of theoretical isotopic envelopes.
 */
public class DeconvMng {
	public static DistrEnvFactory distr_env_fact = new DistrEnvFactory();
}
