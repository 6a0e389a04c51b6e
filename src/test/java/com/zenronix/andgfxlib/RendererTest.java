package com.zenronix.andgfxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenronix.android.filtermania2.Host;
import com.zenronix.android.filtermania2.MyGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererTest implements SaveObserver {

	// ETC1 blocks: grey 134 (differential, base 16, modifier +2); left half 255, right half 0
	static final byte[] GREY = { (byte) 0x80, (byte) 0x80, (byte) 0x80, 2, 0, 0, 0, 0 };
	static final byte[] MASK = { (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, 0, (byte) 0xFF, 0, 0, 0 };

	Bitmap saved;
	String failed;
	MyGL20Renderer render;
	String zip;

	public void onSuccess(Bitmap out) {
		saved = out;
	}

	public void onFail(String errorMessage) {
		failed = errorMessage;
	}

	/** The filter screen's renderer on an 8x8 photo, red above and blue below; a category and its archive. */
	void open() throws Exception {
		Host.setUp();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		render = new MyGLSurfaceView(activity, () -> {}, activity).render;
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// i covers the first 32 pixels: rows 0 to 3 are red, and rows 4 to 7 stay blue.
		for (int i = 0; i < 32; i++) photo.setPixel(i % 8, i / 8, Color.RED);
		render.setBackground(photo);
		FileOutputStream xml = activity.openFileOutput("cat.xml", 0);
		// Filters by index: 0 Noir uses grey and mask, 1 Dim uses grey alone, and 2 Gone names a
		// texture the archive does not have.
		xml.write(("<category><item name=\"Noir\"><layer rgb=\"grey\" alpha=\"mask\" blend=\"DMBlendModeMultiply\"/></item>"
				+ "<item name=\"Dim\"><layer rgb=\"grey\" blend=\"DMBlendModeMultiply\"/></item>"
				+ "<item name=\"Gone\"><layer rgb=\"missing\" blend=\"DMBlendModeNormal\"/></item></category>").getBytes());
		xml.close();
		zip = new File(activity.getFilesDir(), "pack.zip").getPath();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Only grey and mask go into the archive, as grey.pkm and mask.pkm, matching the names in
		// cat.xml.
		for (String name : new String[] { "grey", "mask" }) {
			out.putNextEntry(new ZipEntry(name + ".pkm"));
			out.write(new byte[] { 'P', 'K', 'M', ' ', '1', '0', 0, 0, 0, 4, 0, 4, 0, 4, 0, 4 });
			out.write(name.equals("grey") ? GREY : MASK);
		}
		out.close();
	}

	Bitmap save() {
		render.saveFiltered(this);
		Host.drawFrame(render, 8);
		// saved keeps the previous result if no callback came, so a caller that expects none
		// clears it first.
		return saved;
	}

	/** Red (top) and blue (bottom) of the saved frame at its four corners. */
	static void assertCorners(Bitmap b, int top, int bottom) {
		for (int x = 0; x < 8; x += 7) {
			// x takes 0 and 7, the two ends of each row; each channel may differ by 2.
			assertEquals(top, Color.red(b.getPixel(x, 0)), 2);
			assertEquals(bottom, Color.blue(b.getPixel(x, 7)), 2);
		}
	}

	@Test
	public void requestFilterBakeAndSave() throws Exception {
		open();
		render.requestFilter("cat", zip, 0);
		render.setFilterToBackground();
		// the mask covers the texture's left half: the photo's bottom once the frame is turned -90
		assertCorners(save(), 255, 134);
		// The filter stays set after the bake, so the bottom is multiplied by grey again: 134 *
		// 134 / 255 = 70.
		assertCorners(save(), 255, 134 * 134 / 255);
	}

	@Test
	public void bakeWithoutFilterAndSaveWithoutFrame() throws Exception {
		open();
		render.setFilterToBackground();
		assertCorners(save(), 255, 255);
		assertCorners(save(), 255, 255);

		// a new renderer whose photo has not come yet: the save fails
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		render = new MyGLSurfaceView(activity, () -> {}, activity).render;
		// Cleared so that the null asserted below comes from this save.
		saved = null;
		assertNull(save());
		assertNotNull(failed);
	}

	@Test
	public void multiplyAtHalfAlphaAndUnreadableTexture() throws Exception {
		open();
		render.requestFilter("cat", zip, 1);
		Host.drawFrame(render, 8);
		render.setAlpha(0.5f);
		// multiply at alpha a: d * (1 - a + a * grey / 255), over the whole frame without a mask
		int dimmed = Math.round(255 * (0.5f + 0.5f * 134 / 255));
		assertCorners(save(), dimmed, dimmed);
		// Gone names a texture missing from the archive: the photo comes back unchanged, at full
		// red and blue.
		render.requestFilter("cat", zip, 2);
		assertCorners(save(), 255, 255);
	}
}
