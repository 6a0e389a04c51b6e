package com.zenronix.android.filtermania2;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
