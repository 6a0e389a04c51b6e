/*
 * Builds and creates the app's storage folders and does file I/O for downloads and images. The
 * layout is rooted at the app's external files directory, with a "cache" folder holding "icons",
 * "tmp" and "packages". Names derived from a category alias or an icon filename go through
 * resolveInside, which rejects any result that lands outside the intended folder. Downloads are
 * copied with periodic progress callbacks and kept only if their size matches the expected length.
 */
package com.zenronix.android.filtermania2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zenronix.android.filtermania2.service.IProgress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HelperFiles {
	
	public static final String APP_DIRECTORY_NAME = "FilterMania2";
    public static final String TAG = "HelperFiles";
	
	//Pictures
	public static File getPictureStorageDir() {
		// Uses mkdirs so that missing parent folders under the shared Pictures directory are
		// created as well.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_DIRECTORY_NAME);
	    if (!mediaStorageDir.exists()){
	        mediaStorageDir.mkdirs();
	    }
	    
	    return mediaStorageDir;
	}
	
	public static File getAppPath(Context context) {
		return context.getExternalFilesDir(null);
	}
	
	public static File getAppCachePath(Context context) {
		// mkdirs creates the whole chain. The icons, tmp and packages folders then need only
		// mkdir, because each one calls this method first and so its parent already exists.
		File file = new File(getAppPath(context), "cache");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	public static File getIconPath(Context context) {
		File file = new File(getAppCachePath(context), "icons");
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

	private static File getTmpPath(Context context) {
		File file = new File(getAppCachePath(context), "tmp");
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}
	
	public static File getPackagePath(Context context) {
		File file = new File(getAppCachePath(context), "packages");
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}
	
	public static File getPackageZipFilePath(Context context, Category category) {
		return resolveInside(getPackagePath(context), category.getAlias() + ".zip");
	}
	
	public static File getCategoryImageFilePath(Context context, Category category) {
		return resolveInside(getIconPath(context), category.getAlias() + ".jpg");
	}

	/**
	 * Compares canonical paths, which resolve ".." and links. For example, alias "../x" under
	 * packages yields cache/x.zip, which does not start with ".../packages/", so the method
	 * throws. Appending the separator stops a sibling such as "packages2" from passing the prefix
	 * test.
	 */
	private static File resolveInside(File base, String name) {
		File file = new File(base, name);
		try {
			String basePath = new File(base, ".").getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (!filePath.startsWith(basePath + File.separator)) {
				throw new IllegalArgumentException("Invalid file name: " + name);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid file name: " + name, e);
		}
		return file;
	}
	
	public static File getPreviewZipFilePathService(Context context) {
		return new File(getTmpPath(context), "preview_service.zip");
	}
	
	public static File getPreviewZipFilePathUser(Context context) {
		return new File(getTmpPath(context), "preview_user.zip");
	}
	
	public static File getCategoryInsidePreviewFilePath(Context context, long fid) {
		// fid is a number, so this name is built without resolveInside. For example, fid 7 gives
		// icons/f7_Icon_478.jpg.
		return new File(getAppCachePath(context), "icons" + File.separator + "f" + fid + "_Icon_478.jpg");
	}
	
	public static File getCategoryInsidePreviewOriginalFilePath(Context context, long fid) {
		return new File(getAppCachePath(context), "icons" + File.separator + "c" + fid + "_Icon_478.jpg");
	}
	
	public static File getFilePathToIcon(Context context, String filename) {
		return resolveInside(getIconPath(context), filename);
	}
	
	/**
	 * Zero-pads to two digits: fid 7 gives "f07_Icon_240.jpg" and fid 12 gives "f12_Icon_240.jpg".
	 */
	public static String getFilterIcon(long fid) {
		String str = "";
		if (fid < 10)
			str+="0";
		str += String.valueOf(fid);
		return "f" + str + "_Icon_240.jpg";
	}
	
	public static boolean checkFileExist(String filepath) {
		File file = new File(filepath);
		return file.exists();
	}
	
	public static void deleteTempImages(Context context) {
		// This is the tmp folder directly under the app directory, which is a different folder
		// from the cache/tmp folder that getTmpPath returns. Only direct entries are deleted;
		// File.delete does not remove folders that still have contents.
		File tmpDir = new File(getAppPath(context), "tmp");
		if (tmpDir.exists())
			for (File file : tmpDir.listFiles()) {
				file.delete();
			}
	}	
	
	/**
	 * The caller owns and closes the input stream. The output is closed in finally even if the
	 * copy throws. For example, if length is 2048 but only 2000 bytes arrive, the file is deleted,
	 * onComplete is not called and null is returned.
	 */
	public static File saveFileWithProgress(Context context, InputStream is, long length, File fullPathDest, IProgress iProgress) throws IOException {
		OutputStream output = new FileOutputStream(fullPathDest);
		try {
        iProgress.onStart();
		copyStream(is, output, length, iProgress);
		} finally {
        output.close();
		}
        
        boolean verified = fullPathDest.length() == length;
        if (verified) {
        	iProgress.onComplete();
        	Log.v("file", "fileVerfied");
        } else {
        	fullPathDest.delete();
        	Log.v("file", "file invalid");
        }
		
        if (verified) {
        	return fullPathDest;
        } else
        	return null;
		
	}
	private static void copyStream(InputStream is, OutputStream os, long length, IProgress cb) throws IOException{
		 byte[] buffer = new byte[1024];
		 int c = 0, i = 0;
		 int lengthProgress = 0;
		 
		 while((c = is.read(buffer)) != -1){
		  os.write(buffer, 0 , c);
		  
		  //here's the progress, reported every 100 reads
		  i++;
		  lengthProgress += c;
		  // i is checked after being incremented, so progress fires on every 101st read. With full
		  // 1024-byte reads of a 1,048,576-byte file, the first report is 103424/1048576 ≈ 0.0986,
		  // which gives 9.
		  if (i > 100) {
			  float fProgress = (float) lengthProgress / length;
			  int iProgress = (int) (fProgress * 100);
		      cb.onProgress(iProgress);
		      i = 0;
		  }
		 }
		 // No final 100 is reported from here; the caller's onComplete marks the end.
		 os.flush();
	}
	
	public static Uri savePictureToFile(Context context, Bitmap mBitMap, String filename, String subFolder) throws FileNotFoundException, IOException {
		
		File savePath;
		
		// A null subFolder saves directly into the app's external files directory.
		if (subFolder == null)
			savePath = HelperFiles.getAppPath(context);
		else
			savePath = new File(HelperFiles.getAppPath(context), subFolder);
		
	    if (!savePath.exists()){
	        savePath.mkdirs();
	    }

	    File mediaFile = new File(savePath, filename);
	    
	    Uri fileUri = Uri.fromFile(mediaFile);
		
		FileOutputStream fOut = new FileOutputStream(mediaFile);
		// PNG is lossless, so Bitmap.compress ignores the quality value 85.
		mBitMap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
		fOut.flush();
		fOut.close();
		
		return fileUri;
	}
	
	public static Uri savePictureToFile(Context context, Bitmap mBitMap, String filename) throws FileNotFoundException, IOException {
		return savePictureToFile(context, mBitMap, filename, null);
	}
	
	/**
	 * Returns true only if every filter's 478-pixel preview exists, and true for an empty list.
	 * The loop checks all filters rather than stopping at the first missing one.
	 */
	public static boolean checkHasPreview(Context context, List<Filter> filters) {
		boolean flag = true;
		for (Filter filter : filters) {
			File fImage = HelperFiles.getCategoryInsidePreviewFilePath(context, filter.getFid());
			if (!fImage.exists()) {
				flag = false;
			}
		}
		
		return flag;
	}


}
