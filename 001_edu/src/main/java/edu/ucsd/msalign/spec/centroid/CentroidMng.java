/*
 * Holds two public float settings, sn_ratio defaulting to 1.0 and mz_thresh to 0.02.
 */
package edu.ucsd.msalign.spec.centroid;

import org.apache.log4j.Logger;

public class CentroidMng {
  private static Logger logger = Logger.getLogger(CentroidMng.class);
  public float sn_ratio = 1.0f;
  public float mz_thresh = 0.02f;
}
