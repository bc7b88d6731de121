package edu.ucsd.msalign.spec.align7;

import java.util.Properties;

/**
 * Settings of the alignment: public fields that callers read and set directly.
 */
public class AlignMng {
	public static final int CID = 0;

	public boolean[] useForSuffixInternal = {true, false, false, false};
	public double[] internalAllowNShift = {0};
	public int maxSeqLen = 10000;
	/** the mass tolerance as a fraction of the mass: 15 ppm */
	public double ppo = 15 / 1000000d;
	public int nShift = 2;
	public String resFileName = "residue_extend_carbamidomethylation.xml";
	public boolean isRandomSeq = false;
	public int fragType = CID;
	public boolean usePrecMassDelta = false;
	public int nDelta = 0;
	public int nTotalDelta = 1;
	public boolean useFastFilter2 = false;
	public double twoShiftEValueMultiplier = 1;

	public AlignMng() {
	}

	public AlignMng(Properties properties) {
		resFileName = properties.getProperty("resFileName", resFileName);
	}
}
