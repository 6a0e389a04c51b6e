/*
 * Base for screens that need both FMService and the in-app billing service: onCreate starts both
 * bindings, onDestroy drops them, and each ServiceConnection sets or clears its field before
 * calling the matching subclass hook. The billing helpers all call through mGBSerivce, which is
 * null until afterGBServiceConnection, so they should run only between that hook and
 * afterGBServiceDisconnected. checkPackageOwned and getPackagePrice store their results in fields
 * that isOwn and getPrice return, so each read must come after its query.
 */
package com.zenronix.android.filtermania2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.zenronix.android.filtermania2.service.FMService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen bound to FMService and to the billing service from onCreate to onDestroy; the subclasses
 * are told when each connects or drops, and use the billing calls below once billing is connected.
 */
public abstract class BindedActivity extends Activity {
	/**
	 * Set from the binder in onServiceConnected; null before that and after a disconnect.
	 */
	protected FMService mFMService;
	/**
	 * Billing proxy; null until the billing connection arrives and again after it drops.
	 */
	protected IInAppBillingService mGBSerivce;

	/**
	 * false until checkPackageOwned has run.
	 */
	private boolean mIsOwn;
	/**
	 * null until getPackagePrice finds the SKU; a later query that fails leaves the earlier price
	 * in place.
	 */
	private String mPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, FMService.class), mServiceConn, Context.BIND_AUTO_CREATE);
		Intent bIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the intent point at the billing service of the
		// com.android.vending app only.
		bIntent.setPackage("com.android.vending");
		bindService(bIntent, mGBServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding pairs with the two binds in onCreate; onServiceDisconnected is not sent for
		// this, so the after-disconnect hooks do not run here.
		unbindService(mServiceConn);
		unbindService(mGBServiceConn);
	}

	protected abstract void afterServiceConnection();

	protected abstract void afterServiceDisconnected();

	protected abstract void afterGBServiceConnection();

	protected abstract void afterGBServiceDisconnected();

	/**
	 * Records whether billing lists the SKU "filter_category_" + alias as bought; read it with isOwn().
	 */
	protected void checkPackageOwned(String alias) throws RemoteException {
		// For alias "x" the SKU checked is "filter_category_x"; a failed purchases query yields an
		// empty list, so mIsOwn becomes false.
		mIsOwn = getOwnedSkus().contains("filter_category_" + alias);
	}

	protected boolean isOwn() {
		return mIsOwn;
	}

	/**
	 * Records the price billing gives for the SKU; read it with getPrice().
	 */
	protected void getPackagePrice(String sku) throws RemoteException, JSONException {
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(sku);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		// Billing API version 3, item type "inapp", asking for the one SKU put under ITEM_ID_LIST.
		Bundle skuDetails = mGBSerivce.getSkuDetails(3, getPackageName(), "inapp", querySkus);
		// Response code 0 means success; any other code leaves mPrice unchanged.
		if (skuDetails.getInt("RESPONSE_CODE") == 0) {
			for (String details : skuDetails.getStringArrayList("DETAILS_LIST")) {
				JSONObject object = new JSONObject(details);
				// Each DETAILS_LIST entry is a JSON string; only the entry whose productId equals
				// the SKU sets mPrice to its "price" string.
				if (object.getString("productId").equals(sku)) {
					mPrice = object.getString("price");
				}
			}
		}
	}

	protected String getPrice() {
		return mPrice;
	}

	/**
	 * Marks as bought each category whose SKU billing lists as bought.
	 */
	protected void checkCategoryOwnership(List<Category> categories) throws RemoteException {
		List<String> ownedSkus = getOwnedSkus();
		for (Category category : categories) {
			// Categories not listed keep their current flag; none is set back to false here.
			if (ownedSkus.contains("filter_category_" + category.getAlias())) {
				category.setBought(true);
			}
		}
	}

	private List<String> getOwnedSkus() throws RemoteException {
		List<String> ownedSkus = new ArrayList<String>();
		Bundle ownedItems = mGBSerivce.getPurchases(3, getPackageName(), "inapp", null);
		// On any response code other than 0 the empty list is returned, so callers treat a failed
		// query as owning nothing.
		if (ownedItems.getInt("RESPONSE_CODE") == 0) {
			ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		}
		return ownedSkus;
	}

	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mFMService = null;
			afterServiceDisconnected();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only with FMService's own MyBinder, which requires the service to run
			// in this process.
			mFMService = ((FMService.MyBinder) service).getService();
			afterServiceConnection();
		}
	};

	private ServiceConnection mGBServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mGBSerivce = null;
			afterGBServiceDisconnected();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder in the AIDL proxy that the billing calls above use.
			mGBSerivce = IInAppBillingService.Stub.asInterface(service);
			afterGBServiceConnection();
		}
	};
}
