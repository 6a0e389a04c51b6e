/*
 * GLSurfaceView that requests an OpenGL ES 2.0 context and installs a MyGL20Renderer. Callers
 * reach the renderer through the render field to send it requests. The client version must be set
 * before setRenderer.
 */
package com.zenronix.andgfxlib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

class MyGLSurfaceView extends GLSurfaceView {

	public MyGL20Renderer render;
	
	public void unload(){
		
	}
	
	@Override
	public void surfaceDestroyed (SurfaceHolder holder){
		super.surfaceDestroyed(holder);
	 }

    public MyGLSurfaceView(Activity activity,Context context,CameraDelegate cameraDelegate) {
        super(context);
        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        // Set the Renderer for drawing on the GLSurfaceView
        render = new MyGL20Renderer(activity,context,cameraDelegate);
        
        setRenderer(render);
    }
}
