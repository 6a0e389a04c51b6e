/*
 * Runs the live camera preview and still capture for the capture screen, working through a
 * CameraPreview view that holds the open Camera. onCreate scans the cameras for back and front
 * ids, onResume opens the current one, and onPause or a flip releases it. A capture runs from
 * takePicture to onPictureTaken, which squares, rotates and scales the JPEG to 700x700. The result
 * is saved under a timestamped .png name through HelperFiles, and its URI goes to the host through
 * ICameramFragmentInterface, which also carries gallery requests.
 */
package com.zenronix.android.filtermania2.camera;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.zenronix.android.filtermania2.HelperFiles;
import com.zenronix.android.filtermania2.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CameraFragment extends Fragment implements Camera.ShutterCallback,Camera.PreviewCallback,Camera.PictureCallback, View.OnClickListener{
    
	
    private CameraPreview mPreview;
    private FrameLayout mFrameLayout;
    private View mMask;
    /**
     * Guards against a second capture; it is set before a picture is requested and cleared by
     * onResume or by a failed save.
     */
    private boolean mPictureTaken;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private ICameramFragmentInterface iListener;
    
    int mNumberOfCameras;     // The number of cameras on the device
    int mCurrentCamera;       // The camera id of the current camera
    int mCameraCurrentlyLocked; // The camera id of the camera being used
    int mBackCameraId;
    int mFrontCameraId;
    
    public interface ICameramFragmentInterface{
    	public void onRequestGallery();
    	public void onPictureReady(Uri uri);
    }
    
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	try{
    		// The host must implement the interface, and the rethrown exception names the activity
    		// that does not.
    		iListener = (ICameramFragmentInterface) activity;
    	}catch(ClassCastException e){
    		throw new ClassCastException(activity.toString() + " must implement ICameramFragmentInterface");
    	}
    	
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	 // Releases whatever camera the preview still holds; onPause normally has already released
    	 // and cleared it.
    	 Camera camera = mPreview.getCamera();
         if (camera != null){
             camera.release();
            
         }
        
        
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	iListener = null;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mPreview = new CameraPreview(getActivity());
		mNumberOfCameras = Camera.getNumberOfCameras();
		
		CameraInfo cameraInfo = new CameraInfo();
		// Keeps the last back-facing and the last front-facing id. With id 0 facing back and id 1
		// facing front, this gives back 0, front 1 and current 0; a facing that is missing leaves
		// its id at 0.
		for (int i = 0; i < mNumberOfCameras; i++) {
		    Camera.getCameraInfo(i, cameraInfo);
		    if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
		        mBackCameraId = i;
		        mCurrentCamera = i;
		    }
		    if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
		        mFrontCameraId = i;
		    }
		}
		
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		mFrameLayout = (FrameLayout) inflater.inflate(R.layout.cam,container,false);
        mFrameLayout.addView(mPreview,0);
        mMask = mFrameLayout.findViewById(R.id.mask);
        RelativeLayout rl = (RelativeLayout) mFrameLayout.findViewById(R.id.buttonsLayout);
        
        DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMask.getLayoutParams();
		// The mask and the button bar start one screen width down, leaving a square at the top; on
		// a screen 1080 pixels wide, both get a 1080-pixel top margin.
		lp.setMargins(0, metrics.widthPixels, 0, 0);
		mMask.setLayoutParams(lp);
		FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) rl.getLayoutParams();
		rlp.setMargins(0, metrics.widthPixels, 0, 0);
		rl.setLayoutParams(rlp);
		
		mFrameLayout.findViewById(R.id.buttonOpenGrallery).setOnClickListener(this);
		mFrameLayout.findViewById(R.id.buttonFlipCamera).setOnClickListener(this);
		mFrameLayout.findViewById(R.id.buttonFlash).setOnClickListener(this);
        return mFrameLayout;  
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resuming allows a new capture even if the last one never completed.
		mPictureTaken = false;
		// If opening fails, the exception is only logged and the preview holds no camera, so a
		// later takePicture throws.
		try{
			Camera camera = Camera.open(mCurrentCamera);
            // A 90-degree rotation turns the sensor's landscape image upright on a portrait
            // screen.
            camera.setDisplayOrientation(90);

            mCameraCurrentlyLocked = mCurrentCamera;
            // Now set the camera.
            mPreview.setCamera(camera,mCameraCurrentlyLocked);
            
            
        }catch (Exception e){
        	Crashlytics.logException(e);
        }
	}

    @Override
    public void onPause()
    {
        super.onPause();

        Camera camera = mPreview.getCamera();
        if (camera != null){
            // Releasing on pause lets other apps open the camera, and clearing it in the preview
            // keeps onDestroy and takePicture away from a released object.
            camera.stopPreview();
            camera.release();
            mPreview.setCamera(null);
        }
    }
    
    
    public void swcam()
    {
        Camera camera = mPreview.getCamera();
        if (camera != null){
            camera.stopPreview();
            camera.release();
            camera = null;
            // The preview holds no released camera, even when no other one opens below.
            mPreview.setCamera(null);
        }
        // Picks the facing opposite to the camera in use; with back id 0 locked, this gives front
        // id 1.
        mCurrentCamera = (mCameraCurrentlyLocked == mBackCameraId)
                ? mFrontCameraId : mBackCameraId;
        
        // Acquire the next camera and request Preview to reconfigure
        // parameters.
        int i = 0;
        // Tries to open again after each failure, giving up after four; if all of them fail, the
        // preview is left without a camera.
        while (camera == null && i < 4) {
            try {
                camera = Camera.open(mCurrentCamera);
            } catch (RuntimeException e) {
                i++;
                mCurrentCamera = (mCameraCurrentlyLocked == mBackCameraId)
                        ? mFrontCameraId : mBackCameraId;
            }
        }
        if (camera != null){
            camera.setDisplayOrientation(90);
            mCameraCurrentlyLocked = mCurrentCamera;
            mPreview.switchCamera(camera,mCameraCurrentlyLocked);
        }
    }
	
	public void takePicture() throws Exception{
        // The flag is set before the null check, so after a null-camera exception it stays set
        // until onResume.
        if(!mPictureTaken){
        	mPictureTaken = true;
        	Camera camera = mPreview.getCamera();
        	if(camera == null ){
        		throw new Exception("tkaePicture : Null Camera");
        	}
        	// The shutter and JPEG callbacks both go to this fragment and no raw callback is
        	// requested, so onPictureTaken receives JPEG data.
        	camera.takePicture(this, null,this);
        }
        
    }

	@Override
	public void onShutter() {
	
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
	}


	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, which halves the memory used by the
		// decode.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length,options);

		int camHeight = picture.getHeight();
		// Crops a square the size of the image height from the left edge; a 1600x1200 capture
		// gives 1200x1200 before rotation and scaling to 700x700.
		Bitmap cropbitmap = Bitmap.createBitmap(picture,0,0,camHeight,camHeight);

		Bitmap resizedbitmap= Bitmap.createScaledBitmap(fixRotation(cropbitmap,mCameraCurrentlyLocked), 700, 700, true);
		// The source bitmaps are recycled only once the scaled copy exists.
		picture.recycle();
		cropbitmap.recycle();
		

		Calendar c = Calendar.getInstance(); 
		System.out.println("Current time => "+c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String formattedDate = df.format(c.getTime());
		
		try {
			// The file name is the capture time formatted as yyyy-MM-dd-HH-mm-ss with .png added.
			Uri uri = HelperFiles.savePictureToFile(getActivity().getBaseContext(),resizedbitmap, formattedDate + ".png","tmp");
			iListener.onPictureReady(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// After a failed save the flag is cleared so the user can shoot again, and no URI
			// reaches the host.
			mPictureTaken = false;
		} catch (IOException e) {
			e.printStackTrace();
			mPictureTaken = false;
		}
		
		resizedbitmap.recycle();
	
	}

	
	
	/**
	 * Rotates by -90 degrees when cameraFacing equals CameraInfo.CAMERA_FACING_FRONT and by 90
	 * degrees otherwise, returning a new bitmap with width and height swapped.
	 */
	public static Bitmap fixRotation(Bitmap bitmap, int cameraFacing){
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
	
		Matrix mtx = new Matrix();
		if(cameraFacing == CameraInfo.CAMERA_FACING_FRONT){
			mtx.postRotate(-90);
		}else{
			mtx.postRotate(90);			
		}
	
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);


	}

	private void changeFlashMode() {
		mPreview.changeFlashMode();
		
	}

	@Override
	public void onClick(View v) {
		// The flip button switches between the front and back cameras through swcam, and flash
		// handling is left to CameraPreview.
		switch(v.getId()){
		case R.id.buttonOpenGrallery:
			iListener.onRequestGallery();
			break;
		case R.id.buttonFlipCamera:
			swcam();
			break;
		case R.id.buttonFlash:
			changeFlashMode();
		break;
		}
		
	}
	


}
