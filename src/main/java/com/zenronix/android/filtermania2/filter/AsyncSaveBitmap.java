/*
 * Writes one bitmap to a named file in a given directory on a background thread, then passes the
 * resulting URI to a listener. An IOException during the write is logged, and the listener
 * receives null instead of a URI.
 */
package com.zenronix.android.filtermania2.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zenronix.android.filtermania2.HelperFiles;

import java.io.IOException;

public class AsyncSaveBitmap extends AsyncTask<Bitmap, Void, Uri >{
	public interface IAsyncSaveBitmap{
		void onBitmapSaved(Uri uri);
	}
	
	private static final String TAG = "AsyncSaveBitmap";
	private Context mContext;
	private IAsyncSaveBitmap iListener;
	private String mFilename;
	private String mDirectory;
	 
	public AsyncSaveBitmap(Context context, IAsyncSaveBitmap listener, String fileName, String directory){
		mContext = context;
		mFilename = fileName;
		mDirectory = directory;
		iListener = listener;
	}
	
	@Override
	protected Uri doInBackground(Bitmap... bmp) {
		Uri temp = null;
		try {
			temp = HelperFiles.savePictureToFile(mContext, bmp[0], mFilename,mDirectory);
		} catch (IOException e) {
			Log.e(TAG,"doInBackground");
		}
		return temp;		
	}
	
	@Override
	protected void onPostExecute(Uri temp){
		super.onPostExecute(temp);
		// AsyncTask runs this on the main thread, and the listener is called on failure too, with
		// null.
		iListener.onBitmapSaved(temp);
	}
	

}
