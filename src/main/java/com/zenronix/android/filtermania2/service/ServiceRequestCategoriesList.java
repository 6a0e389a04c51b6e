/*
 * Parses the category list response into categories and stores them as remote categories in the
 * data source. The base class first turns the stream into a JSON object; a read or parse failure
 * leaves it null, and then nothing is stored.
 */
package com.zenronix.android.filtermania2.service;

import android.content.Context;
import android.util.Log;

import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.HelperJSON;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.io.InputStream;
import java.util.List;

import org.json.JSONException;

public class ServiceRequestCategoriesList extends ServiceRequestJSON {
	private static final String TAG = "ServiceRequestCategoriesList";
	private FMDataSource mDatasource;

	public ServiceRequestCategoriesList(Context context, String url,
			String requestMethod, FMDataSource dataSource) {
		super(context, null, url, requestMethod);
		mDatasource = dataSource;
	}

	@Override
	public void doRequest(final InputStream in, final Long length) {
		// Must run first: it fills getJsonResponse, which is null when reading or parsing failed.
		super.doRequest(in, length);
		if (getJsonResponse() != null) {
			try {
				List<Category> categoriesFromServer = HelperJSON
						.getCategoriesFromJSON(getJsonResponse(), false, false);
				mDatasource.createRemoteCategories(categoriesFromServer);
			} catch (JSONException e) {
				Log.v(TAG,
						"getCategoriesListFromServer:onServiceResults:JSONException");
			}
		}
	}
}
