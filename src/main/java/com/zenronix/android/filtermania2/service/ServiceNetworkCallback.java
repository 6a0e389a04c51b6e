package com.zenronix.android.filtermania2.service;

/**
 * The callback interface which is will be called from service at the end of a
 * request.
 */

public interface ServiceNetworkCallback {
	/**
	 * Called from service on the end of a request.
	 * 
	 * @param result
	 *            the response of the request which caller has sent.
	 */
	public void onServiceResults(ServiceRequestNetworkObject result);
}
