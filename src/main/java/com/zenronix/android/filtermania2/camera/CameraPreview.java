package com.zenronix.android.filtermania2.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.List;

/**
 * Shows the preview of the camera it is given. The preview starts once there are both a camera
 * and a surface, whichever comes first.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private boolean mHasSurface;

	public CameraPreview(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * Starts the preview at once if the surface exists. Otherwise surfaceCreated starts it.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;
		startPreview();
	}

	public void setCamera(Camera camera, int cameraId) {
		setCamera(camera);
	}

	// The previous camera has already been released by the caller.
	public void switchCamera(Camera camera, int cameraId) {
		setCamera(camera);
	}

	/**
	 * Steps the camera to the next of its supported flash modes, back to the first after the last.
	 */
	public void changeFlashMode() {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || modes.isEmpty()) {
			return;
		}
		// indexOf gives -1 for a null or unlisted current mode, so the cycle restarts at index 0.
		// Example: with [off, auto, on] and current on, (2 + 1) % 3 = 0, which is off.
		int next = (modes.indexOf(parameters.getFlashMode()) + 1) % modes.size();
		parameters.setFlashMode(modes.get(next));
		mCamera.setParameters(parameters);
	}

	private void startPreview() {
		if (mCamera != null && mHasSurface) {
			try {
				// The display has to be set before startPreview for frames to show.
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (IOException e) {
				// On failure the error is logged and the preview stays stopped.
				Crashlytics.logException(e);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so a camera set after this waits for the next surfaceCreated.
		mHasSurface = false;
		if (mCamera != null) {
			// Only the preview stops. The camera is kept for the next surface.
			mCamera.stopPreview();
		}
	}
}
