/*
 * Drives ActivityDone under Robolectric, opened the way ActivityFilter opens it, with both picture
 * URIs passed as string extras, and checks what each button does. open() writes two 700x700
 * pictures through HelperFiles and builds the activity. click() reads the intent each button
 * starts, one at a time and in order. The save test expects the filtered file to move into picture
 * storage and every later share to carry the stored file. The failure test blocks that move and
 * expects the shares to stay on the filtered file.
 */
package com.zenronix.android.filtermania2.done;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zenronix.android.filtermania2.Host;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.HelperUrl;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.camera.ActivityCamera;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityDoneTest {
	/**
	 * Kept so the save test can recreate the activity; recreate() replaces both this field and
	 * activity.
	 */
	private ActivityController<ActivityDone> controller;
	private ActivityDone activity;

	/**
	 * getNextStartedActivity pops Robolectric's queue of started intents, so a later click never
	 * sees an earlier click's intent.
	 */
	private Intent click(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Adds a launcher activity named pkg + ".Main" under pkg. Once this is done, the test expects
	 * the share buttons to send to that package instead of opening its store page.
	 */
	private static void install(String pkg) throws Exception {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/**
	 * pkg is null for a share with no target package, as in the chooser's inner intent.
	 */
	private static void assertSends(Intent intent, String pkg, Uri stream) {
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(pkg, intent.getPackage());
		assertEquals("image/png", intent.getType());
		assertEquals(stream, intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Save, share (store page when the app is missing, else a send), share to all, home. */
	@Test
	public void savesSharesAndGoesHome() throws Exception {
		Uri filtered = open();
		click(R.id.buttonSaveFile);
		// The save drops the .tmp suffix: photo-filtered.png.tmp is stored as photo-filtered.png,
		// and the temporary file is gone afterwards.
		File stored = new File(HelperFiles.getPictureStorageDir(), "photo-filtered.png");
		assertTrue(stored.exists());
		assertFalse(new File(filtered.getPath()).exists());
		Uri storedUri = Uri.fromFile(stored);
		// recreated on a configuration change: each part once, the stored file still the one shared
		activity = controller.recreate().get();
		for (String tag : new String[] { "doneTopFragment", "doneBottomFragment", "filterEditDoneFragment" }) {
			assertEquals(tag, 1, Host.fragments(activity, tag));
		}

		// Before either package is installed, both share buttons open the market page that
		// HelperUrl gives.
		Intent store = click(R.id.ButtonShareFB);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(HelperUrl.getUriMarketFaceBook(), store.getData());
		assertEquals(HelperUrl.getUriMarketInstagram(), click(R.id.buttonShareInstagramm).getData());
		install("com.facebook.katana");
		install("com.instagram.android");
		assertSends(click(R.id.ButtonShareFB), "com.facebook.katana", storedUri);
		assertSends(click(R.id.buttonShareInstagramm), "com.instagram.android", storedUri);

		Intent chooser = click(R.id.buttonShareAll);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the plain send in EXTRA_INTENT; that inner intent names no package.
		assertSends((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, storedUri);

		Intent home = click(R.id.buttonHome);
		assertEquals(ActivityCamera.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP returns to ActivityCamera by closing the activities above it, rather than
		// stacking a new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** A save whose file can't move to Pictures leaves the shares on the filtered file. */
	@Test
	public void failedSaveKeepsSharingTheFilteredFile() throws Exception {
		Uri filtered = open();
		// A directory at the target path makes the move fail.
		new File(HelperFiles.getPictureStorageDir(), "photo-filtered.png").mkdirs();
		click(R.id.buttonSaveFile);
		assertSends((Intent) click(R.id.buttonShareAll).getParcelableExtra(Intent.EXTRA_INTENT), null, filtered);
	}

	/** ActivityDone opened as ActivityFilter opens it; returns the filtered file's URI. */
	private Uri open() throws Exception {
		Host.setUp();
		Bitmap picture = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
		Uri original = HelperFiles.savePictureToFile(Host.app(), picture, "photo.png", "tmp");
		// The filtered picture is written under the name ActivityFilter gives it before the final
		// save, with the .tmp suffix that the save test expects to be stripped.
		Uri filtered = HelperFiles.savePictureToFile(Host.app(), picture, "photo-filtered.png.tmp");
		controller = Robolectric.buildActivity(ActivityDone.class, new Intent(Host.app(), ActivityDone.class)
				.putExtra("uriOriginal", original.toString()).putExtra("uriFiltered", filtered.toString())).setup();
		activity = controller.get();
		return filtered;
	}
}
