/*
 * Checks the filter market screens against the data that FMService syncs into FMDataSource. sync()
 * calls the service's requests by hand: database, category list, filter list, then category
 * previews. It then waits until two remote categories, each with its icon file, are stored. The
 * tests build ActivityFilterMarket and ActivityFilterMarketInside on that data and compare each
 * shown image with its stored file pixel by pixel. They also check the mobile-data question, a
 * free unlock against a paid one, and SKUs marked bought through Host.billing.
 */
package com.zenronix.android.filtermania2.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronix.android.filtermania2.AskForDataConnection;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Filter;
import com.zenronix.android.filtermania2.Helper;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.Host;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.database.FMDataSource;
import com.zenronix.android.filtermania2.service.FMService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	/**
	 * Set by sync(). availableFids() and the data-source checks need sync() to have run first.
	 */
	private FMDataSource ds;

	/**
	 * The sync's own requests, until the remote categories and their icons are stored; its loader
	 * is not run, so no download of its outlives the test.
	 */
	private void sync() throws Exception {
		FMService service = Host.createService();
		service.initDataBase();
		service.requestCategoriesList();
		service.requestFiltersList();
		service.requestCategoriesPreviews();
		// A separate data source that reads what the service stored.
		ds = new FMDataSource(Host.app());
		// Host.await gets this condition and a limit of 30000. It holds only when exactly two
		// remote categories exist and every one has its icon file, so one category alone, or two
		// categories with a missing icon, does not end the wait.
		Host.await(() -> {
			List<Category> remote = ds.getAllRemoteCategories();
			for (Category c : remote) {
				if (!icon(c).exists()) return false;
			}
			return remote.size() == 2;
		}, 30000);
	}

	private static File icon(Category c) {
		return HelperFiles.getCategoryImageFilePath(Host.app(), c);
	}

	/**
	 * sameAs requires equal size and every pixel equal to the decoded file. A view without an
	 * item_image child is taken to be the ImageView itself, as with the category image on the
	 * inside screen.
	 */
	private static boolean shows(View row, File file) {
		ImageView image = (ImageView) row.findViewById(R.id.item_image);
		if (image == null) image = (ImageView) row;
		return ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(file.getPath()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a new view with no recycled one, so the row reflects the adapter's data
	 * without waiting for the grid's layout.
	 */
	private static View row(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * Runs the activity through setup, then calls Host.idle() before any check reads its views.
	 */
	private static ActivityFilterMarket market() {
		ActivityFilterMarket market = Robolectric.buildActivity(ActivityFilterMarket.class).setup().get();
		Host.idle();
		return market;
	}

	private static ActivityFilterMarketInside inside(long fcid) {
		Intent intent = new Intent(Host.app(), ActivityFilterMarketInside.class).putExtra("categoryId", fcid);
		ActivityFilterMarketInside inside = Robolectric.buildActivity(ActivityFilterMarketInside.class, intent).setup().get();
		Host.idle();
		return inside;
	}

	/**
	 * Null when no fragment was added under this tag, which is how the tests see that no question
	 * was asked.
	 */
	private static AskForDataConnection question(Activity a) {
		return (AskForDataConnection) a.getFragmentManager().findFragmentByTag("askForDataConnection");
	}

	private List<Long> availableFids() {
		List<Long> fids = new ArrayList<Long>();
		for (Filter f : ds.getAllAvailableFilters()) fids.add(f.getFid());
		return fids;
	}

	@Test
	public void mobileDataIsAskedOnce() throws Exception {
		Host.setUp();
		Host.createService();
		// On the default network the market asks nothing.
		assertNull(question(market()));
		Host.setNetwork(ConnectivityManager.TYPE_MOBILE);
		// recreated on a configuration change: each part and the question once
		ActivityFilterMarket market = Robolectric.buildActivity(ActivityFilterMarket.class).setup().recreate().get();
		for (String tag : new String[] { "topFragment", "filterMarketBottomFragment", "askForDataConnection" }) {
			assertEquals(tag, 1, Host.fragments(market, tag));
		}
		AskForDataConnection ask = question(market);
		assertNotNull(ask);
		((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// After the positive button, mobile data counts as allowed, and a newly built market asks
		// nothing. The question therefore comes at most once.
		assertTrue(Helper.isDataConnection(Host.app()));
		assertNull(question(market()));
	}

	@Test
	public void marketShowsCategoriesAndOpensOne() throws Exception {
		Host.setUp();
		sync();
		final ActivityFilterMarket market = market();
		GridView grid = (GridView) market.findViewById(R.id.gridViewFilterMarket);
		// Two items, the same count that sync() waited for.
		assertEquals(2, grid.getCount());
		Category sunset = (Category) grid.getItemAtPosition(0);
		assertEquals("Sunset", ((TextView) row(grid, 0).findViewById(R.id.item_text)).getText().toString());
		assertTrue(shows(row(grid, 0), icon(sunset)));
		assertTrue(shows(row(grid, 1), icon((Category) grid.getItemAtPosition(1))));
		assertEquals("Buy all for $2.99", text(market, R.id.buttonFilterMarketBuyAll));
		// The inside preview for filter 11 is not on disk yet. After the category opens, the
		// inside screen shows it, as checked below.
		assertFalse(HelperFiles.getCategoryInsidePreviewFilePath(market, 11).exists());

		// 101 is Sunset's fcid. The started intent is awaited, not read at once, because the test
		// does not assume the market starts the inside screen during the click.
		grid.performItemClick(row(grid, 0), 0, 101);
		Host.await(() -> shadowOf(market).peekNextStartedActivity() != null, 30000);
		Intent intent = shadowOf(market).getNextStartedActivity();
		// recreated on a configuration change, it shows the same
		ActivityFilterMarketInside inside = Robolectric.buildActivity(ActivityFilterMarketInside.class, intent).setup()
				.recreate().get();
		assertEquals(1, Host.fragments(inside, "topFragment"));
		assertEquals("Sunset", text(inside, R.id.textViewCategoryInsideFilterMarket));
		assertTrue(shows(inside.findViewById(R.id.imageViewCategoryInsideFilterMarket), icon(sunset)));
		GridView previews = (GridView) inside.findViewById(R.id.gridViewFilterMarketInside);
		// Three items; positions 1 and 2 show the previews of filters 11 and 12, and position 0 is
		// not checked.
		assertEquals(3, previews.getCount());
		assertTrue(shows(row(previews, 1), HelperFiles.getCategoryInsidePreviewFilePath(inside, 11)));
		assertTrue(shows(row(previews, 2), HelperFiles.getCategoryInsidePreviewFilePath(inside, 12)));
	}

	@Test
	public void unlockDownloadsFreeButNotUnpaid() throws Exception {
		Host.setUp();
		sync();
		// Category 102 is priced at $0.99. Its unlock click is followed by no intent-sender
		// request here, so nothing is bought or queued.
		ActivityFilterMarketInside vintage = inside(102);
		Button unlock = (Button) vintage.findViewById(R.id.buttonCategoryInsideFilterMarketUnlock);
		assertEquals("Unlock For $0.99", unlock.getText().toString());
		unlock.performClick();
		assertNull(shadowOf(vintage).getLastIntentSenderRequest());

		// Category 101 is free, so its unlock queues the package download.
		unlock = (Button) inside(101).findViewById(R.id.buttonCategoryInsideFilterMarketUnlock);
		assertEquals("Unlock For Free", unlock.getText().toString());
		unlock.performClick();
		// one queue: once the free package is in, anything queued before it is done too
		Host.await(() -> availableFids().contains(12L), 30000);
		// Filter 11 of the same package is available as well. Filter 21, of unpaid category 102,
		// is not, and 102 itself stays unavailable.
		assertTrue(availableFids().contains(11L));
		assertFalse(availableFids().contains(21L));
		assertFalse(ds.getCategoryByFcid(102).isAvailable());
	}

	@Test
	public void boughtSkusShowOwned() throws Exception {
		Host.setUp();
		sync();
		// Both the buy-all SKU and the vintage SKU are marked bought before the market is built.
		Host.billing.markBought("filter_category_all");
		Host.billing.markBought("filter_category_vintage");
		ActivityFilterMarket market = market();
		Button buyAll = (Button) market.findViewById(R.id.buttonFilterMarketBuyAll);
		assertEquals("Owned", buyAll.getText().toString());
		assertFalse(buyAll.isEnabled());
		GridView grid = (GridView) market.findViewById(R.id.gridViewFilterMarket);
		Category sunset = (Category) grid.getItemAtPosition(0);
		Category vintage = (Category) grid.getItemAtPosition(1);
		assertFalse(sunset.isBought());
		assertTrue(vintage.isBought());
		// The unbought row still shows its stored icon, while the bought row shows another image.
		assertTrue(shows(row(grid, 0), icon(sunset)));
		assertFalse(shows(row(grid, 1), icon(vintage)));

		Button unlock = (Button) inside(102).findViewById(R.id.buttonCategoryInsideFilterMarketUnlock);
		assertEquals("Owned", unlock.getText().toString());
		assertFalse(unlock.isEnabled());
	}
}
