package com.zenronix.andgfxlib;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the GPU renderer's factory (no GL runs on this host): it makes the bitmap textures
 * and blends of the stand-in. Textures are read when their load() is called.
 */
public class DMFactory {
	public Context context;

	public DMFactory(Context context) {
		this.context = context;
	}

	public DMTexture loadImageWithBitmap(Bitmap bitmap, boolean b) {
		DMTexture texture = new DMTexture();
		texture.mSource = bitmap;
		return texture;
	}

	/** An asset path. */
	public DMTexture loadImageWithPath(String path, boolean b) {
		DMTexture texture = new DMTexture();
		texture.mContext = context;
		texture.mName = path;
		return texture;
	}

	/** The entry of that file name in the zip file at zipPath. */
	public DMTexture loadImageFromArchive(String name, boolean b, String zipPath) {
		DMTexture texture = new DMTexture();
		texture.mName = name;
		texture.mZipPath = zipPath;
		return texture;
	}

	public DMTexture createTarget(int w, int h) throws DMException {
		DMTexture texture = new DMTexture();
		try {
			texture.setBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		} catch (IllegalArgumentException e) {
			throw new DMException("can't create a " + w + "x" + h + " target: " + e.getMessage());
		}
		return texture;
	}

	public DMTexture copyTexture(DMTexture t) throws DMException {
		if (t.getBitmap() == null) throw new DMException("can't copy an empty texture");
		DMTexture texture = new DMTexture();
		texture.setBitmap(t.getBitmap().copy(Bitmap.Config.ARGB_8888, true));
		return texture;
	}

	/** A blend that copies its background. */
	public DMBlend loadBlend(DMBlendMode mode, boolean a, boolean b) {
		return new DMBlend(null, null, mode);
	}

	/** A blend that draws the rgb texture, masked by the alpha texture (or null), over its background. */
	public DMBlend loadBlend(DMTexture rgb, DMTexture alpha, DMBlendMode mode, boolean a, boolean b, boolean c) {
		return new DMBlend(rgb, alpha, mode);
	}

	public DMVideo createPreviewVideo() {
		return new DMPreviewVideo();
	}
}
