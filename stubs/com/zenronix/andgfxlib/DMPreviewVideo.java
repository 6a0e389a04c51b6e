package com.zenronix.andgfxlib;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * Stand-in for the GPU renderer's camera preview video (no GL runs on this host): each preview
 * frame becomes a grey texture of its luminance (the Y plane of NV21) at the camera's preview size.
 */
public class DMPreviewVideo extends DMVideo implements Camera.PreviewCallback {
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int[] pixels = new int[size.width * size.height];
		for (int i = 0; i < pixels.length; i++) {
			int y = data[i] & 0xFF;
			pixels[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
		}
		DMTexture texture = new DMTexture();
		texture.setBitmap(Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888));
		synchronized (this) {
			mTexture = texture;
			mIsNew = true;
		}
	}
}
