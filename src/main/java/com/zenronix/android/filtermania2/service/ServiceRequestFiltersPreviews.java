/*
 * Downloads and unpacks filter preview archives, either for one given category or for every
 * category the database marks unavailable. Each category gets its own URL and is fetched only when
 * its filters lack previews; otherwise any callback is told at once. A callback marks a user
 * request, which saves to a different zip path from the start-up request.
 */
package com.zenronix.android.filtermania2.service;

import android.content.Context;

import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Filter;
import com.zenronix.android.filtermania2.Helper;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.HelperUrl;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ServiceRequestFiltersPreviews extends ServiceRequestNetworkObject
		implements IProgress {

	private FMDataSource mDataSource;
	private ServiceCallback mCallBack;
	static final String requestMethod = "GET";

	/**
	 * With no category set, doRequest walks all unavailable categories.
	 */
	public ServiceRequestFiltersPreviews(Context context,
			ServiceCallback callback, FMDataSource dataSource) {
		super(callback, context, null, requestMethod);
		mCallBack = callback;
		mDataSource = dataSource;
	}

	public ServiceRequestFiltersPreviews(Context context,
			ServiceCallback callback, FMDataSource dataSource, Category category) {
		super(callback, context, null, requestMethod);
		mCallBack = callback;
		setCategory(category);
		mDataSource = dataSource;
	}

	@Override
	public void doRequest() {
		if (getCategory() != null) {
			requestPreviewForCategory(getCategory());
		} else {
			// Example: three unavailable categories, two of them lacking previews, give two
			// downloads. With a callback it is called once per category, three times in all.
			List<Category> categories = mDataSource.getUnAvailableCategories();
			for (Category category : categories) {
				requestPreviewForCategory(category);
			}
		}
	}

	private void requestPreviewForCategory(Category category) {
		// The same request object is reused across the loop, so the URL is set anew for each
		// category before it is fetched.
		setUrl(HelperUrl.getCategoryInsidePreviewUrl(category));
		List<Filter> filters = mDataSource.getFiltersInCategory(category
				.getFcid());

		if (!HelperFiles.checkHasPreview(getContext(), filters)) {
			super.doRequest();
		} else {
			if (mCallBack != null)
				mCallBack.onServiceResult();
		}

	}

	@Override
	public void doRequest(final InputStream in, final Long length) {
		File fullPathDest;
		// User requests and start-up requests run on different threads, so they save to different
		// zip paths and do not overwrite each other's file.
		if (mCallBack == null) {
			fullPathDest = HelperFiles.getPreviewZipFilePathService(getContext());
		} else {
			fullPathDest = HelperFiles.getPreviewZipFilePathUser(getContext());
		}
		try {
			HelperFiles.saveFileWithProgress(getContext(), in, length,
					fullPathDest, this);
			InputStream in2 = new FileInputStream(fullPathDest);
			try {
				Helper.extractPackageZip(in2, getContext());
			} finally {
				in2.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			// A failed save or extraction also ends the request: the zip goes and the caller is
			// told.
			fullPathDest.delete();
			if (mCallBack != null)
				mCallBack.onServiceResult();
		}
	}

	@Override
	public void onProgress(int percent) {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onStart() {
	}
}
