/*
 * Draws one OpenGL ES 2.0 frame at a time. The background is either the latest camera preview
 * frame or an uploaded bitmap. It is passed through the loaded filter layers, which alternate
 * between two offscreen targets, and the result is drawn to the screen. Filter, clear, background,
 * save and copy requests come from other threads as stored fields. onDrawFrame consumes them in a
 * fixed order on the GL thread: clear, background, target resize, filter load, draw, save, copy.
 * Filter fields are guarded by this object's lock.
 */
package com.zenronix.andgfxlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParserException;

public class MyGL20Renderer implements GLSurfaceView.Renderer{

	
	
	/**
	 * Set by requestClear and consumed at the start of the next onDrawFrame, so the layer blends
	 * are unloaded on the GL thread.
	 */
	boolean isRequestClear;
	
	//ширина и высота поверхности
	int w,h; 
	
	/**
	 * glGetError returns one pending flag per call, so it loops until GL_NO_ERROR and logs each
	 * flag with the given label.
	 */
	private void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("MYGL20Renderer", op + ": glError " + error);
        }
    }
	
	 @Override
	 public void onSurfaceCreated(GL10 unused, EGLConfig config) {
	 // Set the background frame color
		 
         GLES20.glClearColor(0.0f, 0.5f, 0.5f, 1.0f);
         
         checkGlError("error");
    }
	
	Activity activity;
	
	/**
	 * Hands the preview object to the camera as its frame callback; onDrawFrame later picks up
	 * those frames through readLast.
	 */
	public Camera.PreviewCallback getPreviewCallback() {
        return (DMPreviewVideo) videoPreview;
    }
	int orientation;
	public void setOrientation(int orientation){
		this.orientation = orientation;
	}
	
	boolean flipY;
	public void setFlipY(boolean flipY){
		this.flipY = flipY;
	}
	
	
	public boolean isPreview;
	
	/**
	 * Only raises a flag; at the end of the next frame the filtered result is copied and becomes
	 * the new background.
	 */
	public void setFilterToBackground()
	{
		copyFilter = true;
	}
	
	boolean copyFilter;
	
	/**
	 * Only stores the bitmap; the next frame uploads it on the GL thread and turns the camera
	 * preview off.
	 */
	public void setBackground(Bitmap bitmap)
	{
		backgroundBitmap = bitmap;
	}
	
	public MyGL20Renderer(Activity activity,Context context,CameraDelegate cameraDelegate){
		this.activity = activity;
		isRequestClear = false;
		flipY = false;
		isPreview = true;
		copyFilter = false;
		factory = new DMFactory(context);
		this.cameraDelegate = cameraDelegate;
		videoPreview = factory.createPreviewVideo();
	}
	
	DMFactory factory;
	
	CameraDelegate cameraDelegate;
	
	DMVideo videoPreview;
	
	DMTexture background,texture1,texture2,outline;
	
	private DMBlend copyBlend;
	
	private String filterXML,filterArchive;
	int filterIndex;
	
	int currentFilter;
	
	/**
	 * Stored under the lock and loaded by the next onDrawFrame; index selects the item within the
	 * parsed category.
	 */
	public void requestFilter(String xml,String archive, int index){
		synchronized(this)
		{
		this.filterXML = xml;
		this.filterArchive = archive;
		this.filterIndex = index;
		}
	}
	
	private FilterModal filterModal;
	
	/**
	 * Holds the lock so the modal and archive are seen as one pair by onDrawFrame, which takes the
	 * same lock before consuming them; the XML request above does the same.
	 */
	public void requestFilter(FilterModal modal, String archive)
	{
		synchronized(this)
		{
		this.filterModal = modal;
		this.filterArchive = archive;
		}
	}
	
	public void requestClear(){
		isRequestClear = true;
	}
	
	/**
	 * With blend left null, processBlend draws the background straight to the screen; outline and
	 * copyBlend are kept.
	 */
	private void clearFilter(){
		if(blend != null){
			for(int i = 0; i < blend.length; i++){
				blend[i].unload();
				blend[i] = null;
			}
			blend = null;
		}
	}
	
	/**
	 * Reads "<xml>.xml" from app-private storage and builds one blend per layer of the chosen
	 * item. Without an archive, xml "warm", item "soft" and layer "l1" give
	 * "Filters/warm/soft/l1.pkm"; with an archive only "l1.pkm" is looked up inside it.
	 */
	private void loadFilter(String xml, String archive, int index) throws XmlPullParserException, IOException{
		clearFilter();
		
		FilterManiaCategory c = new FilterManiaCategory();
		// The old filter is already cleared, so if opening or parsing throws, no filter stays
		// active.
		FileInputStream istr = factory.context.openFileInput(xml + ".xml");
		
		try {
		c.parseCategory(istr);
		} finally {
			istr.close();
		}
		
		FilterManiaCategory.ItemNode item = c.items.get(index);
		
		blend = new DMBlend[item.layers.size()];

		// Created once and reused to draw the final texture to the screen.
		if(copyBlend == null) copyBlend = factory.loadBlend(DMBlendMode.DMBlendModeCopy, false, false);

		String path = "/";
		if(archive == null) path = "Filters/" + xml + "/";
		
		for(int i = 0; i < item.layers.size(); i++){
			FilterManiaCategory.LayerNode layer = item.layers.get(i);
			
			DMTexture alpha = null;
			if(archive == null)
			outline = factory.loadImageWithPath(path + item.name + "/" + layer.RGBFile + ".pkm", false);
			else outline = factory.loadImageFromArchive(layer.RGBFile + ".pkm", false,archive);
			outline.load();
			
			if(layer.alphaFile != null){
				if(archive == null)
				alpha = factory.loadImageWithPath(path + item.name + "/" +  layer.alphaFile + ".pkm", false);
				else alpha = factory.loadImageFromArchive(layer.alphaFile + ".pkm", false, archive);
				alpha.load();
			}
			
			blend[i] = factory.loadBlend(outline, alpha, layer.blendMode,false, false, true);
			// Applies the most recent setAlpha value to the new layer.
			blend[i].setAlpha(layerAlpha);
		}
	}
	
	/**
	 * Same steps as loadFilter, but the layers come from the modal and the folder is named after
	 * its category.
	 */
	private void loadFilterFromModal(FilterModal item, String archive)
	{
		clearFilter();
		
		blend = new DMBlend[item.layers.size()];

		if(copyBlend == null) copyBlend = factory.loadBlend(DMBlendMode.DMBlendModeCopy, false, false);
		
		String path = "/";
		if(archive == null) path = "Filters/" + item.category + "/";
		
		for(int i = 0; i < item.layers.size(); i++){
			
			LayerModal layer = item.layers.get(i);
			
			DMTexture alpha = null;
			
			if(archive == null)
			outline = factory.loadImageWithPath(path + item.name + "/" + layer.getRGBFile() + ".pkm", false);
			else outline = factory.loadImageFromArchive(layer.getRGBFile() + ".pkm", false,archive);
			outline.load();
			
			if(layer.getAlphaFile() != null){
				if(archive == null)
				alpha = factory.loadImageWithPath(path + item.name + "/" +  layer.getAlphaFile() + ".pkm", false);
				else alpha = factory.loadImageFromArchive(layer.getAlphaFile() + ".pkm", false, archive);
				alpha.load();
			}
			
			blend[i] = factory.loadBlend(outline, alpha, layer.getBlendMode(),false, false, true);
			blend[i].setAlpha(layerAlpha);
		}
	}
	
	
	private DMBlend[] blend;
	
	// Kept for the layers of a filter that loads after the call, on the next frame.
	private float layerAlpha = 1;
	
	/**
	 * Updates any loaded layers at once and keeps the value for layers loaded later.
	 */
	public void setAlpha(float alpha){
		layerAlpha = alpha;
		if(blend != null){
			for(int i = 0; i < blend.length; i++){
				blend[i].setAlpha(alpha);
			}
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
         GLES20.glViewport(0, 0, width, height);
         w = width;
         h = height;
         // Runs after each size change, once the surface dimensions are known.
         cameraDelegate.initCamera();
	}
	
	Bitmap backgroundBitmap;
	
	public void onDrawFrame(GL10 unused) {
		
		if(isRequestClear)
		{
			this.clearFilter();
			isRequestClear = false;
		}
		
		// An uploaded bitmap replaces the background and stops the preview, so camera frames no
		// longer overwrite it.
		if(this.backgroundBitmap != null)
		{
			if(background != null) background.unload();
			
			background = factory.loadImageWithBitmap(backgroundBitmap, false);
			background.load();
			backgroundBitmap = null;
			
			isPreview = false;
		}
		
		
		
		
        if(isPreview){
            // The old background is unloaded only when a new camera frame has arrived.
            if(videoPreview.readLast()){
                if(background != null) background.unload();
            	background = videoPreview.getTexture();
            }
            
            checkGlError("error");
            
        }
		
		// Both targets are created before the old ones are unloaded, so if creation throws, the
		// previous pair stays in use.
		if(texture1 == null || texture1.renderSize.width != w || texture1.renderSize.height != h){
			try {
				
				DMTexture target1 = factory.createTarget(w, h);
				DMTexture target2 = factory.createTarget(w, h);
				if(texture1 != null) texture1.unload();
				if(texture2 != null) texture2.unload();
				texture1 = target1;
				texture2 = target2;
			} catch (DMException e) {
				e.printStackTrace();
			}
		}
		
		// Same lock as requestFilter, so each request's fields are read together; clearing a field
		// before loading keeps a failing load from repeating every frame.
		synchronized(this)
		{
		if(filterModal != null)
		{
			FilterModal keepModal = filterModal;
			filterModal = null;
			
			this.loadFilterFromModal(keepModal, filterArchive);
		}
		
		if(filterXML != null){
			
			String keepXML = filterXML;
			filterXML = null;
			
			try {
				loadFilter(keepXML,filterArchive,filterIndex);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}
		
		DMTexture lastBackground = processBlend();
		
		// A save waits for any pending background bitmap to be applied first. The result is turned
		// -90 degrees before it reaches the observer on the UI thread; with no frame drawn yet the
		// observer is told that the save failed.
		if(saveObserver != null && backgroundBitmap == null){
			// A 640x480 result becomes 480x640 after the rotation.
			final Bitmap rotated = lastBackground == null ? null : myRotate(lastBackground.getBitmap(),-90);
			final SaveObserver observer = saveObserver;
			activity.runOnUiThread(new Runnable(){
				public void run(){
					if(rotated == null) observer.onFail("no frame to save");
					else observer.onSuccess(rotated);
				}
			});
			saveObserver = null;

		}
		
		if(copyFilter){
			
			try {
			
				// copied first: with no filter loaded the frame is the background itself
				DMTexture copy = factory.copyTexture(lastBackground);
				if(background != null) background.unload();
				background = copy;
				
			} catch (DMException e) {
				e.printStackTrace();
			}
			
			copyFilter = false;
		}
	}
	
	/**
	 * Layer 0 reads the background into texture1, layer 1 reads texture1 into texture2, layer 2
	 * writes texture1 again, and so on. Scale is target width / 700, so a 1400-wide target gives
	 * 2.0. It returns the last texture written, which onDrawFrame saves or copies.
	 */
	private DMTexture processBlend(){
		DMTexture lastBackground = background;
		
		if(start == null) start = new DMPoint();

		int rotateParam = 0;
		
		if(blend != null){
			float baseWidth = 700;
			
			DMPoint start2 = new DMPoint(start.x / (texture1.memorySize.width / baseWidth),start.y / (texture1.memorySize.width / baseWidth));
			
			// the layers render alternately into the two targets, each reading the previous result
			for(int i = 0; i < blend.length; i++){
				DMPoint newPt = new DMPoint();
				
				// Only the first layer gets rotateParam, and that value is 0 here.
				blend[i].drawSprite(i % 2 == 0 ? texture1 : texture2, lastBackground, newPt, texture1.memorySize.width / baseWidth, false, false,i == 0 ? rotateParam : 0);
				lastBackground = (i % 2 == 0) ? texture1 : texture2;
			}
			
			 copyBlend.drawSpriteToScreen(w, h, lastBackground, start, flipY, texture1.memorySize.width / baseWidth);
			
			return lastBackground;
		}
		else {
			// The copy blend is created here on demand, because it is otherwise only made when the
			// first filter loads.
			if(copyBlend == null) copyBlend = factory.loadBlend(DMBlendMode.DMBlendModeCopy, false, false);
			
			copyBlend.drawSpriteToScreen(w, h,lastBackground,start,flipY,1.0);
			
			return lastBackground;
		}
	}
	
	SaveObserver saveObserver;
	public void saveFiltered(SaveObserver observer){
		saveObserver = observer;
	}
	
	 /**
	  * Rotates about the origin and resamples with filtering; a 90-degree turn swaps width and
	  * height.
	  */
	 public static Bitmap myRotate(final Bitmap aBitmap, final int aRotateDegree) {
         final Matrix mtx = new Matrix();
         mtx.postRotate(aRotateDegree);
         final int bitmapWidth = aBitmap.getWidth();
         final int bitmapHeight = aBitmap.getHeight();
         return Bitmap.createBitmap(aBitmap, 0, 0, bitmapWidth, bitmapHeight, mtx, true);
	}
	
	DMPoint start;
	
	/**
	 * Screen offset passed to drawSpriteToScreen; if this is never called, processBlend creates a
	 * default point on the first frame.
	 */
	public void setPixelStart(DMPoint point){
		this.start = point;
	}
}
