/*
 * A mutable pair of float coordinates; the no-argument constructor leaves both at 0.
 */
package com.zenronix.andgfxlib;

public class DMPoint {
	public float x, y;

	public DMPoint() {
	}

	public DMPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
