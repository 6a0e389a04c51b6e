/*
 * Reads a response body line by line into a string and parses it as one JSON object, which
 * subclasses read through getJsonResponse. Failures are logged to Crashlytics and leave the
 * response null, which is the signal subclasses check.
 */
package com.zenronix.android.filtermania2.service;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequestJSON extends ServiceRequestNetworkObject {
	private static final String TAG = "ServiceRequestJSON";
	private JSONObject jsonResponse;

	public ServiceRequestJSON(Context context, ServiceCallback serviceCallback,
			String url, String requestMethod) {
		super(serviceCallback, context, url, requestMethod);
	}

	@Override
	public void doRequest(InputStream in, Long length) {
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line;
		StringBuilder sb = new StringBuilder();
		// Clearing first keeps a response from an earlier run of this object from being read as
		// the current one.
		setJsonResponse(null);
		try {
			while ((line = br.readLine()) != null) {
				// Line breaks are put back so the text keeps its lines; JSON ignores them between
				// tokens.
				sb.append(line + "\n");
			}
			setJsonResponse(new JSONObject(sb.toString()));
		} catch (IOException e) {
			Crashlytics
					.log(TAG
							+ " IOException:postProcessReturnJson");
		} catch (JSONException e) {
			Crashlytics.log(TAG
					+ " JSON Exception:postProcessReturnJson");
		} finally {
			try {
				// Closing the reader in finally also closes the response stream, whether or not
				// parsing succeeded.
				br.close();
			} catch (IOException e) {
				Crashlytics.log(TAG + e.toString());
			}
		}
		if (getJsonResponse() == null) {
		}
	}

	public JSONObject getJsonResponse() {
		return jsonResponse;
	}

	public void setJsonResponse(JSONObject jsonResponse) {
		this.jsonResponse = jsonResponse;
	}
}
