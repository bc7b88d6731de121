package edu.ucsd.msalign.spec.view;

/**
 * A mass shift over the residues from the left position up to the right position.
 */
public class Shift {
	private int leftPos;
	private int rightPos;
	private float mass;

	public int getLeftPos() {
		return leftPos;
	}

	public void setLeftPos(int leftPos) {
		this.leftPos = leftPos;
	}

	public int getRightPos() {
		return rightPos;
	}

	public void setRightPos(int rightPos) {
		this.rightPos = rightPos;
	}

	public float getMass() {
		return mass;
	}

	public void setMass(float mass) {
		this.mass = mass;
	}
}
