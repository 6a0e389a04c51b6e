package com.zenronix.andgfxlib;

/**
 * One filter layer: its RGB texture file, an optional alpha texture file and the blend mode used
 * to draw it.
 */
public class LayerModal {
	private String RGBFile;
	/**
	 * null when the layer has no alpha texture, as Filter's JSON constructor sets it.
	 */
	private String alphaFile;
	private DMBlendMode blendMode;

	public String getRGBFile() {
		return RGBFile;
	}

	public void setRGBFile(String RGBFile) {
		this.RGBFile = RGBFile;
	}

	public String getAlphaFile() {
		return alphaFile;
	}

	public void setAlphaFile(String alphaFile) {
		this.alphaFile = alphaFile;
	}

	public DMBlendMode getBlendMode() {
		return blendMode;
	}

	public void setBlendMode(DMBlendMode blendMode) {
		this.blendMode = blendMode;
	}
}
