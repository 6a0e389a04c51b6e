/*
 * A mutable integer width and height, both 0 until set.
 */
package com.zenronix.andgfxlib;

public class DMSize {
	public int width, height;
}
