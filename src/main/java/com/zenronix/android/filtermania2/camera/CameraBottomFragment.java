/*
 * Inflates the camera's bottom bar, registers itself as the shutter button's listener and forwards
 * each click to the host through ICameraBottomFragmentInterface. The host reference is taken in
 * onAttach and cleared in onDetach.
 */
package com.zenronix.android.filtermania2.camera;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronix.android.filtermania2.R;

/**
 * Bottom bar of the camera screen; the shutter button forwards its click to the host activity.
 */
public class CameraBottomFragment extends Fragment implements View.OnClickListener {

	/**
	 * The host activity, held only between onAttach and onDetach.
	 */
	private ICameraBottomFragmentInterface iBottomListener;

	public interface ICameraBottomFragmentInterface {
		void onTakePicture();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			iBottomListener = (ICameraBottomFragmentInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ICameraBottomFragmentInterface");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		iBottomListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.camera_bottom_fragment, container, false);
		v.findViewById(R.id.buttonTakePicture).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		iBottomListener.onTakePicture();
	}
}
