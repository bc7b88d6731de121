/*
 * Copies a list of boxed doubles into a primitive array in list order; a null entry throws when
 * unboxed.
 */
package edu.ucsd.msalign.util;

import java.util.ArrayList;

public class BioArray {
	public static double[] cnvtList_2(ArrayList<Double> list) {
		double[] result = new double[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}
}
