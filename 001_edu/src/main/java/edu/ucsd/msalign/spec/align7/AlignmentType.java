package edu.ucsd.msalign.spec.align7;

/**
 * The alignment types, numbered 0..3 in this order.
 */
public enum AlignmentType {
	COMPLETE, PREFIX, SUFFIX, INTERNAL;

	public static AlignmentType getAlignmentType(int type) {
		return values()[type];
	}

	/**
	 * Suffix and internal alignments may start at any residue.
	 */
	public boolean hasFreeStart() {
		return this == SUFFIX || this == INTERNAL;
	}

	/**
	 * Prefix and internal alignments may end at any residue.
	 */
	public boolean hasFreeEnd() {
		return this == PREFIX || this == INTERNAL;
	}
}
