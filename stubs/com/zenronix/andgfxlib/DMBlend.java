package com.zenronix.andgfxlib;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the GPU renderer's blend (no GL runs on this host): it draws on the bitmaps of the
 * stand-in textures with the android.graphics.BlendMode that its mode names. There is no screen,
 * so drawSpriteToScreen does nothing.
 */
public class DMBlend {
	private DMTexture mRGB;
	private DMTexture mAlphaTexture;
	private BlendMode mMode;
	private float mAlpha = 1;

	DMBlend(DMTexture rgb, DMTexture alphaTexture, DMBlendMode mode) {
		mRGB = rgb;
		mAlphaTexture = alphaTexture;
		switch (mode) {
		case DMBlendModeCopy:
			mMode = BlendMode.SRC;
			break;
		case DMBlendModeNormal:
			mMode = BlendMode.SRC_OVER;
			break;
		case DMBlendModeMultiply:
			mMode = BlendMode.MULTIPLY;
			break;
		case DMBlendModeScreen:
			mMode = BlendMode.SCREEN;
			break;
		case DMBlendModeOverlay:
			mMode = BlendMode.OVERLAY;
			break;
		}
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public void unload() {
		if (mRGB != null) mRGB.unload();
		if (mAlphaTexture != null) mAlphaTexture.unload();
	}

	/**
	 * Draws the background over the whole target, then the layer scaled to the target, masked by
	 * the grey level of the alpha texture, at the blend's alpha. An empty texture draws no layer.
	 */
	public void drawSprite(DMTexture target, DMTexture background, DMPoint point, float scale, boolean a, boolean b, int rotate) {
		Bitmap out = target.getBitmap();
		Rect whole = new Rect(0, 0, out.getWidth(), out.getHeight());
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setBlendMode(BlendMode.SRC);
		canvas.drawBitmap(background.getBitmap(), null, whole, paint);
		if (mRGB == null || mRGB.getBitmap() == null || (mAlphaTexture != null && mAlphaTexture.getBitmap() == null)) return;

		Bitmap layer = Bitmap.createBitmap(out.getWidth(), out.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas layerCanvas = new Canvas(layer);
		layerCanvas.drawBitmap(mRGB.getBitmap(), null, whole, paint);
		if (mAlphaTexture != null) {
			Paint mask = new Paint(Paint.FILTER_BITMAP_FLAG);
			// the mask's red (its grey level) becomes the alpha that the layer keeps
			mask.setColorFilter(new ColorMatrixColorFilter(new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0 }));
			mask.setBlendMode(BlendMode.DST_IN);
			layerCanvas.drawBitmap(mAlphaTexture.getBitmap(), null, whole, mask);
		}
		paint.setBlendMode(mMode);
		paint.setAlpha(Math.round(mAlpha * 255));
		canvas.drawBitmap(layer, 0, 0, paint);
		layer.recycle();
	}

	public void drawSpriteToScreen(int w, int h, DMTexture texture, DMPoint start, boolean flipY, double scale) {
	}
}
