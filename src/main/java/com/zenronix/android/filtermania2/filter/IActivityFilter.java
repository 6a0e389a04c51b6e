package com.zenronix.android.filtermania2.filter;

import com.zenronix.android.filtermania2.Filter;

/**
 * Actions the filter screen's fragments ask their host activity to perform.
 */
public interface IActivityFilter {
	void onOpacitySelected(float value);

	void onFilterSelected(Filter filter);

	void onFilterOpacityFragmentDone();

	void onFilterMarketSelected();

	// categoryId is the position of the category in the list shown.
	void onCategorySelected(long categoryId);

	void onFilterUndo();

	void onFilterAdd();

	void onToggleCategories();

	void onToggleOpacity();

	/**
	 * Called by FilterTopFragment's next button, and only while that fragment is attached to this
	 * activity.
	 */
	void onNext();
}
