/*
 * Draws video frames through native rendering calls on the application object, sizing the viewport
 * to the video's aspect ratio and rotating the projection for the display orientation.
 * onSurfaceCreated fetches a renderer handle from the application, onDrawFrame passes it back for
 * each frame after the first, and surfaceDestroyed frees its textures and zeroes it, so a zero
 * handle means not ready. The orientation setters only store degrees, which onSurfaceChanged reads
 * the next time the surface is resized.
 */
package com.dallevio.looxcieapp.android.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.logging.LOG;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "MyGLRenderer";
    SidekickApp theApp = null;
    EGL10 mEgl;
    EGLDisplay mEglDisplay;
    EGLSurface mEglSurface;
    // The first frame is skipped
    boolean ignoreFirst = true;

    /**
     * Native renderer handle from the application; 0 means none was obtained or it has been
     * released, and the draw and release paths check for it.
     */
    int myRenderer = 0;

    /**
     * Display rotation in degrees, compared against 0, 90, 180 and 270.
     */
    private int mOpenGlDisplayOrientation = 0;

    private int mVideoOrienataion = 0;

    public MyGLRenderer(Context context) {
        theApp = SidekickApp.getApplication();
    }

    public void onDrawFrame(GL10 gl) {
        LOG.D("#####: Inside onDrawFrame myRenderer = " + Integer.toHexString(myRenderer));
        // The first call only clears the flag, so nothing is drawn until a second frame is
        // requested.
        if (ignoreFirst) {
            ignoreFirst = false;
        } else if (myRenderer != 0) {
            theApp.RenderGLImage(myRenderer);
        } else {
            Log.e(TAG, "#####: Prevented rendering on uninitialized renderer");
        }
    }

    /**
     * Calculates the width and height for proper screen matrix for selected
     * videoOrientaion and display orientation
     */
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        LOG.D("######: Inside onSurfaceChanged");
        if ((w > 0) && (h > 0)) {
            int rendering_XStartPosition = 0;
            int rendering_YStartPosition = 0;
            int rendering_Height = 0;
            int rendering_Width = w;

            // Render rectangle starts at x = 0
            rendering_XStartPosition = 0;

            // Calculate the start position for Y axis
            rendering_YStartPosition = getRenderingStartYposition(w, h);

            // Calculate the video height(preview screen size) for diff ratio
            rendering_Height = getDisplayHeightForCurrentOrientation(w, h);

            gl.glMatrixMode(GL10.GL_PROJECTION);
            // Example: a 720x1280 portrait surface with 4:3 video and both orientations 0 gives
            // height 3*720/4 = 540 and Y start 1280-540 = 740, so the picture fills the top 540
            // rows, as GL counts Y from the bottom.
            gl.glViewport(rendering_XStartPosition, rendering_YStartPosition, rendering_Width, rendering_Height);
            gl.glLoadIdentity();
            // glOrthox takes 16.16 fixed-point values, so the box spans -50 to 50 on X and Y with
            // near 1 and far 700.
            int wact = 3276800;
            int nearz = 65536;
            int farz = 45875200;
            gl.glOrthox(-wact, wact, -wact, wact, nearz, farz);
            gl.glClearColor(0, 0, 0, 0);
            gl.glFlush();
            // Applied after the ortho setup while in projection mode, so the Z-axis rotation is
            // folded into the projection matrix.
            gl.glRotatef(getDisplayOrientation(), 0.0f, 0f, 0.1f);

            Log.d(TAG, "Broadcaster orientation for viewer " + mOpenGlDisplayOrientation);

        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LOG.D("Inside onSurfaceCreated");
        // A fresh handle is taken each time a context is created, since surfaceDestroyed frees and
        // zeroes the old one.
        myRenderer = theApp.getMyRenderer();
        Log.d("#######", "Got the new renderer = " + Integer.toHexString(myRenderer));
        gl.glRotatef(getDisplayOrientation(), 0.0f, 0f, 0.1f);
        gl.glClearColor(0, 0, 0, 1);
        gl.glFlush();
        gl.glFlush();
    }

    public void surfaceDestroyed() {
        LOG.D("Inside surfaceDestroyed");
        if (myRenderer != 0) {
            Log.d("######", "Deleting the renderer = " + Integer.toHexString(myRenderer));
            // Reached on the render thread when MyGLSurfaceView.onPause queues it.
            theApp.DestroyGLTextures(myRenderer);
            myRenderer = 0;
        } else {
            LOG.E("###### Deleting a renderer before initialization ");
        }

    }

    public void setOpenGlDisplayOrientation(int dispOrientation) {
        mOpenGlDisplayOrientation = dispOrientation;
    }

    /**
     * Get the display height for current viewer orientation
     */
    private int getDisplayHeightForCurrentOrientation(final int width, final int height) {
        int rendering_Height = height;
        // Ratio height applies when an upright display meets non-sideways video, or a sideways
        // display meets sideways video; every other combination keeps the full surface height.
        if (((mOpenGlDisplayOrientation == 0) || (mOpenGlDisplayOrientation == 180))
                && ((mVideoOrienataion != 90) && (mVideoOrienataion != 270))) {

            rendering_Height = getAdjustedHeight(width);

        }
        if (((mOpenGlDisplayOrientation == 90) || (mOpenGlDisplayOrientation == 270))
                && ((mVideoOrienataion == 90) || (mVideoOrienataion == 270))) {
            rendering_Height = getAdjustedHeight(width);
        }
        return rendering_Height;
    }

    /**
     * Get the y position to start the rendering
     */
    private int getRenderingStartYposition(final int width, final int height) {
        int rendering_YStartPosition = 0;
        // Only the upright-display, non-sideways-video case is raised; all other cases start at Y
        // 0.
        if (((mOpenGlDisplayOrientation == 0) || (mOpenGlDisplayOrientation == 180))
                && ((mVideoOrienataion != 90) && (mVideoOrienataion != 270))) {
            rendering_YStartPosition = height - getAdjustedHeight(width);
        }
        if (((mOpenGlDisplayOrientation == 90) || (getBroadcastorOrientation() == 90))
                && ((mVideoOrienataion == 90) || (mVideoOrienataion == 270))) {
        }
        return rendering_YStartPosition;
    }

    public void setVideoOrientation(int videoOrientation) {
        mVideoOrienataion = videoOrientation;
    }

    public int getBroadcastorOrientation() {
        return mVideoOrienataion;
    }

    /**
     * Get the rotate Orientation for MyGLSurfaceView
     *
     * @return MyGLSurfaceView rotate orientation
     */
    public int getDisplayOrientation() {
        Log.d(TAG,"mOpenGlDisplayOrientation = "+ mOpenGlDisplayOrientation + "mBrodacastorOrienataion "+ mVideoOrienataion +" Setting display rotation to "+(mOpenGlDisplayOrientation+mVideoOrienataion)*-1);
        // Only the display orientation is negated; the video orientation changes the viewport size
        // but not this angle.
        return  (mOpenGlDisplayOrientation ) *-1;
    }

    private int getAdjustedHeight(int width){
            // Integer math, e.g. 16:9 with width 1280 gives 9*1280/16 = 720; multiplying first
            // leaves the truncation to the single division.
            return MyGLSurfaceView.getAspectRatioHeightFactor() * width
                    / MyGLSurfaceView.getAspectRatioWidthFactor();
    }
}
