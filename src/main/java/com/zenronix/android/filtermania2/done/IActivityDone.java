/*
 * Callbacks the done screen's fragments send to their host activity.
 */
package com.zenronix.android.filtermania2.done;

public interface IActivityDone {
	void onShareFB();
	void onShareInstagramm();
	void onSaveFile();
	void onShareAll();
	void onHome();
}
