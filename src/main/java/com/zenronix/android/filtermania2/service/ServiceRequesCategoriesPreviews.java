/*
 * Downloads the category preview archive and unpacks it, but only when some category marked
 * unavailable in the database lacks its image file. The stream overload saves the response body to
 * the service zip path and extracts it. It then deletes the zip and notifies any callback. The
 * progress callbacks do nothing.
 */
package com.zenronix.android.filtermania2.service;

import android.content.Context;

import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Helper;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.database.FMDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ServiceRequesCategoriesPreviews extends
		ServiceRequestNetworkObject implements IProgress {

	private FMDataSource mDataSource;
	private ServiceCallback mCallBack;

	public ServiceRequesCategoriesPreviews(Context context, String url,
			String requestMethod, ServiceCallback callback,
			FMDataSource dataSource) {
		super(callback, context, url, requestMethod);
		mCallBack = callback;
		mDataSource = dataSource;
	}

	@Override
	public void doRequest() {
		// Example: three unavailable categories with one image missing fire one download of the
		// whole archive. An empty list, or all images present, fires none.
		List<Category> categories = mDataSource.getUnAvailableCategories();
		boolean isMissingCategory = false;
		for (Category category : categories) {
			File file = HelperFiles.getCategoryImageFilePath(getContext(),
					category);
			if (!file.exists()) {
				isMissingCategory = true;
			}
		}
		if (isMissingCategory)
			super.doRequest();
	}

	@Override
	public void doRequest(final InputStream in, final Long length) {
		File fullPathDest = HelperFiles.getPreviewZipFilePathService(getContext());
		try {
			HelperFiles.saveFileWithProgress(getContext(), in, length,
					fullPathDest, this);
			InputStream in2 = new FileInputStream(fullPathDest);
			try {
				Helper.extractPackageZip(in2, getContext());
			} finally {
				in2.close();
			}
			// Deletion and the callback sit inside the try, so they happen only after a successful
			// save and extraction.
			fullPathDest.delete();
			if (mCallBack != null)
				mCallBack.onServiceResult();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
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
