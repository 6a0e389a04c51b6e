/*
 * Shows one category's filters with preview images and an unlock button, and runs that category's
 * free download or paid purchase. onCreate reads the category id from the intent, loads the
 * category and its filters from the database, and derives the product id from the alias. It puts
 * an "Original" entry first in the grid. When billing connects, the button label is set to free, a
 * price, or owned and disabled. A click either downloads at once or starts a purchase whose
 * result, if it matches the product id, triggers the same download. A static progress dialog and a
 * static handler let progress messages update the screen by Integer value.
 */
package com.zenronix.android.filtermania2.market;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenronix.android.filtermania2.BindedActivity;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Filter;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.TopFragment;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFilterMarketInside extends BindedActivity implements OnClickListener {

	static final String TAG = "ActivityFilterMarketInside";

	private FrameLayout mFrameLayout;
	private GridView mGridview;

	private FMDataSource mDataSource;

	/**
	 * Base context, used only to resolve the category image path.
	 */
	private Context mContext;

	private Category mCategory;

	private Button mButtonUnlock;

	private ImageView mImageViewCategory;
	private TextView mTextViewCategoryName;

	private ContentResolver mContentResolver;

	/**
	 * Product id derived from the alias, for example alias "retro" gives "filter_category_retro".
	 */
	private String mMarketId;
	private String mAlias;
	private int categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_market_inside);

		// The adapter further down gets the activity itself, not this base context, because it
		// casts its context to Activity.
		mContext = getBaseContext();

		// Static so the static handler can reach it. It is cleared in onDestroy.
		sPd = new ProgressDialog(this);

		sPd.setIndeterminate(false);
		// Determinate horizontal style, so integer progress values from the handler move the bar.
		sPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mFrameLayout = (FrameLayout) findViewById(R.id.frameLayoutFilterMarketInside);
		mGridview = (GridView) findViewById(R.id.gridViewFilterMarketInside);
		mImageViewCategory = (ImageView) findViewById(R.id.imageViewCategoryInsideFilterMarket);
		mTextViewCategoryName = (TextView) findViewById(R.id.textViewCategoryInsideFilterMarket);
		mButtonUnlock = (Button) findViewById(R.id.buttonCategoryInsideFilterMarketUnlock);
		mButtonUnlock.setOnClickListener(this);

		Intent intent = getIntent();
		// A missing extra gives 0. The long is narrowed to int for the database lookups.
		categoryId = (int) intent.getLongExtra("categoryId", 0);

		mContentResolver = getContentResolver();
		mDataSource = new FMDataSource(this);

		mCategory = mDataSource.getCategoryByFcid(categoryId);
		List<Filter> filters = mDataSource.getFiltersInCategory(categoryId);

		mAlias = mCategory.getAlias();
		mMarketId = "filter_category_" + mAlias;

		String name = mCategory.getName();
		mTextViewCategoryName.setText(name);

		try {
			// An unreadable icon closes the screen. finish() only schedules the close, so the
			// setup below still runs.
			loadCategoryIcon();
		} catch (IOException e) {
			Crashlytics.log(e.toString());
			finish();
		}

		// Entry placed at position 0 for the unfiltered image. The inside adapter recognizes it by
		// the name "Original" and loads the original preview instead of a filter preview.
		Filter fakeFilter = new Filter("Original", categoryId);
		filters.add(0, fakeFilter);

		FilterMarketInsideAdapter adapter = new FilterMarketInsideAdapter(this, filters);
		mGridview.setAdapter(adapter);

		// After a recreation the system has restored the top fragment.
		if (savedInstanceState == null) {
			addMarketTopFragment();
		}

	}

	private void addMarketTopFragment() {
		TopFragment topFragment = new TopFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(mFrameLayout.getId(), topFragment, "topFragment");
		ft.commit();
	}

	private void loadCategoryIcon() throws FileNotFoundException, IOException {
		File fileCat = HelperFiles.getCategoryImageFilePath(mContext, mCategory);
		// With no image file the view keeps its layout default, and no error is raised.
		if (fileCat.exists()) {
			Bitmap bMap = MediaStore.Images.Media.getBitmap(mContentResolver, Uri.fromFile(fileCat));
			mImageViewCategory.setImageBitmap(bMap);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the static field would keep the finished screen alive
		sPd = null;
	}

	@Override
	protected void afterServiceConnection() {
	}

	@Override
	protected void afterServiceDisconnected() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonCategoryInsideFilterMarketUnlock:
			unlockCategory();
			break;
		}

	}

	private void unlockCategory() {

		// Free categories skip billing and download at once. Paid ones go through the purchase
		// flow, whose result is handled in onActivityResult.
		if (mCategory.isFree()) {
			mFMService.downloadCategory(mCategory);
		} else {
			Bundle buyIntentBundle;
			try {
				// Same flow as the all-categories purchase, but for this category's product id.
				// Request code 1001 ties the result to onActivityResult.
				buyIntentBundle = mGBSerivce.getBuyIntent(3, getPackageName(), mMarketId, "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");
				PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");

				if (buyIntent != null) {
					startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(),
							0, 0, 0);
				} else {
					Crashlytics.log("buyIntentBundle.getParcelable(\"BUY_INTENT\") returned null");
				}
			} catch (RemoteException e) {
				Crashlytics.logException(e);
			} catch (IntentSender.SendIntentException e) {
				Crashlytics.logException(e);
			}

		}
	}

	@Override
	protected void afterGBServiceConnection() {

		if (mCategory.isFree()) {
			mButtonUnlock.setText("Unlock For Free");
		} else {
			try {
				// Ownership is checked with the bare alias, while the price lookup and purchase
				// use the full product id.
				checkPackageOwned(this.mAlias);
				if (!isOwn()) {
					getPackagePrice(mMarketId);
					mButtonUnlock.setText("Unlock For " + getPrice());
				} else {
					// Disabling the button stops a second purchase of an owned category.
					mButtonUnlock.setEnabled(false);
					mButtonUnlock.setText(getString(R.string.button_owend));
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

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

				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					// The download runs only on RESULT_OK and when the purchased productId equals
					// this screen's product id.
					if (sku.contentEquals(mMarketId)) {
						mFMService.downloadCategory(mCategory);
					}
				} catch (JSONException e) {
					Crashlytics.log("ActivityFilterMarketInside Failed to parse purchase data.");
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Shared by every instance of the screen. It is set in onCreate and nulled in onDestroy.
	 */
	static ProgressDialog sPd;
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Integer) {
				Integer pInteger = (Integer) msg.obj;
				sPd.setProgress(pInteger);
			}
		}
	};

}
