/*
 * Shows the filters given to newInstance as a strip, one item per filter, with the icon
 * HelperFiles names from its fid. A tap clears the previous selection, marks the tapped item
 * selected and sends that Filter to the host. The host then drives the layer marks:
 * setFilterInLayers pushes the selected position and activates its item, and unSetPositionInLayers
 * pops the last one, leaving that item activated only while its position is still on the stack.
 * The stack holds one entry per applied layer, so undo steps back through the layers in reverse
 * order.
 */
package com.zenronix.android.filtermania2.filter;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronix.android.filtermania2.Filter;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

/**
 * A strip of filters. The item being previewed is marked selected; the items applied as layers
 * are marked activated, the last applied on top of mPositionsInLayers.
 */
public class FilterSelectorFragment extends Fragment implements View.OnClickListener {

	private static final String ARG_FILTERS = "filters";

	private ArrayList<Filter> mFilters;
	private LinearLayout mStrip;
	// -1 when no filter is previewed
	private int mSelected = -1;
	private Stack<Integer> mPositionsInLayers = new Stack<Integer>();
	private IActivityFilter iListener;

	public static FilterSelectorFragment newInstance(ArrayList<Filter> filters, String categoryAlias) {
		FilterSelectorFragment frag = new FilterSelectorFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARG_FILTERS, filters);
		frag.setArguments(args);
		return frag;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate so that mFilters is ready before onCreateView, including after a
		// recreation from the saved arguments.
		mFilters = getArguments().getParcelableArrayList(ARG_FILTERS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.filter_strip, container, false);
		mStrip = (LinearLayout) v.findViewById(R.id.linearLayoutStrip);
		for (int i = 0; i < mFilters.size(); i++) {
			Filter filter = mFilters.get(i);
			File icon = HelperFiles.getFilePathToIcon(getActivity(), HelperFiles.getFilterIcon(filter.getFid()));
			addStripItem(inflater, mStrip, filter.getName(), icon, i, this);
		}
		return v;
	}

	/**
	 * Adds an item with its name and icon, tagged with its position; without the icon file it
	 * shows button_category.
	 */
	static void addStripItem(LayoutInflater inflater, LinearLayout strip, String name, File icon, int position, View.OnClickListener listener) {
		View item = inflater.inflate(R.layout.filter_strip_item, strip, false);
		ImageView image = (ImageView) item.findViewById(R.id.imageViewStripItem);
		// The default image is set first, so it stays when the icon file is missing or fails to
		// load.
		image.setImageResource(R.drawable.button_category);
		if (icon.exists()) {
			try {
				image.setImageBitmap(MediaStore.Images.Media.getBitmap(inflater.getContext().getContentResolver(), Uri.fromFile(icon)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		((TextView) item.findViewById(R.id.textViewStripItem)).setText(name);
		// The position tag is what the listener reads back to find the item.
		item.setTag(position);
		item.setOnClickListener(listener);
		strip.addView(item);
	}

	@Override
	public void onClick(View v) {
		unSetFilterSelected();
		// The tag is the index into mFilters, set in onCreateView.
		mSelected = (Integer) v.getTag();
		v.setSelected(true);
		iListener.onFilterSelected(mFilters.get(mSelected));
	}

	public void unSetFilterSelected() {
		if (mSelected != -1) {
			// The child index equals the filter index, because onCreateView adds one child per
			// filter in order.
			mStrip.getChildAt(mSelected).setSelected(false);
			mSelected = -1;
		}
	}

	public void setFilterInLayers() {
		// Records the item being previewed, so this must be called while mSelected is a position,
		// not -1.
		mPositionsInLayers.push(mSelected);
		mStrip.getChildAt(mSelected).setActivated(true);
	}

	public void unSetPositionInLayers() {
		if (!mPositionsInLayers.isEmpty()) {
			// e.g. with stack [2, 5, 2], popping 2 leaves [2, 5], which still contains 2, so item
			// 2 stays activated.
			int position = mPositionsInLayers.pop();
			// the same filter may sit in more than one layer
			mStrip.getChildAt(position).setActivated(mPositionsInLayers.contains(position));
		}
	}
}
