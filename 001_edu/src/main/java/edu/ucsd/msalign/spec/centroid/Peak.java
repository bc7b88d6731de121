/*
 * Holds four private float fields, mz, inte, left and right, with no accessors.
 */
package edu.ucsd.msalign.spec.centroid;

import org.apache.log4j.Logger;

public class Peak {
  private static Logger logger = Logger.getLogger(Peak.class);  
  private float mz;
  private float inte;
  private float left;
  private float right;
}
