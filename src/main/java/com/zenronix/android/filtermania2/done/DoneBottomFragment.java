/*
 * A bottom button bar on the done screen that passes each of four button taps to its host activity
 * through IActivityDone. The host is captured in onAttach and released in onDetach, so taps are
 * only forwarded while the fragment is attached.
 */
package com.zenronix.android.filtermania2.done;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronix.android.filtermania2.R;

public class DoneBottomFragment extends Fragment implements View.OnClickListener {

	private IActivityDone iBottomListener;
	@Override
	public void onAttach (Activity activity){
		super.onAttach(activity);
		try {
			// A host that doesn't implement IActivityDone fails at attach time, with a message
			// naming the host, instead of failing on the first tap.
			iBottomListener = (IActivityDone) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IActivityDone");
		}
	} 

	@Override
    public void onDetach() {
        super.onDetach();

        // Clearing the reference keeps the fragment from holding a detached activity.
        iBottomListener = null;
    }

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.done_bottom_fragment, container, false);
        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        v.findViewById(R.id.ButtonShareFB).setOnClickListener(this);
        v.findViewById(R.id.buttonShareInstagramm).setOnClickListener(this);
        v.findViewById(R.id.buttonSaveFile).setOnClickListener(this);
        v.findViewById(R.id.buttonShareAll).setOnClickListener(this);
        
        return v;
    }
    
	@Override
	public void onClick(View v) {
		// A view id not listed below is ignored.
		switch (v.getId()){
		//Notify activity
		case R.id.ButtonShareFB:
			iBottomListener.onShareFB();
			break;
		case R.id.buttonShareInstagramm:
			iBottomListener.onShareInstagramm();
			break;
		case R.id.buttonSaveFile:
			iBottomListener.onSaveFile();
			break;
		case R.id.buttonShareAll:
			iBottomListener.onShareAll();
			break;
		}
		
	}
}
