/*
 * Declares a single callback, initCamera, through which an implementer is asked to set up its
 * camera.
 */
package com.zenronix.andgfxlib;

public interface CameraDelegate {
	void initCamera();
}
