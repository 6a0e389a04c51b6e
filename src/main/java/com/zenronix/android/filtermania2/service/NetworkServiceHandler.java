/*
 * Runs each queued request's doRequest on the looper it is built with, one message at a time, in
 * arrival order.
 */
package com.zenronix.android.filtermania2.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Service handle messages on a separate thread
 * 
 * 
 */
public class NetworkServiceHandler extends Handler {

	protected NetworkServiceHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		ServiceRequestObject sRequest = (ServiceRequestObject) msg.obj;
		sRequest.doRequest();
	}
}
