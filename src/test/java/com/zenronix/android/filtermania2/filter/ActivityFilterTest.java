package com.zenronix.android.filtermania2.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenronix.andgfxlib.MyGL20Renderer;
import com.zenronix.andgfxlib.SaveObserver;
import com.zenronix.android.filtermania2.FilterEditAbstractFragment;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.Host;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.database.FMDataSource;
import com.zenronix.android.filtermania2.done.ActivityDone;
import com.zenronix.android.filtermania2.market.ActivityFilterMarket;
import com.zenronix.android.filtermania2.service.ServiceRequestInitalDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ActivityFilterTest {
	private ActivityController<ActivityFilter> controller;
	private ActivityFilter activity;
	private Uri photo;

	@Before
	public void open() throws Exception {
		Host.setUp();
		new ServiceRequestInitalDatabase(null, Host.app(), new FMDataSource(Host.app())).doRequest();
		Host.createService();
		// the layer files are written at once, so that their undo entries are there on return
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		show("photo.png");
	}

	/** ActivityFilter opened as ActivityCamera opens it, on a photo: white above, black below. */
	private void show(String name) throws Exception {
		// White on rows 0 to 349, black on rows 350 to 699. top() samples (175, 175) in the white
		// half, and (175, 525) lies in the black half.
		Bitmap picture = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		for (int y = 350; y < 700; y++) {
			for (int x = 0; x < 700; x++) picture.setPixel(x, y, Color.BLACK);
		}
		photo = HelperFiles.savePictureToFile(Host.app(), picture, name, "tmp");
		Intent intent = new Intent(Host.app(), ActivityFilter.class).setAction(Intent.ACTION_SEND)
				.setType("image/png").putExtra(Intent.EXTRA_STREAM, photo);
		controller = Robolectric.buildActivity(ActivityFilter.class, intent).setup();
		activity = controller.get();
		Host.idle();
	}

	private MyGL20Renderer render() {
		// Every frame read goes through the fragment found by the "filterEditFragment" tag.
		return ((FilterEditAbstractFragment) activity.getFragmentManager().findFragmentByTag("filterEditFragment")).mFilterEdit.mSurfaceView.render;
	}

	private void draw() {
		Host.drawFrame(render(), activity.getResources().getDisplayMetrics().widthPixels - 80);
	}

	/** The frame drawn next, as the renderer hands it to a save. */
	private Bitmap frame() {
		// The observer is set before the frame is drawn, so the save captures that next frame. It
		// stays null if the save fails, since onFail leaves the array empty.
		final Bitmap[] out = new Bitmap[1];
		render().saveFiltered(new SaveObserver() {
			public void onSuccess(Bitmap bitmap) {
				out[0] = bitmap;
			}

			public void onFail(String error) {
			}
		});
		draw();
		return out[0];
	}

	private Bitmap decode(Uri uri) throws Exception {
		return MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
	}

	/** The colour in the middle of the upper left quarter. */
	private static int top(Bitmap bitmap) {
		// For a 700x700 frame this is pixel (175, 175).
		return bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 4);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		Host.idle();
	}

	/** A finger tap on the view, 2 pixels below its top edge, through the window. */
	private void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Down then up at one point, dispatched through the decor view so the hierarchy decides
		// which view takes the tap, as a real touch would.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			activity.getWindow().getDecorView().dispatchTouchEvent(
					MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2, at[1] + 2, 0));
		}
		Host.idle();
	}

	private View item(int position) {
		return ((LinearLayout) activity.findViewById(R.id.linearLayoutStrip)).getChildAt(position);
	}

	private void clickItem(int position) {
		item(position).performClick();
		Host.idle();
	}

	/** A filter tap, then the frame that the GL thread draws on its own. */
	private void select(int position) {
		clickItem(position);
		// The frame is drawn by hand because the test has no GL thread drawing on its own.
		draw();
	}

	private List<String> strip() {
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.linearLayoutStrip);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			names.add(((TextView) strip.getChildAt(i).findViewById(R.id.textViewStripItem)).getText().toString());
		}
		return names;
	}

	/** The available filters, the toggle to the categories, a category to its filters. */
	@Test
	public void browsesFiltersAndCategories() {
		Button toggle = (Button) activity.findViewById(R.id.buttonToggleCategories);
		// The default filters, in strip order, before any category is picked.
		assertEquals(Arrays.asList("Warm", "Glow", "Fade", "Noir", "Silver"), strip());
		click(R.id.buttonToggleCategories);
		assertEquals(Arrays.asList("Classic", "Mono"), strip());
		assertEquals("Filters", toggle.getText());
		clickItem(1);
		assertEquals(Arrays.asList("Noir", "Silver"), strip());
		assertEquals("Categories", toggle.getText());
		click(R.id.buttonMarket);
		assertEquals(ActivityFilterMarket.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// back from the market, with the categories shown: one list, of all filters
		click(R.id.buttonToggleCategories);
		// The lifecycle a trip to the market and back drives.
		controller.pause().stop().restart().start().resume();
		Host.idle();
		// Only one of the two selectors may be attached after the return, never both.
		assertEquals(1, Host.fragments(activity, "FilterSelector") + Host.fragments(activity, "CategorySelector"));
		assertEquals(Arrays.asList("Warm", "Glow", "Fade", "Noir", "Silver"), strip());
		assertEquals("Categories", toggle.getText());
	}

	/** A filter is drawn over the photo, its opacity changes it, add keeps it, undo drops it. */
	@Test
	public void appliesAddsAndUndoesAFilter() throws Exception {
		Bitmap original = frame();
		clickItem(0);
		Bitmap previewed = frame();
		// Warm (green 172) multiplies the white photo at the default opacity 0.5
		assertEquals(214, Color.green(top(previewed)), 3);
		click(R.id.buttonOpacity);
		((SeekBar) activity.findViewById(R.id.seekBarOpacity)).setProgress(20);
		Bitmap faded = frame();
		assertNotEquals(top(previewed), top(faded));
		// a tap on the bar's background, over the hidden strip, leaves the preview as it is
		tap((View) activity.findViewById(R.id.seekBarOpacity).getParent());
		assertTrue(faded.sameAs(frame()));
		tap(activity.findViewById(R.id.buttonOpacityDone));
		// Done takes the opacity bar out of the layout.
		assertNull(activity.findViewById(R.id.seekBarOpacity));

		click(R.id.buttonAdd);
		draw();
		// The first added layer is written to tmp under the filtered name plus ".1", and must
		// match the faded preview pixel for pixel.
		Bitmap layer = decode(Uri.fromFile(new File(HelperFiles.getAppPath(activity), "tmp/photo-filtered.png.tmp.1")));
		assertTrue(faded.sameAs(layer));
		// An added filter's strip item turns activated and loses its selection.
		assertTrue(item(0).isActivated());
		assertFalse(item(0).isSelected());

		click(R.id.buttonUndo);
		assertTrue(original.sameAs(frame()));
		assertFalse(item(0).isActivated());
	}

	/** Next saves the filtered photo, upright, 700x700, and opens the done screen on it. */
	@Test
	public void nextSavesTheFilteredPhotoAndOpensDone() throws Exception {
		select(0);
		// The save behind Next finishes on the next drawn frame, and only then is the done screen
		// started.
		click(R.id.buttonNext);
		draw();
		Intent done = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityDone.class.getName(), done.getComponent().getClassName());
		assertEquals(photo.toString(), done.getStringExtra("uriOriginal"));
		Bitmap saved = decode(Uri.parse(done.getStringExtra("uriFiltered")));
		assertEquals(700, saved.getWidth());
		assertEquals(700, saved.getHeight());
		assertNotEquals(Color.WHITE, top(saved));
		assertTrue(Color.red(top(saved)) > 100);
		// Multiplying keeps black black, so the lower half is unchanged.
		assertEquals(Color.BLACK, saved.getPixel(175, 525));
	}

	/** Undo steps back one layer, read back from its file; it drops a preview alone and keeps the photo. */
	@Test
	public void undoStepsBackOneLayerAndKeepsThePhoto() throws Exception {
		Bitmap original = frame();
		click(R.id.buttonOpacity);
		// With no filter selected, the opacity button shows no bar.
		assertNull(activity.findViewById(R.id.seekBarOpacity));
		select(0);
		click(R.id.buttonAdd);
		draw();
		Bitmap first = frame();
		select(3);
		click(R.id.buttonAdd);
		draw();
		Bitmap second = frame();
		// Filter 1 is only previewed, so the first undo drops just that preview and the second
		// layer stays.
		select(1);
		click(R.id.buttonUndo);
		assertTrue(second.sameAs(frame()));
		click(R.id.buttonUndo);
		assertTrue(first.sameAs(frame()));
		click(R.id.buttonUndo);
		// The fourth undo, with no layer left, must keep the photo.
		click(R.id.buttonUndo);
		assertTrue(original.sameAs(frame()));
	}

	/** A photo named without ".png" keeps its own file apart from its layers' files. */
	@Test
	public void undoReadsBackAPhotoNamedWithoutPng() throws Exception {
		// The photo file has no ".png" in its name, so its layer names must not collide with it.
		show("photo");
		Bitmap original = frame();
		select(0);
		click(R.id.buttonAdd);
		draw();
		click(R.id.buttonUndo);
		assertTrue(original.sameAs(frame()));
	}

	/** Recreated on a configuration change: each part once, the last layer shown, undo to the photo. */
	@Test
	public void recreationKeepsTheLayersAndUndo() throws Exception {
		Bitmap original = frame();
		select(0);
		click(R.id.buttonAdd);
		draw();
		Bitmap layer = frame();
		// Recreation must restore the added layer and its undo entry without drawing duplicate
		// fragments.
		activity = controller.recreate().get();
		Host.idle();
		for (String tag : new String[] { "filterTopFragment", "filterEditFragment", "filterBottomFragment", "FilterSelector" }) {
			assertEquals(tag, 1, Host.fragments(activity, tag));
		}
		assertTrue(layer.sameAs(frame()));
		click(R.id.buttonUndo);
		assertTrue(original.sameAs(frame()));
	}

	/** A layer that can't be written drops out of the undo stack; a final save that fails opens no done screen. */
	@Test
	public void failedSaves() throws Exception {
		// A directory at the first layer's file name makes writing that layer fail. Removing it
		// before the second add lets the second layer be written.
		File blocked = new File(HelperFiles.getAppPath(activity), "tmp/photo-filtered.png.tmp.1");
		blocked.mkdirs();
		Bitmap original = frame();
		select(0);
		click(R.id.buttonAdd);
		draw();
		blocked.delete();
		select(3);
		click(R.id.buttonAdd);
		draw();
		// With the unwritten first layer gone from the stack, one undo after the second add
		// reaches the photo.
		click(R.id.buttonUndo);
		assertTrue(original.sameAs(frame()));

		// A directory at the final file's name in the app folder makes the Next save fail.
		new File(HelperFiles.getAppPath(activity), "photo-filtered.png").mkdirs();
		select(0);
		click(R.id.buttonNext);
		draw();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
