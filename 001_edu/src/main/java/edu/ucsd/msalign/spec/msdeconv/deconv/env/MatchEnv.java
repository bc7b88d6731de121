package edu.ucsd.msalign.spec.msdeconv.deconv.env;

/**
 * An observed envelope and the theoretical one matched to it.
 */
public class MatchEnv {
	private RealEnv realEnv;
	private Env theoEnv;

	public MatchEnv(RealEnv realEnv, Env theoEnv) {
		this.realEnv = realEnv;
		this.theoEnv = theoEnv;
	}

	public RealEnv getRealEnv() {
		return realEnv;
	}

	public Env getTheoEnv() {
		return theoEnv;
	}

	public void setTheoEnv(Env theoEnv) {
		this.theoEnv = theoEnv;
	}
}
