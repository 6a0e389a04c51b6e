/*
 * Holds the server endpoints and network timeouts. Builds download URLs for categories from their
 * alias, matching the local file names that HelperFiles derives from the same alias.
 */
package com.zenronix.android.filtermania2;

import android.net.Uri;

public class HelperUrl {
	public static final String API_URL = "https://api.photofx.example";
	public static final String RES_URL = "https://cdn.photofx.example/filtermania2/android";
	public static final String MARKET_URI_FACEBOOK = "market://details?id=com.facebook.katana";
	public static final String MARKET_URI_INSTAGRAM = "market://details?id=com.instagram.android";
	/**
	 * Both timeouts are in milliseconds.
	 */
	public static final int CONNECTION_TIMEOUT = 15000; //15 sec
	public static final int CONNECTION_READTIMEOUT = 10000; //10 sec
    private static final String TAG = "HelperUrl";
	
	public static String getCategoryInsidePreviewUrl(Category category) {
		return RES_URL + "/icons_478/" + category.getAlias() + ".zip";
	}
	
	public static String getCategoryZipImageUrl() {
		return RES_URL + "/cat_icons.zip";
	}
	
	public static String getCategoryListUrl() {
		return RES_URL + "/categories_all.json";
	}
	
	public static String getFilterListUrl() {
		return RES_URL + "/filters_all.json";
	}
	
	/**
	 * Uses the same alias-plus-".zip" name as HelperFiles.getPackageZipFilePath, so a downloaded
	 * package maps one-to-one onto its local file.
	 */
	public static String getPackageUrl(Category category) {
		return RES_URL + "/packages/" + category.getAlias() + ".zip";
	}
	
	public static Uri getUriMarketFaceBook() {
		return Uri.parse(MARKET_URI_FACEBOOK);
	}
	
	public static Uri getUriMarketInstagram() {
		return Uri.parse(MARKET_URI_INSTAGRAM);
	}
}
