package com.zenronix.android.filtermania2.service;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * This class is responsible for loading all required data of this App.
 * 
 */
public class FMLoader {
	/**
	 * Handle back jobs for loading
	 */
	private ILoader iLoader;
	/**
	 * Context of service
	 */
	private Context mContext;
	/**
	 * service manager
	 */
	private ConnectivityManager mConnectivityManager;

	/**
	 * Both arguments are kept as given; start() calls every step on the loader, so a null loader
	 * fails on the first step.
	 */
	public FMLoader(Context context, ILoader newILoader) {
		iLoader = newILoader;
		mContext = context;
	}

	/**
	 * Leaves the loader null, so start() on an instance made this way throws before any request is
	 * queued.
	 */
	public FMLoader() {

	}

	/**
	 * Steps run in this order, and each only queues a request, so loaderDone is queued after them
	 * on the same handler and runs last.
	 */
	public void start() {
		requestInitialDataBase();
		requestCategoriesList();
		requestFiltersList();
		requestCategoriesPreviews();
		requestFiltersPreviews();
		finish();
	}

	private void requestInitialDataBase() {
		iLoader.initDataBase();
	}

	private void requestCategoriesList() {
		iLoader.requestCategoriesList();
	}

	private void requestFiltersList() {
		iLoader.requestFiltersList();
	}

	private void requestCategoriesPreviews() {
		iLoader.requestCategoriesPreviews();
	}

	private void requestFiltersPreviews() {
		iLoader.requestFiltersPreviews();
	}

	private void finish() {
		iLoader.loaderDone();
	}
}
