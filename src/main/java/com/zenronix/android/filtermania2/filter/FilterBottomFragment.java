package com.zenronix.android.filtermania2.filter;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenronix.android.filtermania2.R;

/**
 * Bottom bar of the filter screen; each button forwards its click to the host activity.
 */
public class FilterBottomFragment extends Fragment implements View.OnClickListener {

	// 0: reset, 1: the category list shows, 2: the filter list shows.
	private int mToggle;
	private Button mButtonToggle;
	private IActivityFilter iListener;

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
		View v = inflater.inflate(R.layout.filter_bottom_fragment, container, false);
		mButtonToggle = (Button) v.findViewById(R.id.buttonToggleCategories);
		mButtonToggle.setOnClickListener(this);
		v.findViewById(R.id.buttonOpacity).setOnClickListener(this);
		v.findViewById(R.id.buttonUndo).setOnClickListener(this);
		v.findViewById(R.id.buttonAdd).setOnClickListener(this);
		v.findViewById(R.id.buttonMarket).setOnClickListener(this);
		// mToggle outlives the view, so the label is restored whenever the view is rebuilt.
		showToggle();
		return v;
	}

	/**
	 * Call this only after onCreateView, because showToggle uses mButtonToggle. Only 1 gives the
	 * filters label. 0 and 2 give the categories label.
	 */
	public void setCategoryNFilterToggle(int toggle) {
		mToggle = toggle;
		showToggle();
	}

	// The toggle button names the list a tap brings.
	private void showToggle() {
		mButtonToggle.setText(mToggle == 1 ? R.string.filter_button_filters : R.string.filter_button_categories);
	}

	@Override
	public void onClick(View v) {
		// Ids other than these five do nothing.
		switch (v.getId()) {
		case R.id.buttonToggleCategories:
			// The categories come up unless the activity, going back to the filters, sets 2.
			setCategoryNFilterToggle(1);
			iListener.onToggleCategories();
			break;
		case R.id.buttonOpacity:
			iListener.onToggleOpacity();
			break;
		case R.id.buttonUndo:
			iListener.onFilterUndo();
			break;
		case R.id.buttonAdd:
			iListener.onFilterAdd();
			break;
		case R.id.buttonMarket:
			iListener.onFilterMarketSelected();
			break;
		}
	}
}
