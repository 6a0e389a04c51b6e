/*
 * Builds a two-button alert whose yes and no both go through keepAnswer, which writes the asked
 * flag and the answer in one preference edit. Closing the dialog without pressing a button writes
 * nothing, so the question counts as not yet asked.
 */
package com.zenronix.android.filtermania2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Asks once whether filter previews may download over mobile data; the answer is kept, and
 * Helper.askedDataConnection then keeps the question from being asked again.
 */
public class AskForDataConnection extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.ask_data_connection)
				.setPositiveButton(R.string.ask_data_connection_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						keepAnswer(true);
					}
				})
				.setNegativeButton(R.string.ask_data_connection_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						keepAnswer(false);
					}
				});
		return builder.create();
	}

	/**
	 * Both keys go in one commit, which writes synchronously, so once the asked flag reads true
	 * the answer key has been written with it.
	 */
	private void keepAnswer(boolean allowed) {
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putBoolean(Helper.PREF_ASKED_DATA_CONNECTION, true)
				.putBoolean(Helper.PREF_DATA_CONNECTION, allowed)
				.commit();
	}
}
