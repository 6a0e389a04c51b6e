/*
 * Parses the filter list response and writes both the filters and their layers to the data source.
 * A failure while converting the JSON is logged to Crashlytics.
 */
package com.zenronix.android.filtermania2.service;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.zenronix.android.filtermania2.Filter;
import com.zenronix.android.filtermania2.HelperJSON;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.io.InputStream;
import java.util.List;

import org.json.JSONException;

public class ServiceRequestFiltersList extends ServiceRequestJSON {
	private static final String TAG = "ServiceRequestCategoriesList";
	private FMDataSource mDatasource;

	public ServiceRequestFiltersList(Context context, String url,
			String requestMethod, FMDataSource dataSource) {
		super(context, null, url, requestMethod);
		mDatasource = dataSource;
	}

	@Override
	public void doRequest(final InputStream in, final Long length) {
		// Fills getJsonResponse; null means the body could not be read or parsed, so nothing is
		// written.
		super.doRequest(in, length);
		if (getJsonResponse() != null) {
			try {
				List<Filter> filtersFromServer = HelperJSON
						.getFiltersFromJSON(getJsonResponse());
				// Filters and layers are both built from the same parsed list, with the filters
				// written first.
				mDatasource.createnewFilters(filtersFromServer);
				mDatasource.createnewLayers(filtersFromServer);
			} catch (JSONException e) {
				Crashlytics
						.log("ServiceRequestCategoriesList" +
						"getCategoriesListFromServer:onServiceResults:JSONException");
			}
		}
	}
}
