/*
 * Inflates the filter screen's top bar and forwards a tap on its next button to the host's onNext.
 * The host is held as an IActivityFilter from attach until detach.
 */
package com.zenronix.android.filtermania2.filter;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronix.android.filtermania2.R;

/**
 * Top bar of the filter screen: "next" finishes the editing.
 */
public class FilterTopFragment extends Fragment implements View.OnClickListener {

	private IActivityFilter iListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IActivityFilter, or attaching throws
		// ClassCastException.
		iListener = (IActivityFilter) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		iListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.filter_top_fragment, container, false);
		v.findViewById(R.id.buttonNext).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		iListener.onNext();
	}
}
