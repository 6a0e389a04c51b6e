package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store's in-app billing service: there is no store and no payment here, so it
 * answers unpaid. It reports the prices of the catalogue it was given, gives no buy intent, and
 * lists as purchases only the SKUs that markBought was called for (a test's own call).
 */
public class BillingStandIn extends IInAppBillingService.Stub {
	/** BILLING_RESPONSE_RESULT_OK */
	private static final int RESULT_OK = 0;
	/** BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: nothing can be paid here */
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private Map<String, String> mPrices;
	private Set<String> mBought = new HashSet<String>();

	public BillingStandIn(Map<String, String> prices) {
		mPrices = prices;
	}

	public synchronized void markBought(String sku) {
		mBought.add(sku);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mPrices.containsKey(sku)) {
				details.add(json("productId", sku, "type", type, "price", mPrices.get(sku)));
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String sku : mBought) {
			skus.add(sku);
			// Only productId and packageName, where the store's purchase data also holds
			// purchaseState and purchaseToken.
			data.add(json("productId", sku, "packageName", packageName));
			// An empty signature, where the store signs the purchase data.
			signatures.add("");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	private static String json(String... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				object.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object.toString();
	}
}
