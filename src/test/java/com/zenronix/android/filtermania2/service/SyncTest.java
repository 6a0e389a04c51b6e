/*
 * Checks how FMService fills FMDataSource and the app's files from the content server when the app
 * starts. openApp() builds ActivityCamera and has the host deliver the service start that the
 * activity requests. awaitIcons() then waits for the loader's last download step. Around that
 * path, the tests cover a mobile network, a server with no files, a bought category, and a service
 * stopped for lack of a network. They also call the data source, the JSON parser and the zip
 * extractor directly on duplicate, partial and escaping input.
 */
package com.zenronix.android.filtermania2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.zenronix.andgfxlib.LayerModal;
import com.zenronix.android.filtermania2.AskForDataConnection;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Filter;
import com.zenronix.android.filtermania2.Helper;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.HelperJSON;
import com.zenronix.android.filtermania2.HelperUrl;
import com.zenronix.android.filtermania2.Host;
import com.zenronix.android.filtermania2.camera.ActivityCamera;
import com.zenronix.android.filtermania2.database.FMDataSource;
import com.zenronix.android.filtermania2.market.ActivityFilterMarket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private static File icon(String name) {
		return HelperFiles.getFilePathToIcon(Host.app(), name);
	}

	/** The user opens the app: ActivityCamera starts FMService, which the host delivers. */
	private static void openApp() {
		Robolectric.buildActivity(ActivityCamera.class).setup();
		Host.startRequestedService();
	}

	/** Waits until the startup zip of the loader's last download step has been extracted. */
	private static void awaitIcons(final String last) throws Exception {
		// The wait ends when the named file exists and the startup preview zip is gone, so a zip
		// still being extracted does not pass. The limit passed is 20000.
		Host.await(() -> icon(last).exists() && !HelperFiles.getPreviewZipFilePathService(Host.app()).exists(), 20000);
	}

	/**
	 * Each category becomes fcid, alias and its flags, for example "1classic local available
	 * free," or "102vintage," for a remote paid one. One string comparison then checks order and
	 * every flag.
	 */
	private static String categories(FMDataSource ds) {
		StringBuilder sb = new StringBuilder();
		for (Category c : ds.getAllCategories()) {
			sb.append(c.getFcid()).append(c.getAlias()).append(c.isLocal() ? " local" : "")
					.append(c.isAvailable() ? " available" : "").append(c.isFree() ? " free," : ",");
		}
		return sb.toString();
	}

	/**
	 * One entry per filter, for example "1Warmclassic,".
	 */
	private static String filters(List<Filter> list) {
		StringBuilder sb = new StringBuilder();
		for (Filter f : list) {
			sb.append(f.getFid()).append(f.getName()).append(f.getCategoryAlias()).append(',');
		}
		return sb.toString();
	}

	/**
	 * rgb/alpha/blend per layer. A missing alpha appends as the text "null".
	 */
	private static String layers(List<LayerModal> list) {
		StringBuilder sb = new StringBuilder();
		for (LayerModal l : list) {
			sb.append(l.getRGBFile()).append('/').append(l.getAlphaFile()).append('/').append(l.getBlendMode()).append(',');
		}
		return sb.toString();
	}

	@Test
	public void loaderStoresCategoriesFiltersLayersIconsAndPreviews() throws Exception {
		Host.setUp();
		openApp();
		awaitIcons("f22_Icon_478.jpg");

		FMDataSource ds = new FMDataSource(Host.app());
		// The two local categories come first and are available. Remote 101 is free, but neither
		// remote category is available yet.
		assertEquals("1classic local available free,2mono local available free,101sunset free,102vintage,",
				categories(ds));
		// filters 2, 3 and 5 carry no fcid: they belong to the category named before them
		assertEquals("1Warmclassic,2Glowclassic,3Fadeclassic,4Noirmono,5Silvermono,"
				+ "11Dusksunset,12Embersunset,21Sepiavintage,22Fadedvintage,", filters(ds.getAllFilters()));
		assertEquals("glow/glow_a/DMBlendModeScreen,", layers(ds.getLayersByFid(2)));
		// Filter 5 has two layers, kept in this order.
		assertEquals("silver/null/DMBlendModeMultiply,frame/null/DMBlendModeNormal,", layers(ds.getLayersByFid(5)));
		assertEquals("ember/ember_a/DMBlendModeOverlay,", layers(ds.getLayersByFid(12)));
		for (String name : new String[] { "sunset.jpg", "vintage.jpg", "c101_Icon_478.jpg", "f11_Icon_478.jpg",
				"f12_Icon_478.jpg", "c102_Icon_478.jpg", "f21_Icon_478.jpg" }) {
			assertTrue(name, icon(name).exists());
		}
	}

	@Test
	public void previewsWaitOnMobileDataUntilTheUserAllowsThem() throws Exception {
		Host.setUp();
		Host.setNetwork(ConnectivityManager.TYPE_MOBILE);
		openApp();
		// On mobile data the wait stops at the category icon. The sleep leaves the loader time to
		// show that it does not go on to the filter previews.
		awaitIcons("vintage.jpg");
		Thread.sleep(1000);
		assertFalse(icon("f11_Icon_478.jpg").exists());

		// the user allows mobile data when the market asks
		Robolectric.buildActivity(ActivityFilterMarket.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();

		// the next start of the app (a new process), still on mobile data, downloads the previews
		shadowOf(Host.app()).clearStartedServices();
		Host.setUp();
		Host.setNetwork(ConnectivityManager.TYPE_MOBILE);
		openApp();
		awaitIcons("f22_Icon_478.jpg");
		assertTrue(icon("f11_Icon_478.jpg").exists());
	}

	@Test
	public void failedDownloadsLeaveTheDatabaseAsItWas() throws Exception {
		Host.setUp();
		// the content server has no files: every request fails
		ContentServer failing = ContentServer.start(new File("target/no-content"), new URL(HelperUrl.RES_URL));
		// Points the https.proxyPort system property at the failing server's port.
		System.setProperty("https.proxyPort", String.valueOf(failing.getPort()));
		openApp();
		// The wait ends when a log under this tag names filters_all.json, the failed filter-list
		// request.
		Host.await(() -> ShadowLog.getLogsForTag("Crashlytics").toString().contains("filters_all.json"), 20000);

		FMDataSource ds = new FMDataSource(Host.app());
		// Only the built-in categories and their five filters remain, and the icon folder is
		// empty.
		assertEquals("1classic local available free,2mono local available free,", categories(ds));
		assertEquals("1Warmclassic,2Glowclassic,3Fadeclassic,4Noirmono,5Silvermono,", filters(ds.getAllFilters()));
		assertEquals(0, HelperFiles.getIconPath(Host.app()).list().length);
	}

	@Test
	public void ownedCategoryIsDownloadedWithProgressNotificationAndMadeAvailable() throws Exception {
		Host.setUp();
		// The sunset SKU is marked bought before the app opens.
		Host.billing.markBought("filter_category_sunset");
		openApp();
		final FMDataSource ds = new FMDataSource(Host.app());
		// billing connects after the loader's start, so the purchase list waits behind loaderDone
		Host.await(() -> ds.getCategoryByFcid(101) != null && ds.getCategoryByFcid(101).isAvailable(), 60000);

		Category sunset = ds.getCategoryByFcid(101);
		// The stored length equals the size of the served package file, and the zip on disk has
		// that same length.
		assertEquals(new File("stubs/content/packages/sunset.zip").length(), (long) sunset.getLength());
		assertEquals(sunset.getLength().longValue(), HelperFiles.getPackageZipFilePath(Host.app(), sunset).length());
		assertTrue(icon(HelperFiles.getFilterIcon(12)).exists());
		assertEquals("11Dusksunset,12Embersunset,", filters(ds.getAvailableFiltersInCategory(101)));
		assertFalse(ds.getCategoryByFcid(102).isAvailable());
		Notification done = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(5);
		// Title and text are read from the notification with id 5.
		assertEquals("sunset", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Filters downloaded", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void destroyedServiceReleasesItsWakeLockAndThreads() throws Exception {
		Host.setUp();
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// started by the app and bound by the host: the service stops itself with no network
		openApp();
		// The test then calls onDestroy itself.
		Host.awaitServiceStopped(5000);
		Host.service.onDestroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Each thread whose name starts with ServiceStart must end within a 5000 ms join.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("ServiceStart")) {
				thread.join(5000);
				assertFalse(thread.getName(), thread.isAlive());
			}
		}
	}

	@Test
	public void storedCategoriesAndLayersOnDuplicatesAndMissingBlendMode() throws Exception {
		Host.setUp();
		FMDataSource ds = new FMDataSource(Host.app());
		new ServiceRequestInitalDatabase(null, Host.app(), ds).doRequest();
		// a category whose fcid is stored already: the stored one comes back, and can be blacklisted
		Category mono = ds.getCategoryByFcid(2);
		mono.setName("other");
		// createnewCategory returns the stored category, so the name changed on the copy has no
		// effect and "Mono" comes back.
		assertEquals("Mono", ds.createnewCategory(mono).getName());
		ds.blackListCategory(2);
		assertTrue(ds.getCategoryByFcid(2).isBlackList());

		// a layer without a blend mode is left out, the other layers of the batch are stored
		List<Filter> list = HelperJSON.getFiltersFromJSON(new JSONObject("{'response':{'list':["
				+ "{'fid':7,'name':'A','fcid':1,'layers':[{'rgb':'a','blend':'DMBlendModeScreen'},{'rgb':'b','blend':'DMBlendModeOverlay'}]}]}}"));
		list.get(0).getFilterModal().getLayers().get(0).setBlendMode(null);
		// createnewLayers returns the count it stored: one of the two layers, leaving only b.
		assertEquals(1, ds.createnewLayers(list));
		assertEquals("b/null/DMBlendModeOverlay,", layers(ds.getLayersByFid(7)));
	}

	@Test
	public void filterJsonWithAndWithoutAlphaAndFcid() throws Exception {
		Host.setUp();
		List<Filter> list = HelperJSON.getFiltersFromJSON(new JSONObject("{'response':{'list':["
				+ "{'fid':7,'name':'A','fcid':3,'layers':[{'rgb':'a','alpha':'m','blend':'DMBlendModeScreen'},"
				+ "{'rgb':'b','blend':'DMBlendModeOverlay'}]},"
				+ "{'fid':8,'name':'B','layers':[{'rgb':'c','blend':'DMBlendModeNormal'}]}]}}"));
		assertEquals(3, list.get(0).getFcid());
		assertEquals("A", list.get(0).getFilterModal().name);
		assertEquals("a/m/DMBlendModeScreen,b/null/DMBlendModeOverlay,", layers(list.get(0).getFilterModal().getLayers()));
		// A filter with no fcid parses to 0, which createnewFilters then replaces with the fcid of
		// the filter before it.
		assertEquals(0, list.get(1).getFcid());

		// a filter without fcid takes the one before it
		FMDataSource ds = new FMDataSource(Host.app());
		ds.createnewFilters(list);
		assertEquals(3, ds.getFilterByFid(8).getFcid());
	}

	@Test
	public void zipEntriesStayInTheirFolders() throws Exception {
		Host.setUp();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// "../up.png" is the one entry that leaves its folder, and the call must throw
		// IOException. f09 and cat.xml, which come before it, land in the icon folder and the
		// files folder. f10, after it, is not written, up.png is absent from the cache, and t.pkm
		// is not in the icon folder.
		for (String name : new String[] { "f09_Icon_240.jpg", "cat.xml", "t.pkm", "../up.png", "f10_Icon_240.jpg" }) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(name.getBytes());
		}
		zip.close();
		try {
			Helper.extractPackageZip(new ByteArrayInputStream(bytes.toByteArray()), Host.app());
			fail();
		} catch (IOException expected) {
		}
		// The icon's content is its own name, as written into the zip above.
		assertEquals("f09_Icon_240.jpg", new String(java.nio.file.Files.readAllBytes(icon("f09_Icon_240.jpg").toPath())));
		assertTrue(Host.app().getFileStreamPath("cat.xml").exists());
		File cache = HelperFiles.getAppCachePath(Host.app());
		assertFalse(new File(cache, "up.png").exists());
		assertFalse(icon("t.pkm").exists() || icon("f10_Icon_240.jpg").exists());
	}
}
