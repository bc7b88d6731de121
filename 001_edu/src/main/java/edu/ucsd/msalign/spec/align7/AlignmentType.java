package edu.ucsd.msalign.spec.align7;

/**
 * The alignment types, numbered 0..3 in this order.
 */
public enum AlignmentType {
	COMPLETE, PREFIX, SUFFIX, INTERNAL;

	public static AlignmentType getAlignmentType(int type) {
		return values()[type];
	}
}
