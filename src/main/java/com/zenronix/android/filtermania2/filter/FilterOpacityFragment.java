/*
 * Connects the seek bar and the done button to the host through IActivityFilter: every progress
 * change, whether from the user or from code, is sent as progress divided by the bar's max, and
 * done calls onFilterOpacityFragmentDone. The host is cast in onAttach and dropped in onDetach.
 */
package com.zenronix.android.filtermania2.filter;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zenronix.android.filtermania2.R;

/**
 * Opacity bar of the filter being previewed: the seek bar starts at the default opacity 0.5 and
 * reports each change as 0..1.
 */
public class FilterOpacityFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private IActivityFilter iListener;

	public static FilterOpacityFragment newInstance() {
		return new FilterOpacityFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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
		View v = inflater.inflate(R.layout.filter_opacity_fragment, container, false);
		((SeekBar) v.findViewById(R.id.seekBarOpacity)).setOnSeekBarChangeListener(this);
		v.findViewById(R.id.buttonOpacityDone).setOnClickListener(this);
		return v;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The float cast keeps the division from truncating: progress 50 of max 100 gives 0.5
		// rather than 0.
		iListener.onOpacitySelected((float) progress / seekBar.getMax());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		iListener.onFilterOpacityFragmentDone();
	}
}
