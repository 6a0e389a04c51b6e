/*
 * GLSurfaceView that draws with an OpenGL ES 2.0 context through a MyGL20Renderer. The renderer is
 * built from the activity, context and camera delegate passed in. The client version must be set
 * before setRenderer, as GLSurfaceView requires.
 */
package com.zenronix.android.filtermania2;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.zenronix.andgfxlib.CameraDelegate;
import com.zenronix.andgfxlib.MyGL20Renderer;

public class MyGLSurfaceView extends GLSurfaceView {

    /**
     * Public so that holders such as FilterEditSingleFragment can reach the renderer directly, for
     * example to set its background bitmap.
     */
    public MyGL20Renderer render;

    public MyGLSurfaceView(Context context, CameraDelegate cameraDelegate, Activity activity) {
        super(context);

        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);

        // Set the Renderer for drawing on the GLSurfaceView
        render = new MyGL20Renderer(activity, context, cameraDelegate);
        setRenderer(render);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    public void unload () {

    }

}
