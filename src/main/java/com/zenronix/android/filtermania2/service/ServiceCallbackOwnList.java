package com.zenronix.android.filtermania2.service;

import com.zenronix.android.filtermania2.Category;

import java.util.List;

/**
 * The callback interface which is will be called at the end of a request with
 * returning data
 */

public interface ServiceCallbackOwnList {
	/**
	 * Called on the end of a request.
	 */
	public void onPackageOwnList(List<Category> categories);
}
