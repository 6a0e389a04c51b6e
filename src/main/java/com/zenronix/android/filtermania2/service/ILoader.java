package com.zenronix.android.filtermania2.service;

/**
 * This interface defines what should be implemented by different object which
 * needs loading of their data
 */

public interface ILoader {
	/**
	 * Called first by FMLoader so local data exists before remote lists are merged.
	 */
	public void initDataBase();

	public void requestCategoriesList();

	public void requestFiltersList();

	public void requestCategoriesPreviews();

	/**
	 * Not called by FMLoader; the service triggers it once billing connects.
	 */
	public void requestPurchesList();

	public void requestPackages();

	public void requestFiltersPreviews();

	public void loaderDone();
}
