/*
 * Robolectric tests of the camera screen and the crop step, each starting from Host.setUp. They
 * open ActivityCamera, feed its preview's surface callbacks by hand, click buttons and idle the
 * main looper. They then follow the started intents through CropImage to ActivityFilter and decode
 * the 700x700 PNG handed over to check where it is red. Host's shadows supply the cameras, flash
 * support and cameras held by other apps.
 */
package com.zenronix.android.filtermania2.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenronix.android.filtermania2.Host;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.crop.CropImage;
import com.zenronix.android.filtermania2.filter.ActivityFilter;
import com.zenronix.android.filtermania2.service.FMService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * Both the gallery pick result and cropIntent point at this uri, so both read whatever
	 * register last stored for it.
	 */
	private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

	private ActivityController<ActivityCamera> controller;
	private ActivityCamera camera;
	private CameraPreview preview;

	/** Opens the camera screen; its window then creates the preview's surface, as on a device. */
	private void open() {
		controller = Robolectric.buildActivity(ActivityCamera.class).setup();
		camera = controller.get();
		// The preview is taken as the first child of the mask view's parent, so this breaks if the
		// layout puts another view before it.
		preview = (CameraPreview) ((ViewGroup) camera.findViewById(R.id.mask).getParent()).getChildAt(0);
		// The fake holder does not run its callbacks itself, so surfaceCreated is sent to each
		// registered one to give the preview a created surface.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
	}

	private void click(int id) {
		camera.findViewById(id).performClick();
		// Idling runs work posted by the click, such as the camera's picture callback, before the
		// caller asserts.
		Host.idle();
	}

	@Test
	public void startShowsPreviewBarsAndStartsService() throws Exception {
		Host.setUp();
		open();
		Camera back = preview.getCamera();
		assertTrue(shadowOf(back).isPreviewing());
		assertSame(preview.getHolder(), shadowOf(back).getPreviewDisplay());
		View top = camera.getFragmentManager().findFragmentByTag("cameraTopFragment").getView();
		assertEquals(camera.getString(R.string.app_name), ((TextView) top).getText().toString());
		assertTrue(top.isShown());
		assertTrue(camera.findViewById(R.id.buttonTakePicture).isShown());
		assertEquals(FMService.class.getName(), shadowOf(camera).getNextStartedService().getComponent().getClassName());
		String app = camera.getPackageName();
		assertTrue(shadowOf(Host.app()).hasReceiverForIntent(new Intent(app + ".action.PUSH_MESSAGE_RECEIVE")));
		assertTrue(shadowOf(Host.app()).hasReceiverForIntent(
				new Intent(app + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION")));
		// recreated on a configuration change: each part once
		camera = controller.recreate().get();
		// After recreate, a count above one for any tag would mean fragments restored from saved
		// state were added again.
		for (String tag : new String[] { "Camera", "cameraTopFragment", "bottom" }) {
			assertEquals(tag, 1, Host.fragments(camera, tag));
		}
	}

	@Test
	public void flashFlipAndShutterEndInFilterScreen() throws Exception {
		Host.setUp();
		open();
		Camera back = preview.getCamera();
		click(R.id.buttonFlash);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, back.getParameters().getFlashMode());
		click(R.id.buttonFlipCamera);
		assertTrue(shadowOf(back).isReleased());
		// Id 1 is the front camera that Host.setUp registers.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(preview.getCamera()).isPreviewing());
		click(R.id.buttonTakePicture);
		// the front camera's picture turns -90 degrees: the sensor's top half (red) goes left
		Bitmap picture = filterPicture(shadowOf(camera).getNextStartedActivity());
		// In the 700x700 result at mid height 350, x=100 lies in the red left half and x=600 in
		// the blue right half.
		assertTrue(Color.red(picture.getPixel(100, 350)) > 200 && Color.red(picture.getPixel(600, 350)) < 50);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void flashStepsRoundSupportedModesOnly() throws Exception {
		Host.setUp();
		open();
		// Each click steps to the next supported mode: on, off, auto, then round to on. Host's
		// front camera has its flash keys removed, so after the flip the mode is null.
		String[] expected = { "on", "off", "auto", "on" };
		for (String mode : expected) {
			click(R.id.buttonFlash);
			assertEquals(mode, preview.getCamera().getParameters().getFlashMode());
		}
		click(R.id.buttonFlipCamera);
		click(R.id.buttonFlash);
		assertNull(preview.getCamera().getParameters().getFlashMode());
	}

	/** A flip to a camera that another app holds keeps no released camera; the screen pauses and resumes. */
	@Test
	public void flipToACameraInUse() throws Exception {
		Host.setUp();
		// The front camera fails to open until it is cleared, so the flip releases the back camera
		// and is left with none.
		Host.camerasInUse.add(1);
		open();
		Camera back = preview.getCamera();
		click(R.id.buttonFlipCamera);
		assertTrue(shadowOf(back).isReleased());
		assertNull(preview.getCamera());
		controller.pause();
		Host.camerasInUse.clear();
		// With the front camera free, resuming opens id 1, the camera the screen was last switched
		// to.
		controller.resume();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertFalse(shadowOf(preview.getCamera()).isReleased());
	}

	@Test
	public void galleryPickIsCroppedIntoFilterScreen() throws Exception {
		Host.setUp();
		open();
		click(R.id.buttonOpenGrallery);
		Intent pick = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A cancelled pick starts nothing and leaves the camera screen open.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertFalse(camera.isFinishing());

		click(R.id.buttonOpenGrallery);
		pick = shadowOf(camera).getNextStartedActivity();
		// In a 400x200 picture the centred 200x200 square, from x=100 to 300, is red.
		register(png(400, 200));
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
		assertRed(crop(shadowOf(camera).getNextStartedActivity()));
	}

	@Test
	public void cropTakesCentredSquareOfReadableImages() throws Exception {
		Host.setUp();
		register(png(200, 400));
		assertRed(crop(cropIntent()));

		// Bytes that do not decode make CropImage finish on launch without starting the filter
		// screen.
		register("not an image".getBytes());
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, cropIntent()).setup().get();
		assertTrue(cropImage.isFinishing());
		assertNull(shadowOf(cropImage).getNextStartedActivity());
	}

	private static Intent cropIntent() {
		return new Intent(Host.app(), CropImage.class).setAction(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, PICKED);
	}

	/** A picture whose centred square is red and the rest blue. */
	private static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		int size = Math.min(width, height);
		Canvas canvas = new Canvas(bitmap);
		// Clips to the centred square. For 200x400, size is 200 and the rect runs from (0,100) to
		// (200,300).
		canvas.clipRect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		canvas.drawColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void register(byte[] data) {
		shadowOf(Host.app().getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(data));
	}

	private static Bitmap crop(Intent intent) throws Exception {
		assertEquals(CropImage.class.getName(), intent.getComponent().getClassName());
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		cropImage.findViewById(R.id.buttonCrop).performClick();
		assertTrue(cropImage.isFinishing());
		return filterPicture(shadowOf(cropImage).getNextStartedActivity());
	}

	/** Checks that ActivityFilter is opened on a 700x700 PNG in the app's tmp folder, and returns it. */
	private static Bitmap filterPicture(Intent intent) throws Exception {
		assertEquals(ActivityFilter.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("image/png", intent.getType());
		// Only CLEAR_TOP is required; the mask check ignores any other flags.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		File file = new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The picture must sit directly in the tmp folder under the app's external files dir.
		assertEquals(new File(Host.app().getExternalFilesDir(null), "tmp"), file.getParentFile());
		BitmapFactory.Options options = new BitmapFactory.Options();
		byte[] data = Files.readAllBytes(file.toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		assertEquals("image/png", options.outMimeType);
		assertEquals(700, picture.getWidth());
		assertEquals(700, picture.getHeight());
		return picture;
	}

	private static void assertRed(Bitmap picture) {
		// Samples both diagonals at 2, 350 and 697, mirrored through 699 - xy, giving points near
		// all four corners and the centre. Each must be exactly red, so the crop may hold nothing
		// from the blue border once scaled to 700.
		for (int xy : new int[] { 2, 350, 697 }) {
			assertEquals(Color.RED, picture.getPixel(xy, xy));
			assertEquals(Color.RED, picture.getPixel(699 - xy, xy));
		}
	}
}
