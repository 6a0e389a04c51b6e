package com.zenronix.andgfxlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the GPU renderer's texture (no GL runs on this host): the texture is a bitmap. A
 * texture made from a bitmap holds the image turned 90 degrees clockwise, the library's texture
 * layout; .pkm files (ETC1) are decoded as stored. An unreadable file is logged and leaves the
 * texture empty (no bitmap).
 */
public class DMTexture {
	private static final String TAG = "DMTexture";

	// ETC1 modifier tables: for each codeword the small and the large modifier
	private static final int[][] MODIFIERS = { { 2, 8 }, { 5, 17 }, { 9, 29 }, { 13, 42 }, { 18, 60 }, { 24, 80 },
			{ 33, 106 }, { 47, 183 } };

	public DMSize renderSize = new DMSize();
	public DMSize memorySize = new DMSize();

	private Bitmap mBitmap;

	// what load() reads: a bitmap, an asset path, or the entry mName of the zip file at mZipPath
	Bitmap mSource;
	Context mContext;
	String mName;
	String mZipPath;

	public void load() {
		if (mSource != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			setBitmap(Bitmap.createBitmap(mSource, 0, 0, mSource.getWidth(), mSource.getHeight(), matrix, true));
			mSource = null;
			return;
		}
		try {
			if (mZipPath == null) {
				InputStream in = mContext.getAssets().open(mName);
				try {
					setBitmap(decodePKM(in));
				} finally {
					in.close();
				}
				return;
			}
			ZipFile zip = new ZipFile(mZipPath);
			try {
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					ZipEntry entry = e.nextElement();
					// looked up by file name alone, in whatever folder of the archive
					if (entry.getName().equals(mName) || entry.getName().endsWith("/" + mName)) {
						setBitmap(decodePKM(zip.getInputStream(entry)));
						return;
					}
				}
				throw new IOException("no entry " + mName);
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "can't load " + mName + (mZipPath == null ? "" : " from " + mZipPath), e);
		}
	}

	public void unload() {
		if (mBitmap != null) mBitmap.recycle();
		mBitmap = null;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		renderSize.width = memorySize.width = bitmap.getWidth();
		renderSize.height = memorySize.height = bitmap.getHeight();
	}

	/**
	 * A PKM file: "PKM 10", the format (0, ETC1 RGB), the padded width and height, the width and
	 * height (big-endian 16-bit each), then the 8-byte ETC1 blocks of the 4x4 pixel squares, row by
	 * row.
	 */
	static Bitmap decodePKM(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(new BufferedInputStream(in));
		byte[] magic = new byte[6];
		data.readFully(magic);
		if (!new String(magic, "US-ASCII").equals("PKM 10")) throw new IOException("not a PKM 10 file");
		data.readUnsignedShort();
		int paddedWidth = data.readUnsignedShort();
		int paddedHeight = data.readUnsignedShort();
		int width = data.readUnsignedShort();
		int height = data.readUnsignedShort();
		int[] pixels = new int[paddedWidth * paddedHeight];
		byte[] block = new byte[8];
		for (int by = 0; by < paddedHeight; by += 4) {
			for (int bx = 0; bx < paddedWidth; bx += 4) {
				data.readFully(block);
				decodeBlock(block, pixels, bx, by, paddedWidth);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, paddedWidth, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * One ETC1 block: two base colours (individual 4-bit each, or differential 5-bit plus a 3-bit
	 * signed difference), side by side or, with the flip bit, one above the other; each pixel adds
	 * a modifier of its half's table, chosen by its two index bits (pixel x, y is bit x * 4 + y).
	 */
	private static void decodeBlock(byte[] b, int[] pixels, int bx, int by, int stride) {
		boolean diff = (b[3] & 2) != 0;
		boolean flip = (b[3] & 1) != 0;
		int[][] base = new int[2][3];
		for (int c = 0; c < 3; c++) {
			int v = b[c] & 0xFF;
			if (diff) {
				int c1 = v >> 3;
				int c2 = (c1 + ((v & 7) ^ 4) - 4) & 0x1F;
				base[0][c] = (c1 << 3) | (c1 >> 2);
				base[1][c] = (c2 << 3) | (c2 >> 2);
			} else {
				base[0][c] = (v >> 4) * 17;
				base[1][c] = (v & 15) * 17;
			}
		}
		int[] table = { (b[3] & 0xFF) >> 5, (b[3] >> 2) & 7 };
		int msb = ((b[4] & 0xFF) << 8) | (b[5] & 0xFF);
		int lsb = ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				int half = flip ? y >> 1 : x >> 1;
				int i = x * 4 + y;
				int modifier = MODIFIERS[table[half]][(lsb >> i) & 1];
				if (((msb >> i) & 1) != 0) modifier = -modifier;
				int color = 0xFF000000;
				for (int c = 0; c < 3; c++) {
					color |= Math.max(0, Math.min(255, base[half][c] + modifier)) << (16 - 8 * c);
				}
				pixels[(by + y) * stride + bx + x] = color;
			}
		}
	}
}
