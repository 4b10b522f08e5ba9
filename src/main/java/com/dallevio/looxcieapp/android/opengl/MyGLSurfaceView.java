/*
 * Hosts the GL video view: it installs a MyGLRenderer once when the surface is first created,
 * forwards display and video orientation to it, and resizes its own layout to the video aspect
 * ratio for one of four screen layouts. Size and visibility changes both lead to
 * fitSurfaceForDisplayMatrix, which picks a sizing method from the stored layout choice. The ratio
 * is 16:9 when the preferred device type is 4 and 4:3 otherwise, and the renderer reads the same
 * static factors so view size and GL viewport agree.
 */
package com.dallevio.looxcieapp.android.opengl;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.dallevio.looxcieapp.android.DallevioBaseActivity;
import com.dallevio.looxcieapp.android.R;
import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MyGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "MyGLSurface";

    MyGLRenderer myRenderer = null;
    Context mContext;
    EGL10 mEgl;
    EGLDisplay mEglDisplay;
    EGLSurface mEglSurface;

    /**
     * Records only the last handleGLSurfaceState request; surface callbacks do not change it.
     */
    public enum SURAFCACE_STATE {
        INTIALISED, STOPPED
    }

    private SURAFCACE_STATE m_SurfaceState = SURAFCACE_STATE.STOPPED;

    public enum SURFACE_DISPLAY_MATRIX {
        PORTRAIT_HALF_SCREEN,
        PORTRAIT_FULL_SCREEN,
        LANDSCAPE_HALF_SCREEN,
        LANDSCAPE_FULL_SCREEN
    }

    private SURFACE_DISPLAY_MATRIX mSurfaceDisplayMatrix = SURFACE_DISPLAY_MATRIX.LANDSCAPE_FULL_SCREEN;

    private static final int VGA_ASPECT_RATIO_WIDTH_FACTOR = 4;
    private static final int VGA_ASPECT_RATIO_HEIGHT_FACTOR = 3;

    private static final int HD_ASPECT_RATIO_WIDTH_FACTOR = 16;
    private static final int HD_ASPECT_RATIO_HEIGHT_FACTOR = 9;

    public MyGLSurfaceView(Context context) {
        super(context);
        mContext = context;
    }

    public MyGLSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;

    }

    /**
     * true resumes the render thread; false pauses it, which also frees the renderer's textures
     * through onPause below.
     */
    public void handleGLSurfaceState(boolean isShow) {
        if (isShow) {
            LOG.D("LL: calling onResume");

            m_SurfaceState = SURAFCACE_STATE.INTIALISED;
            onResume();
        } else {
            LOG.D("LL: calling onPause");

            m_SurfaceState = SURAFCACE_STATE.STOPPED;
            onPause();
        }
    }

    public SURAFCACE_STATE getSurfaceState() {
        return m_SurfaceState;
    }

    /**
     * Returns true only on the first call, because GLSurfaceView accepts setRenderer once and the
     * config chooser must be set before it. The config is RGB 565 with no alpha, depth or stencil,
     * and frames are drawn only on request.
     */
    public boolean init() {
        if (myRenderer == null) {
            Log.d(TAG, "SH: Setting renderer");
            myRenderer = new MyGLRenderer(mContext);
            setEGLConfigChooser(5, 6, 5, 0, 0, 0);
            setRenderer(myRenderer);
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            return true;
        }
        return false;
    }

    public void requestRender() {
        LOG.D("LL: Inside requestRender");

        // Before init there is no render thread to wake, so the request is dropped.
        if (myRenderer != null) {
            super.requestRender();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        LOG.D("Inside GL surfaceChanged with w = " + w + " h = " + h);
        super.surfaceChanged(holder, format, w, h);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        LOG.D("LL: Inside GL surfaceCreated");

        // The renderer is installed before the base class handles the new surface.
        init();
        super.surfaceCreated(holder);
    }

    public void onPause() {
        // Queued so surfaceDestroyed runs on the render thread that owns the GL context.
        queueEvent(new Runnable() {
            public void run() {
                myRenderer.surfaceDestroyed();
            }
        });
        super.onPause();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        LOG.D("LL: Inside GL surfaceDestroyed");
        super.surfaceDestroyed(holder);
    }

    public void setSurfaceDisplayMatrix(final SURFACE_DISPLAY_MATRIX matrix) {
        // Stored only; the view is refit at the next size or visibility change.
        mSurfaceDisplayMatrix = matrix;

    }

    public void setRenderingOrientation(int dispOrienation) {
        // Read by the renderer at its next onSurfaceChanged; nothing is redrawn here.
        myRenderer.setOpenGlDisplayOrientation(dispOrienation);
    }

    public void setVideoOrientation(int videoOrientation) {
        myRenderer.setVideoOrientation(videoOrientation);
        // Video orientation changes the fitted size, so the view is cycled through INVISIBLE to
        // trigger a refit.
        reInitSurface();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Refit the surface once this view becomes visible again.
        if (changedView == MyGLSurfaceView.this && visibility == View.VISIBLE) {
            fitSurfaceForDisplayMatrix();
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitSurfaceForDisplayMatrix();
    }

    private void fitSurfaceForDisplayMatrix() {
        switch (mSurfaceDisplayMatrix) {

            case PORTRAIT_HALF_SCREEN:
                fitSurfaceForPortrait_HalfScreen();
                break;

            case PORTRAIT_FULL_SCREEN:
                fitsurfaceForPortrait_FullScreen();
                break;

            case LANDSCAPE_HALF_SCREEN:
                fitsurfaceForLandscape_HalfScreen();
                break;

            case LANDSCAPE_FULL_SCREEN:
                fitsurfaceForLandscape_FullScreen();
                break;

            default:
                break;
        }
    }

    private void fitSurfaceForPortrait_HalfScreen() {

        Log.d(TAG, "fitSurfaceForPortrait_HalfScreen()");

        // Before the first layout the width is 0 and no size can be derived, so nothing changes.
        if (getWidth() > 0) {
            //TODO  :  remove this hard coding
            int TopBarDeltaHeight = 40;
            // Screen height less a fixed 40 pixels is the tallest this layout allows.
            int maxPossibleHeight = (DallevioBaseActivity
                    .getCurrentActivity().getWindowManager()
                    .getDefaultDisplay().getHeight() - TopBarDeltaHeight);

            FrameLayout.LayoutParams lp = null;
            // Example at 4:3: width 1080 wants height 810; on an 800-pixel screen the limit is
            // 760, so the view becomes 4*760/3 = 1013 wide by 760 tall, centred horizontally.
            if (getHeightForPortrait() > maxPossibleHeight) {
                /*
                 * FULL Width and Height cannot be shown here
                 */

                Log.d(TAG,
                        "fitSurfaceForPortrait_HalfScreen : Full screen video cannot shown for thsi aspect ratio.");
                //in this case maxPossibleHeight shud be = height
                lp = new FrameLayout.LayoutParams(
                        getWidthForHeight(maxPossibleHeight),
                        maxPossibleHeight);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            } else {

                lp = new FrameLayout.LayoutParams(getWidth(), getHeightForPortrait());
                lp.gravity = Gravity.CENTER_HORIZONTAL;

            }

            setLayoutParams(lp);
            fitShutterSurface(lp);
        }
    }

    private void fitsurfaceForPortrait_FullScreen() {

        Log.d(TAG, "fitsurfaceForPortrait_FullScreen()");

        if (getWidth() > 0) {

            FrameLayout.LayoutParams lp = null;
            // In portrait configuration this helper inverts the ratio, e.g. 720 wide at 4:3 gives
            // 720*4/3 = 960 tall.
            lp = new FrameLayout.LayoutParams(getWidth(), getHeightForLandScape());
            setLayoutParams(lp);
            fitShutterSurface(lp);
        }

    }

    private void fitsurfaceForLandscape_HalfScreen() {

        Log.d(TAG, "fitsurfaceForLandscape_HalfScreen()");

        if (getWidth() > 0) {

            FrameLayout.LayoutParams lp = null;

            // Keeps the width, takes height from the ratio, and centres vertically.
            lp = new FrameLayout.LayoutParams(getWidth(), getHeightForPortrait());
            lp.gravity = Gravity.CENTER_VERTICAL;
            setLayoutParams(lp);

            fitShutterSurface(lp);

        }

    }

    private void fitsurfaceForLandscape_FullScreen() {

        Log.d(TAG, "fitsurfaceForLandscape_FullScreen()");

        if (getWidth() > 0) {

            FrameLayout.LayoutParams lp = null;

            lp = new FrameLayout.LayoutParams(getWidth(), getHeightForLandScape());
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            setLayoutParams(lp);

            fitShutterSurface(lp);

        }

    }

    private void fitShutterSurface(FrameLayout.LayoutParams lp) {

        View parent = (View) getParent();
        if (parent != null) {

            parent.findViewById(R.id.shutterviewLayout);
        }

    }

    public void reInitSurface() {
        // Only a visible view is cycled; a hidden one is refit when shown again through
        // onVisibilityChanged.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
            setVisibility(View.VISIBLE);
        }
    }

    private int getWidthForHeight(int height) {
        return getAspectRatioWidthFactor() * (height) / getAspectRatioHeightFactor();
    }

    private int getHeightForLandScape() {

        int height = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the width is the video's short side, so the factors swap; in landscape
            // 1280 wide at 16:9 gives 720.
            height = getWidth() * getAspectRatioWidthFactor() / getAspectRatioHeightFactor();
        } else {
            height = getWidth() * getAspectRatioHeightFactor() / getAspectRatioWidthFactor();
        }

        return height;
    }

    private int getHeightForPortrait() {
        return getWidth() * getAspectRatioHeightFactor() / getAspectRatioWidthFactor();
    }

    public static int getAspectRatioWidthFactor() {
        int width = VGA_ASPECT_RATIO_WIDTH_FACTOR;
        // Device type 4 selects 16:9 and any other value keeps 4:3; the preference is read on
        // every call, so a change applies at the next fit or surface change.
        if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
            width = HD_ASPECT_RATIO_WIDTH_FACTOR;
        }

        return width;
    }

    public static int getAspectRatioHeightFactor() {
        int height = VGA_ASPECT_RATIO_HEIGHT_FACTOR;
        if (DallevioPreferenceManager.getDallevioDeviceType() == 4) {
            height = HD_ASPECT_RATIO_HEIGHT_FACTOR;
        }
        return height;
    }

}
