package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push service SDK's PushManager, which no reachable registry serves. There is
 * no push server here: the start-up registration is only logged.
 */
public class PushManager {
	private static final String TAG = "PushManager";
	private String mAppId;
	private String mSenderId;

	public PushManager(Context context, String appId, String senderId) {
		mAppId = appId;
		mSenderId = senderId;
	}

	public void onStartup(Context context) {
		Log.i(TAG, "no push server: not registering " + mAppId + " / " + mSenderId);
	}
}
