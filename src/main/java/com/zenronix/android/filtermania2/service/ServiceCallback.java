package com.zenronix.android.filtermania2.service;

/**
 * The callback interface which is will be called at the end of a request.
 */

public interface ServiceCallback {
	/**
	 * Called on the end of a request.
	 */
	public void onServiceResult();
}
