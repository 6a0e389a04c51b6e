/*
 * Inflates the done screen's top bar and sends each tap on its home button to the host through
 * IActivityDone. The host is cast in onAttach, so a host without IActivityDone fails there with a
 * ClassCastException; the reference is dropped in onDetach.
 */
package com.zenronix.android.filtermania2.done;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronix.android.filtermania2.R;

/**
 * Top bar of the done screen: home goes back to the camera.
 */
public class DoneTopFragment extends Fragment implements View.OnClickListener {

	private IActivityDone iListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		iListener = (IActivityDone) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		iListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.done_top_fragment, container, false);
		v.findViewById(R.id.buttonHome).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		iListener.onHome();
	}
}
