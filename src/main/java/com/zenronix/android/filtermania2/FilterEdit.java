package com.zenronix.android.filtermania2;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.zenronix.andgfxlib.CameraDelegate;

/**
 * The editor's view: holds the GL surface that draws the photo and its filter layers.
 */
public class FilterEdit extends FrameLayout implements CameraDelegate {
	public MyGLSurfaceView mSurfaceView;

	public FilterEdit(Context context, Activity activity) {
		super(context);
		// The surface is built with this view and the activity, and it is this layout's only
		// child.
		mSurfaceView = new MyGLSurfaceView(context, this, activity);
		addView(mSurfaceView);
	}

	// The editor shows a still photo, so there is no camera to start.
	@Override
	public void initCamera() {
	}
}
