/*
 * Base fragment holding the FilterEdit view that subclasses create.
 */
package com.zenronix.android.filtermania2;

import android.app.Fragment;

public abstract class FilterEditAbstractFragment  extends Fragment {
	public FilterEdit mFilterEdit;
}
