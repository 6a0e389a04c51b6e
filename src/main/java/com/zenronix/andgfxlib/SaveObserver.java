/*
 * Receives the saved filtered frame, or a message when saving fails.
 */
package com.zenronix.andgfxlib;

import android.graphics.Bitmap;

public interface SaveObserver {
	void onSuccess(Bitmap out);
	public void onFail(String errorMessage);
}
