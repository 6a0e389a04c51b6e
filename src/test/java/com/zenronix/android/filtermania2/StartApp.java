/*
 * Sets up the host, launches the camera activity and then delivers its queued FMService start, in
 * that order, since startRequestedService needs the start that the launch requested. It waits up
 * to two minutes for the service to stop itself. It then prints the view tree and the stored
 * categories and filters, and writes a PNG of the screen under target.
 */
package com.zenronix.android.filtermania2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenronix.android.filtermania2.camera.ActivityCamera;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches the camera screen in its host, lets the background sync that it
 * starts run to its end, then shows the screen and what the sync stored. Not a test; run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.setUp();
		ActivityCamera activity = Robolectric.buildActivity(ActivityCamera.class).setup().get();
		Host.startRequestedService();
		System.out.println("Camera screen open; background sync running...");
		// Throws IllegalStateException if the service has not stopped itself within 120000 ms.
		// Each poll idles the main looper so work posted from the sync runs.
		Host.awaitServiceStopped(120000);

		View screen = activity.getWindow().getDecorView();
		System.out.println("Views of the camera screen:");
		print(screen, "  ");

		FMDataSource dataSource = new FMDataSource(activity);
		System.out.println("Categories in the database:");
		for (Category c : dataSource.getAllCategories()) {
			System.out.println("  " + c.getFcid() + " " + c.getAlias() + " \"" + c.getName() + "\" local=" + c.isLocal()
					+ " available=" + c.isAvailable() + " free=" + c.isFree());
		}
		System.out.println("Filters in the database:");
		for (Filter f : dataSource.getAllFilters()) {
			System.out.println("  " + f.getFid() + " \"" + f.getName() + "\" in " + f.getCategoryAlias() + ", "
					+ dataSource.getLayersByFid(f.getFid()).size() + " layer(s)");
		}

		// Draws the decor view at its laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start-camera.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the screen: target/start-camera.png");
	}

	/**
	 * Recursively prints one line per view, two more spaces deeper per level. Each line has the
	 * view's resource entry name, its text for a TextView, and a hidden mark for any visibility
	 * other than VISIBLE.
	 */
	private static void print(View view, String indent) {
		String id = "";
		try {
			id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			// an id made at run time has no name
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
