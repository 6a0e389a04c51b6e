/*
 * Shows the finished filtered image next to the original and lets the user save it, share it, or
 * return to the camera screen. onCreate reads the original and filtered URIs from the launching
 * intent and stacks a top bar, an editor that gets both URIs, and a bottom button bar in one
 * FrameLayout. The bottom bar reports taps through IActivityDone, and each callback runs a private
 * method that acts on mUriFiltered. saveToFile can replace mUriFiltered with the moved file's URI,
 * and onSaveInstanceState keeps that current value so later shares after a recreation use it.
 */
package com.zenronix.android.filtermania2.done;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.zenronix.android.filtermania2.FilterEditAbstractFragment;
import com.zenronix.android.filtermania2.FilterEditSingleFragment;
import com.zenronix.android.filtermania2.Helper;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.HelperUrl;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.camera.ActivityCamera;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityDone extends Activity implements IActivityDone{
	
	
	private static final String TAG = "ActivityDone";
	private FrameLayout mMainLayout;
	private FragmentManager  mFragmentManager;
	private FilterEditAbstractFragment mFilterEditFragment;

	
	private Uri mUriFiltered;
	private Uri mUriOriginal;
	
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
    SharedPreferences prefs;
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    String SENDER_ID = "YOUR_GCM_SENDER_ID";// GCM sender ID
    String regid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.done);
		
		//screen size in px
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
		Intent i = getIntent();
		// Both extras must be present, because Uri.parse fails on null; ActivityFilter writes them
		// as URI strings.
		mUriOriginal = Uri.parse(i.getStringExtra("uriOriginal"));
		mUriFiltered = Uri.parse(i.getStringExtra("uriFiltered"));
		
		mMainLayout = (FrameLayout)findViewById(R.id.frameLayoutDone);   
		mFragmentManager = getFragmentManager();
		
		// After a recreation the system has restored the fragments, and the saved file is read back.
		if (savedInstanceState != null) {
			// The saved value replaces the one from the intent, so a file moved by saveToFile
			// before the recreation stays the share target; mUriOriginal still comes from the
			// intent.
			mUriFiltered = Uri.parse(savedInstanceState.getString("uriFiltered"));
			// Returning here skips the fragment adds, because adding again would put a second copy
			// of each restored fragment in the layout.
			return;
		}
		
		// All three fragments go into the same FrameLayout, with the top bar first, then the
		// bottom bar, then the editor, and each add is a separate commit.
		addTopFragment();
		
		// Both screen size branches currently use FilterEditSingleFragment.
		if (metrics.widthPixels > 1000 ){
			mFilterEditFragment = new FilterEditSingleFragment();
		    Bundle bundle = new Bundle();
		    // The editor receives URIs, not bitmaps, even though the keys say "Bitmap".
		    bundle.putParcelable("originalBitmap", mUriOriginal);
		    bundle.putParcelable("filteredBitmap", mUriFiltered);
		    mFilterEditFragment.setArguments(bundle);
		}
		else{
			mFilterEditFragment = new FilterEditSingleFragment();
		    Bundle bundle = new Bundle();
		    bundle.putParcelable("originalBitmap", mUriOriginal);
		    bundle.putParcelable("filteredBitmap", mUriFiltered);
		    mFilterEditFragment.setArguments(bundle);
		}
		
		addDoneBottomFragment();
		mFragmentManager.beginTransaction().add(mMainLayout.getId(),mFilterEditFragment, "filterEditDoneFragment").commit();
	    
	}
	
	private void addTopFragment(){
		DoneTopFragment frag = new DoneTopFragment();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().add(mMainLayout.getId(),frag,"doneTopFragment").commit();
	}
	
	private void addDoneBottomFragment(){
		
		DoneBottomFragment frag = new DoneBottomFragment();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().add(mMainLayout.getId(),frag,"doneBottomFragment").commit();
	}
	
	/**
	 * Removes every ".tmp" from the last path segment to get the stored name, for example
	 * "img-filtered.png.tmp" becomes "img-filtered.png", and then moves the file into the picture
	 * directory.
	 */
	private void saveToFile(){
		
			
			String  filteredFileName = mUriFiltered.getLastPathSegment().replace(".tmp", "");
			
			// getPath is read as a local file path, so the move only applies when mUriFiltered is
			// a file URI.
			File tmp = new File(mUriFiltered.getPath());
			File storedName = new File (HelperFiles.getPictureStorageDir(), filteredFileName);
			// mUriFiltered moves to storedName only when the file got there.
			if (tmp.exists() && tmp.renameTo(storedName)){
			    mUriFiltered =  Uri.fromFile(storedName);
			}
			
		    Helper.notifyMediaScanner(mUriFiltered, this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mUriFiltered is always set by onCreate before this can run.
		outState.putString("uriFiltered", mUriFiltered.toString());
	}
	
	private void goHome(){
		Intent intent = new Intent(this, ActivityCamera.class);
		// If an ActivityCamera is already in the task, CLEAR_TOP finishes every activity above it,
		// this one included, so going back from the camera does not return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	    
	}
	
	
	/**
	 * The launch intent only tests whether the app is installed; the share itself is a separate
	 * ACTION_SEND aimed at that package, and if the app is missing its market page is opened
	 * instead.
	 */
	private void sendToFacebook(){
		Intent facebookIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
		if (facebookIntent != null) {
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_SEND);
		        intent.setPackage("com.facebook.katana");
		        // The URI sent is the current mUriFiltered, so after a successful saveToFile it
		        // points at the moved file.
		        intent.putExtra(Intent.EXTRA_STREAM, mUriFiltered);
		        intent.setType("image/png");
		        startActivity(intent);
			
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(HelperUrl.getUriMarketFaceBook());
			startActivity(intent);
		}
	}
	
	
	
	/**
	 * Follows the same path as sendToFacebook, but for the Instagram package and its market URI.
	 */
	private void sendToInstagramm(){
		Intent instagramIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
		if (instagramIntent != null) {
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_SEND);
		        intent.setPackage("com.instagram.android");
		        intent.putExtra(Intent.EXTRA_STREAM, mUriFiltered);
		        intent.setType("image/png");
		        startActivity(intent);
			
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(HelperUrl.getUriMarketInstagram());
			startActivity(intent);
		}
	}

	/**
	 * This callback and the next three are called from DoneBottomFragment's buttons.
	 */
	@Override
	public void onShareFB() {
		sendToFacebook();
		
	}

	@Override
	public void onShareInstagramm() {
		sendToInstagramm();
		
	}

	@Override
	public void onSaveFile() {
		saveToFile();
		
	}

	@Override
	public void onShareAll() {
		
		sendToAll();
	}
	
	/**
	 * The system chooser lists every app that accepts ACTION_SEND with an image/png stream.
	 */
	private void sendToAll(){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
		sharingIntent.setType("image/png"); 
		sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, mUriFiltered);
		startActivity(Intent.createChooser(sharingIntent, "Insert share chooser title here")); 
	
	}


	@Override
	public void onHome() {
		goHome();
		
	}

}
