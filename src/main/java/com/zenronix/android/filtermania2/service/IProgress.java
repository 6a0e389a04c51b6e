package com.zenronix.android.filtermania2.service;

/**
 * This interface contains three methods for listening to progress, end and start
 * of download.
 */

public interface IProgress {
	/**
	 * Fire with progress
	 * 
	 * @param percent
	 *            The percent value of download.
	 */
	void onProgress(int percent);

	/**
	 * Fire at start of download
	 */
	void onStart();

	/**
	 * Fire at end of download
	 */
	void onComplete();
}
