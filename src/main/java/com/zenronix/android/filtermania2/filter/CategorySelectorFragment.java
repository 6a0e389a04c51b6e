/*
 * Builds the strip on each onCreateView from the category list kept in its arguments, adding one
 * item per category through FilterSelectorFragment.addStripItem with the category's name and image
 * path. Each item is tagged with its index, and onClick passes that index to the host's
 * onCategorySelected, so the host must look it up in the same list it gave newInstance. Keeping
 * the list in the arguments brings it back when the fragment is recreated.
 */
package com.zenronix.android.filtermania2.filter;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.R;

import java.util.ArrayList;

/**
 * A strip of categories; a tap reports the category's position in the list.
 */
public class CategorySelectorFragment extends Fragment implements View.OnClickListener {

	private static final String ARG_CATEGORIES = "categories";

	private IActivityFilter iListener;

	public static CategorySelectorFragment newInstance(ArrayList<Category> categories) {
		CategorySelectorFragment frag = new CategorySelectorFragment();
		Bundle args = new Bundle();
		// This needs Category to be Parcelable; the list is parceled with the arguments when the
		// fragment's state is saved.
		args.putParcelableArrayList(ARG_CATEGORIES, categories);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ArrayList<Category> categories = getArguments().getParcelableArrayList(ARG_CATEGORIES);
		View v = inflater.inflate(R.layout.filter_strip, container, false);
		LinearLayout strip = (LinearLayout) v.findViewById(R.id.linearLayoutStrip);
		// The loop index becomes the item's tag, which ties each view to its place in the list.
		for (int i = 0; i < categories.size(); i++) {
			Category category = categories.get(i);
			FilterSelectorFragment.addStripItem(inflater, strip, category.getName(),
					HelperFiles.getCategoryImageFilePath(getActivity(), category), i, this);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// The tag is the boxed Integer that addStripItem set.
		iListener.onCategorySelected((Integer) v.getTag());
	}
}
