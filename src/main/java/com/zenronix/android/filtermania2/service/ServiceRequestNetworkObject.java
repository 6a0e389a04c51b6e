/*
 * Performs one blocking HTTP request per doRequest call, using the URL and method held in its
 * fields. setUrl can change the URL between calls, and category is only carried for subclasses.
 */
package com.zenronix.android.filtermania2.service;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.HelperUrl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request to the content server: doRequest() fetches the current URL and hands the body of an
 * HTTP 200 answer, with its Content-Length, to doRequest(InputStream, Long). Any other answer or
 * a failed connection is only logged.
 */
public abstract class ServiceRequestNetworkObject extends ServiceRequestObject {
	private static final String TAG = "ServiceRequestNetworkObject";
	private String url;
	private String requestMethod;
	private Category category;

	public ServiceRequestNetworkObject(ServiceCallback cb, Context context, String url, String requestMethod) {
		super(cb, context);
		this.url = url;
		this.requestMethod = requestMethod;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	@Override
	public void doRequest() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(requestMethod);
			connection.setConnectTimeout(HelperUrl.CONNECTION_TIMEOUT);
			connection.setReadTimeout(HelperUrl.CONNECTION_READTIMEOUT);
			// Getting the response code sends the request and waits for the reply, so a connect or
			// read timeout surfaces here as an IOException.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// getContentLength gives -1 when the length is unknown, so subclasses can receive
				// -1. They must finish reading the stream before returning, because finally
				// disconnects.
				doRequest(connection.getInputStream(), Long.valueOf(connection.getContentLength()));
			} else {
				Crashlytics.log(TAG + " " + url + " HTTP " + responseCode);
			}
		} catch (IOException e) {
			Crashlytics.log(TAG + " " + url + " " + e.toString());
		} finally {
			// Null only when URL parsing or openConnection failed before the assignment; a
			// malformed URL is an IOException too, so it lands in the catch.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public abstract void doRequest(InputStream in, Long length);
}
