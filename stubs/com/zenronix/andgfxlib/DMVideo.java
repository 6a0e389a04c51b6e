package com.zenronix.andgfxlib;

/**
 * Stand-in for the GPU renderer's video source (no GL runs on this host): the last frame as a
 * bitmap texture, and whether a frame came since it was last read.
 */
public class DMVideo {
	DMTexture mTexture;
	boolean mIsNew;

	/** True once after each new frame. */
	public synchronized boolean readLast() {
		boolean isNew = mIsNew;
		mIsNew = false;
		return isNew;
	}

	public synchronized DMTexture getTexture() {
		return mTexture;
	}
}
