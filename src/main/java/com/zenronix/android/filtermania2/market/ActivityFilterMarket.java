/*
 * Lists the downloadable filter categories in a grid, sells an all-categories unlock through Play
 * in-app billing, and opens a category's detail screen. onCreate builds the layout and, on a fresh
 * start only, adds the top and bottom fragments. When the billing service connects,
 * afterGBServiceConnection checks and shows the all-categories price or owned state, loads the
 * remote categories, checks which are owned and only then builds the grid adapter. A grid tap asks
 * the service for a preview and, once it reports back, starts the detail screen. A purchase
 * started from the bottom fragment returns through onActivityResult, which downloads every
 * category.
 */
package com.zenronix.android.filtermania2.market;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.crashlytics.android.Crashlytics;
import com.zenronix.android.filtermania2.AskForDataConnection;
import com.zenronix.android.filtermania2.BindedActivity;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Helper;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.TopFragment;
import com.zenronix.android.filtermania2.database.FMDataSource;
import com.zenronix.android.filtermania2.market.FilterMarketBottomFragment.IFilterMarketBottomFragmentInterface;
import com.zenronix.android.filtermania2.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFilterMarket extends BindedActivity implements OnItemClickListener, IFilterMarketBottomFragmentInterface {

	/**
	 * Product id used for the all-categories price lookup, the purchase request and the check of
	 * the returned purchase.
	 */
	static final String SKU_ALL_CATEGORIES = "filter_category_all";
	private FMDataSource mDataSource;
	private FilterMarketAdapter mFilterMarketAdapter;

	private FrameLayout mFrameLayout;

	private FilterMarketBottomFragment mFilterMarketBottomFragment;

	private GridView mGridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on only while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.filter_market);

		mFrameLayout = (FrameLayout) findViewById(R.id.frameLayoutFilterMarket);
		mGridview = (GridView) findViewById(R.id.gridViewFilterMarket);
		mDataSource = new FMDataSource(getBaseContext());

		// After a recreation the system has restored the fragments.
		if (savedInstanceState != null) {
			// The tag must match the one used in addFilterMarketBottomFragment, or the field is
			// left null after recreation.
			mFilterMarketBottomFragment = (FilterMarketBottomFragment) getFragmentManager().findFragmentByTag("filterMarketBottomFragment");
			return;
		}

		mFilterMarketBottomFragment = new FilterMarketBottomFragment();

		addMarketTopFragment();
		addFilterMarketBottomFragment();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The dialog needs all four conditions: not asked before, a connected network, that
		// network not Wi-Fi, and no dialog already shown under the tag, such as one restored after
		// rotation.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (!Helper.askedDataConnection(this) && netInfo != null && netInfo.isConnected()
				&& netInfo.getType() != ConnectivityManager.TYPE_WIFI && getFragmentManager().findFragmentByTag("askForDataConnection") == null) {
			AskForDataConnection askForDataConnection = new AskForDataConnection();
			askForDataConnection.show(getFragmentManager(), "askForDataConnection");
		}
	}

	private void addMarketTopFragment() {

		TopFragment topFragment = new TopFragment();

		getFragmentManager().beginTransaction().add(mFrameLayout.getId(), topFragment, "topFragment").commit();
	}

	private void addFilterMarketBottomFragment() {
		getFragmentManager()
				.beginTransaction()
				.add(mFrameLayout.getId(), mFilterMarketBottomFragment,
						"filterMarketBottomFragment").commit();
	}

	@Override
	protected void afterServiceConnection() {
	}

	@Override
	protected void afterServiceDisconnected() {
	}

	/**
	 * Copies only the Category elements of a List payload. Any other payload, or a list with no
	 * Category in it, leaves catList empty.
	 */
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Category> catList = new ArrayList<Category>();
			if (msg.obj instanceof List<?>) {
				for (int i = 0; i < ((List<?>) msg.obj).size(); i++) {
					Object item = ((List<?>) msg.obj).get(i);
					if (item instanceof Category) {
						catList.add((Category) item);
					}
				}
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The adapter and this listener are both set in afterGBServiceConnection, so a tap can
		// only arrive after the adapter exists.
		Category cat = (Category) mFilterMarketAdapter.getItem(position);

		// Copied into a final local so the anonymous callback can use it. The detail screen reads
		// it back as the long extra "categoryId".
		final long fcid = cat.getFcid();

		mFMService.getFilterPreview(cat, new ServiceCallback() {

			@Override
			public void onServiceResult() {
				Intent intentFilterMarketInside = new Intent(ActivityFilterMarket.this,
						ActivityFilterMarketInside.class);
				intentFilterMarketInside.putExtra("categoryId", fcid);
				startActivity(intentFilterMarketInside);
			}

		});
	}

	@Override
	protected void afterGBServiceConnection() {

		try {
			// The base-class queries come in pairs: isOwn is read after checkPackageOwned, and
			// getPrice after getPackagePrice for the same product id.
			checkPackageOwned("all");
			if (!isOwn()) {
				getPackagePrice(SKU_ALL_CATEGORIES);
				mFilterMarketBottomFragment.setPriceForAll(getPrice());
			} else {
				mFilterMarketBottomFragment.setBoughtAll();
			}
		} catch (RemoteException e1) {
			Crashlytics.logException(e1);
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}

		List<Category> unavailableCategories = mDataSource.getAllRemoteCategories();

		try {
			// Ownership is checked on the list before it is handed to the adapter. If the call
			// fails, the grid is still shown with the list as loaded.
			checkCategoryOwnership(unavailableCategories);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		mGridview.setOnItemClickListener(this);
		mFilterMarketAdapter = new FilterMarketAdapter(getBaseContext(), unavailableCategories);
		mGridview.setAdapter(mFilterMarketAdapter);

	}

	private void unlockCategory() {
		Bundle buyIntentBundle;
		try {
			// Asks billing API version 3 for a purchase intent for the all-categories product as a
			// one-time "inapp" item.
			buyIntentBundle = mGBSerivce.getBuyIntent(3, getPackageName(), SKU_ALL_CATEGORIES, "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");
			PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (buyIntent != null) {
				// Request code 1001 is the value onActivityResult matches. If no BUY_INTENT comes
				// back, only a log entry is written and no purchase screen opens.
				startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(),
						0, 0, 0);
			} else {
				Crashlytics.log("unlockCategory:PendingIntent:null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void afterGBServiceDisconnected() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {

			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == RESULT_OK) {

				// For example, purchase data whose productId is "filter_category_all" triggers
				// downloadAllCategories. Any other product id is ignored.
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					if (sku.contentEquals(SKU_ALL_CATEGORIES)) {
						mFMService.downloadAllCategories();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBuyAll() {
		unlockCategory();
	}

}
