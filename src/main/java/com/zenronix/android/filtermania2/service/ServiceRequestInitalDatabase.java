/*
 * Seeds the database from the bundled assets, then marks as unavailable each remote category whose
 * package is not fully on the device. Both steps read and write through the same data source and
 * run in that order inside doRequest.
 */
package com.zenronix.android.filtermania2.service;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Filter;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.HelperJSON;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequestInitalDatabase extends ServiceRequestObject {
	private FMDataSource mDataSource;

	public ServiceRequestInitalDatabase(ServiceCallback cb, Context context,
			FMDataSource dataSource) {
		super(cb, context);
		mDataSource = dataSource;
	}

	@Override
	public void doRequest() {
		readLocalCategoriesToDataBase();
		checkPackagesAvailability();
	}

	private void checkPackagesAvailability() {
		// Example: a category recorded at 5,000,000 bytes whose zip is 4,200,000 bytes is marked
		// unavailable. So is one with no recorded length, or one with no file, since File.length
		// returns 0 for a missing file. A matching size leaves the row as it is.
		List<Category> remoteCategories = mDataSource.getAllRemoteCategories();
		for (Category remoteCategory : remoteCategories) {
			if (remoteCategory.getLength() != 0L) {
				File file = HelperFiles.getPackageZipFilePath(getContext(),
						remoteCategory);
				if (file.length() != remoteCategory.getLength()) {
					mDataSource.update_unavailable(remoteCategory.getFcid());
				}
			} else {
				mDataSource.update_unavailable(remoteCategory.getFcid());
			}
		}
	}

	private void readLocalCategoriesToDataBase() {
		JSONObject jsonLocalCategories;
		JSONObject jsonFilters;
		try {
			jsonLocalCategories = HelperJSON.getJSONFromAssets(getContext(),
					"categories_local.json");
			jsonFilters = HelperJSON.getJSONFromAssets(getContext(),
					"filters_local.json");
			// Both assets are parsed before the first write, so a read or parse failure leaves out
			// this step's data entirely and is only logged.
			List<Category> localCategories = HelperJSON.getCategoriesFromJSON(
					jsonLocalCategories, true, true);
			List<Filter> filters = HelperJSON.getFiltersFromJSON(jsonFilters);
			mDataSource.createLocalCategories(localCategories);
			mDataSource.createnewFilters(filters);
			mDataSource.createnewLayers(filters);
		} catch (IOException e) {
			Crashlytics.log(this.getClass().getName()
					+ "readLocalCategoriesToDataBase" + e.toString());
		} catch (JSONException e) {
			Crashlytics.log(this.getClass().getName()
					+ "readLocalCategoriesToDataBase" + e.toString());
		}
	}
}
