/*
 * Fragment that shows one image in a FilterEdit surface. onCreate reads two image URIs from its
 * arguments, and onCreateView picks the filtered one if it is present and the original otherwise.
 * It loads that image as a bitmap, adds a new FilterEdit to the inflated layout, sizes its GL
 * surface to a square and hands the bitmap to the renderer as its background. The arguments must
 * be set before the fragment is created.
 */
package com.zenronix.android.filtermania2;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FilterEditSingleFragment  extends FilterEditAbstractFragment {
	private static final String TAG = "FilterEditSingleFragment";
	private Uri mUriOriginal;
	private Uri mUriFx;
	private Bitmap mBitMap4FX;
	DisplayMetrics metrics;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, or this throws NullPointerException.
        mUriOriginal = (Uri)getArguments().get("originalBitmap");
        mUriFx = (Uri)getArguments().get("filteredBitmap");
        
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ContentResolver contentResolver = getActivity().getContentResolver();
		
		Uri uri;
		// Shows the filtered image when one was passed and falls back to the original.
		if (mUriFx != null) {
			uri = mUriFx;
		} else {
			uri = mUriOriginal;
		}
		
        metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		mFilterEdit = new FilterEdit(getActivity(), getActivity());
		
		// On a load failure the activity is finished, but this method keeps running with whatever
		// mBitMap4FX already held.
		try {
			 mBitMap4FX = MediaStore.Images.Media.getBitmap(contentResolver, uri);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "onCreateView:FileNotFoundException");
			getActivity().finish();
		} catch (IOException e) {
			Log.e(TAG, "onCreateView:IOException");
			getActivity().finish();
		}
		
        View v = inflater.inflate(R.layout.filter_edit_single, container, false);
        LinearLayout linearLayoutResult = (LinearLayout) v.findViewById(R.id.relativeLayoutResult);
        linearLayoutResult.addView(mFilterEdit);
        // The surface is a square 80 pixels narrower than the screen; for example, a
        // 1080-pixel-wide display gives a 1000×1000 buffer.
        int size = metrics.widthPixels - 80;
        mFilterEdit.mSurfaceView.getHolder().setFixedSize(size, size);

        mFilterEdit.mSurfaceView.render.setBackground(mBitMap4FX);
        
		return v;
	}
	
}
