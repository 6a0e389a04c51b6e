package com.zenronix.android.filtermania2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import java.io.InputStream;
import java.io.IOException;
import android.provider.MediaStore;
import android.net.Uri;
import android.graphics.BitmapFactory;
import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;
import com.zenronix.andgfxlib.MyGL20Renderer;
import com.zenronix.android.filtermania2.database.FMDataSource;
import com.zenronix.android.filtermania2.database.FMSQLiteHelper;
import com.zenronix.android.filtermania2.service.FMService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import contentserver.ContentServer;

/**
 * The host's part of the runs: what a device and its services do that Robolectric does not. Each
 * test calls {@link #setUp()} first, as a fresh start of the app's process on a device.
 */
public final class Host {

	/**
	 * The action the app binds billing with; together with the package set below, it matches the
	 * bind so that it connects to billing.
	 */
	public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	private static ContentServer server;

	public static BillingStandIn billing;
	public static FMService service;
	/** Camera ids that another app holds: opening one fails, as on a device. */
	public static final Set<Integer> camerasInUse = new HashSet<Integer>();

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A device with a back and a front camera, on Wi-Fi, with the content server and billing. */
	public static void setUp() throws Exception {
		// a new process: the last one's service threads end, the app's static database handles start empty
		if (service != null) {
			// The previous test's service threads are ended before the handles below are dropped.
			endService();
		}
		// These fields are static and outlive a test; clearing them makes the first use in this
		// test open the database anew.
		setStatic(FMDataSource.class, "database", null);
		setStatic(FMSQLiteHelper.class, "fmSQLiteHelper", null);
		service = null;

		// Started once and kept for every later test in the JVM; the socket factory and proxy are
		// set again on each call.
		if (server == null) {
			server = ContentServer.start(new File("stubs/content"), new URL(HelperUrl.RES_URL));
		}
		// the device trusts the server's certificate
		HttpsURLConnection.setDefaultSSLSocketFactory(ContentServer.getSocketFactory());
		// Every HTTPS connection goes through the local server as its proxy, so requests for
		// HelperUrl.RES_URL reach it.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));

		Map<String, String> prices = new HashMap<String, String>();
		prices.put("filter_category_all", "$2.99");
		prices.put("filter_category_vintage", "$0.99");
		billing = new BillingStandIn(prices);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BILLING_BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);

		// Camera 0 faces back and camera 1 faces front; tests that flip the camera expect id 1 to
		// be the front one.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		// camerasInUse and ShadowCamera's infos are static, so both are emptied before being
		// filled again.
		camerasInUse.clear();
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/** Connects the device to Wi-Fi or mobile data. */
	public static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Creates FMService as the system does for a bind (BIND_AUTO_CREATE), and registers its binder
	 * so that binding to it connects.
	 */
	public static FMService createService() {
		// Created at most once per setUp; later calls return the same instance.
		if (service == null) {
			create(new Intent(app(), FMService.class));
			// Runs what onCreate posted to the main thread.
			idle();
		}
		return service;
	}

	/**
	 * Delivers the start that the app asked for (ActivityCamera's startService) to FMService: as on
	 * a device, onCreate and onStartCommand run before the billing connection arrives.
	 */
	public static FMService startRequestedService() {
		// Robolectric lists the binds with the starts: the billing binds are skipped
		Intent started;
		// Each call takes one entry off the queue; the loop throws once the queue runs out without
		// an FMService start.
		do {
			started = shadowOf(app()).getNextStartedService();
			if (started == null) {
				throw new IllegalStateException("the app did not start FMService");
			}
		} while (started.getComponent() == null
				|| !FMService.class.getName().equals(started.getComponent().getClassName()));
		// If createService already made the service, only onStartCommand is delivered, as for a
		// service that is running.
		if (service == null) {
			create(started);
		}
		// Flags 0 and start id 1: the first start in this process.
		service.onStartCommand(started, 0, 1);
		idle();
		return service;
	}

	private static void create(Intent intent) {
		// get() runs none of the lifecycle, so onCreate is called here by hand, once.
		service = Robolectric.buildService(FMService.class, intent).get();
		service.onCreate();
		// From now on, bindService calls for FMService connect to this binder.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), FMService.class),
				service.onBind(intent));
	}

	/** Runs the main thread until the service's loader has stopped it. */
	public static void awaitServiceStopped(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		// Each pass runs the main thread's queued work, so results posted by the service's threads
		// are handled, then waits 50 ms.
		while (!shadowOf(service).isStoppedBySelf()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("FMService did not stop");
			}
			idle();
			Thread.sleep(50);
		}
		// Runs what the stop itself posted.
		idle();
	}

	/** Runs the main thread until the condition holds, while background threads work. */
	public static void await(java.util.concurrent.Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		// A condition that is already true returns at once, without running the main thread.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("condition not met in time");
			}
			idle();
			Thread.sleep(20);
		}
	}

	/** How many of the activity's fragments carry the tag. */
	public static int fragments(Activity activity, String tag) {
		int count = 0;
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (tag.equals(fragment.getTag())) count++;
		}
		return count;
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** What the GL thread does for a surface of size x size: size it, then draw one frame. */
	public static void drawFrame(MyGL20Renderer renderer, int size) {
		// The GL10 argument is null, so these calls must not use it. idle makes sure callbacks
		// posted during the frame have run before this returns.
		renderer.onSurfaceChanged(null, size, size);
		renderer.onDrawFrame(null);
		idle();
	}

	/** Stops the service's two threads after the request in hand; the loader's wait for purchases ends. */
	private static void endService() throws Exception {
		// The service keeps its two loopers private, so they are read by reflection.
		Looper[] loopers = { (Looper) field(FMService.class, "mServiceLooper").get(service),
				(Looper) field(FMService.class, "mServiceLooperOther").get(service) };
		// Set before the loopers quit: an empty list of owned categories ends the loader's wait
		// for purchases, so the request in hand can finish.
		field(FMService.class, "mOwnCategoriesList").set(service, new ArrayList<Category>());
		for (Looper looper : loopers) {
			// quit drops the queued messages and lets the running one end. join waits at most 60 s
			// per thread and then carries on.
			looper.quit();
			looper.getThread().join(60000);
		}
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	/** The device's camera: its pictures are real JPEGs, delivered on the main thread. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected static Camera open(int cameraId) {
			// Ids in camerasInUse fail with the message a device gives.
			if (camerasInUse.contains(cameraId)) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}

		@Implementation
		protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				final Camera.PictureCallback jpeg) {
			// The callbacks run only when the main looper is idled, not inside takePicture itself.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (shutter != null) shutter.onShutter();
					if (jpeg != null) jpeg.onPictureTaken(picture(), camera);
				}
			});
		}

		/** As on a device: a copy of the camera's settings, and no flash on the front camera. */
		@Implementation
		protected Camera.Parameters getParameters() {
			// A new Parameters object is filled from the flattened settings, so changing it leaves
			// the camera's own settings as they are.
			Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
					ClassParameter.from(Camera.class, camera));
			parameters.unflatten(super.getParameters().flatten());
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(ReflectionHelpers.<Integer>getField(this, "id"), info);
			// With the flash keys removed, getFlashMode on the front camera returns null.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				parameters.remove("flash-mode-values");
				parameters.remove("flash-mode");
			}
			return parameters;
		}

		/** A 640x480 sensor picture: its top half red, its bottom half blue. */
		static byte[] picture() {
			Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.BLUE);
			// Rows 0 to 239 of 480 are red, which is the top half.
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 640; x++) {
					bitmap.setPixel(x, y, Color.RED);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return out.toByteArray();
		}
	}

	/** The device's MediaStore: getBitmap decodes the image (Robolectric's hands back a blank 100x100 one). */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMediaStore {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// decodeStream returns null for data that is not an image, and so getBitmap does too.
			InputStream in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		}
	}
}
