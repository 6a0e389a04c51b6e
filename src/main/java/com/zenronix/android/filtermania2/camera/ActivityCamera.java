/*
 * Hosts the capture screen. It stacks a camera preview fragment, a top fragment and a bottom
 * fragment in one container, and it is the callback target for both camera fragments. A shutter
 * request from the bottom fragment goes to CameraFragment.takePicture. The saved picture's URI
 * comes back through onPictureReady and is sent to ActivityFilter, while a gallery request opens
 * the system picker and a picked image goes to CropImage instead. Either hand-off finishes this
 * activity, and alongside this it starts FMService, starts the push manager and keeps push
 * receivers registered from onResume to onPause.
 */
package com.zenronix.android.filtermania2.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.crashlytics.android.Crashlytics;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.R;
import com.zenronix.android.filtermania2.TopFragment;
import com.zenronix.android.filtermania2.crop.CropImage;
import com.zenronix.android.filtermania2.filter.ActivityFilter;
import com.zenronix.android.filtermania2.service.FMService;

public class ActivityCamera extends Activity
implements
CameraBottomFragment.ICameraBottomFragmentInterface,
CameraFragment.ICameramFragmentInterface


{
	private static final String APP_ID = "YOUR_PUSHWOOSH_APP_ID";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code for the gallery pick; onActivityResult acts only on results that carry it.
	 */
	private static final int RESULT_LOAD_IMAGE = 1;
	/**
	 * The same tag adds the camera fragment and finds it again after the activity is recreated.
	 */
	private static final String FRAGMENT_CAMERA = "Camera";
	
	private Context mContext;
	
	private FrameLayout mFrameLayout;
	CameraFragment mCameraFragment;
	 /**
	  * When false, registerReceivers skips the push-message receiver and registers only the
	  * registration receiver.
	  */
	 boolean broadcastPush = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		
		// Keeps the screen from sleeping while the preview is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.camera);
		mContext = getBaseContext();
		HelperFiles.deleteTempImages(mContext);
        
		mFrameLayout = (FrameLayout) findViewById(R.id.camLayoutHolder);
		
		// The three fragments share one container and are added in this order, so the top and
		// bottom fragments draw over the camera preview. Without a camera, only those two are
		// added. After a recreation the system has restored them.
		if (savedInstanceState == null) {
			addCameraFragment();		
			addCameraTopFragment();
			addCameraBottomFragment();
		} else {
			// Fetches the restored camera fragment again so onTakePicture still reaches it; the
			// result is null when no camera fragment was added in the first place.
			mCameraFragment = (CameraFragment) getFragmentManager().findFragmentByTag(FRAGMENT_CAMERA);
		}
		
		Intent i = new Intent(this,FMService.class);
		startService(i);
		
		PushManager pushManager = new PushManager(ActivityCamera.this, APP_ID, SENDER_ID);
		pushManager.onStartup(ActivityCamera.this);
		// checkMessage then looks for push event extras in the launching intent.
		checkMessage(getIntent());

		
	}
	
	 
	 
	 @Override
	protected void onPause() {
		super.onPause();
		// Push receivers are registered only while the activity is resumed, so registerReceivers
		// and unregisterReceivers must stay paired across onResume and onPause.
		unregisterReceivers();
	}
	 @Override
	protected void onResume() {
		super.onResume();
		registerReceivers();
	}

	private void addCameraTopFragment() {
		TopFragment cameraTopFragment = new TopFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(mFrameLayout.getId(), cameraTopFragment,"cameraTopFragment");
		ft.commit();
	}
    
    private void addCameraFragment() {
    	// Without the camera feature no fragment is created and mCameraFragment stays null.
    	if(checkHasCamera()){
            mCameraFragment = new CameraFragment();
    		getFragmentManager().beginTransaction().add(mFrameLayout.getId(),mCameraFragment, FRAGMENT_CAMERA).commit();
    	}
    }
    
    private void addCameraBottomFragment(){
    	CameraBottomFragment cameraBottomFragment = new CameraBottomFragment();
    	getFragmentManager().beginTransaction().add(mFrameLayout.getId(), cameraBottomFragment,"bottom").commit();
    	
    }
    
    private void openGallery(){
    	Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	// startActivityForResult throws ActivityNotFoundException when no app handles ACTION_PICK
    	// for images, and a toast is shown in place of a crash.
    	try {
			startActivityForResult(i, RESULT_LOAD_IMAGE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.no_gallery, Toast.LENGTH_SHORT).show();
		}
    }
    
    private void openActivityFilter(Uri uri){
    	
    	// Sends a camera picture straight to the filter screen as an ACTION_SEND stream of type
    	// image/png, then finishes so that going back does not return to the camera.
    	Intent intent = new Intent(this,ActivityFilter.class);
    	intent.setType("image/png");
    	intent.setAction(Intent.ACTION_SEND);
    	intent.putExtra(Intent.EXTRA_STREAM, uri);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
		
		finish();
    }

	@Override
	public void onTakePicture() {
		// Any failure here ends the activity, including a null mCameraFragment on a device without
		// a camera and the fragment's null-camera exception.
		try{
			mCameraFragment.takePicture();
		}catch(Exception e ){
			finish();
		}
	}

	@Override    
	public void onPictureReady(Uri uri) {
		openActivityFilter(uri);		
	}
	
    private boolean checkHasCamera(){
    	return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }



	@Override
	public void onRequestGallery() {
		openGallery();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    // Cancelled picks and picks that return no data are ignored, and the camera stays open.
	    if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
	        Uri selectedImage = data.getData();
	        // Gallery images go to CropImage rather than ActivityFilter, unlike camera pictures,
	        // which the fragment has already cropped square.
	        Intent intent = new Intent(this,CropImage.class);
	    	intent.setType("image/png");
	    	intent.setAction(Intent.ACTION_SEND);
	    	intent.putExtra(Intent.EXTRA_STREAM, selectedImage);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
			finish();
	    }
	   
	}
	 //push
		public void registerReceivers()
		{
			// The action is prefixed with the package name, so only broadcasts built with this
			// app's package match.
			IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
			
			if(broadcastPush)
			{
				registerReceiver(mReceiver, intentFilter);
			}
			
			registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
		}
		
		public void unregisterReceivers()
		{
			//Unregister receivers on pause
			try
			{
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, as mReceiver is when broadcastPush is false; each call is guarded
				// separately so that one failure does not skip the other.
				unregisterReceiver(mReceiver);
			}
			catch (Exception e)
			{
			}
			
			try
			{
				unregisterReceiver(mBroadcastReceiver);
			}
			catch (Exception e)
			{
			}
		}
		
		private void checkMessage(Intent intent) {
			// Extras are tested in a fixed order and only the first one present is reported; an
			// intent holding both REGISTER_EVENT and UNREGISTER_ERROR_EVENT reports only register.
			if (null != intent) {
				if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
					showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
				} else if (intent.hasExtra("REGISTER_EVENT")) {
					showMessage("register");
				} else if (intent.hasExtra("UNREGISTER_EVENT")) {
					showMessage("unregister");
				} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
					showMessage("register error");
				} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
					showMessage("unregister error");
				}
				
				resetIntentValues();
			}
		}
		
		private void resetIntentValues() {
			// Removes the extra in the same order that checkMessage tests them, so the one
			// reported is the one cleared. It edits the activity's own intent, not checkMessage's
			// argument, which is why onNewIntent installs the new intent first.
			Intent mainAppIntent = getIntent();
		
			if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
				mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
			} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
				mainAppIntent.removeExtra("REGISTER_EVENT");
			} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
				mainAppIntent.removeExtra("UNREGISTER_EVENT");
			} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
				mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
			} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
			}
			
				
			setIntent(mainAppIntent);
		}
		
		//Registration receiver
		BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver()
		{
			
			@Override
			public void onRegisterActionReceive(Context context, Intent intent)
			{
				checkMessage(intent);
			}
		};
		
		//Open receiver
		private BroadcastReceiver mReceiver = new BasePushMessageReceiver()
		{
			@Override
			protected void onMessageReceive(Intent intent)
			{
				//"pw_data_json_string" contains JSON payload of push notification.
				showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
			}
		};
		
		// Push messages are not displayed.
		private void showMessage(String message)
		{
		}
		  
		@Override
		protected void onNewIntent(Intent intent)
		{
			super.onNewIntent(intent);
			// setIntent comes first so that resetIntentValues clears extras on this intent; the
			// empty Intent set afterwards leaves nothing for a later getIntent to report again.
			setIntent(intent);
			checkMessage(intent);
			setIntent(new Intent());

		}

}
