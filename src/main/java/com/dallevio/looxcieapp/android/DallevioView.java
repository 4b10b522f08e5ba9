/*
 * Decodes encoded image bytes into a bitmap and draws it unscaled at the surface's top-left
 * corner. The holder callbacks set hasSurface, so renderImage draws only between surfaceCreated
 * and surfaceDestroyed and otherwise just logs.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dallevio.looxcieapp.android.logging.LOG;

class DallevioView extends SurfaceView implements SurfaceHolder.Callback
{
	private boolean hasSurface;
	private SurfaceHolder surfaceHolder;
    Paint paint = null;

	DallevioView(Context context)
	{
		super(context);
		init();
	}
	
    public DallevioView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init();
    }	

    private void init()
	{
    	LOG.D("DallevioView Init");
    	paint = new Paint();
    	// Register this view as a listener so that it is notified of surface events
		surfaceHolder = getHolder();
		// Without this registration the callbacks never run, hasSurface stays false and every
		// renderImage call only logs.
		surfaceHolder.addCallback(this);

		hasSurface = false;
	}
	
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    	LOG.D("surfaceChanged");
    }

    public void surfaceCreated(SurfaceHolder holder) 
    {
    	LOG.D("surfaceCreated");
    	hasSurface = true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	LOG.D("surfaceDestroyed");
        hasSurface = false;
    }

	public void renderImage(byte[] framebytes, final int len) 
	{
        if(hasSurface)
        {
	        // Only the first len bytes are decoded; undecodable data yields null and the frame is
	        // skipped silently.
	        Bitmap bmp = BitmapFactory.decodeByteArray(framebytes, 0, len);
	    	if(bmp != null)
	    	{
    			// Draw the decoded frame onto the surface
    			Canvas canvas = surfaceHolder.lockCanvas();
    			// A null canvas means the surface cannot be drawn yet, so the frame is dropped;
    			// each successful lock is paired with unlockCanvasAndPost to show the frame.
    			if(canvas != null)
    			{
    				  canvas.drawBitmap(bmp, 0.0f, 0.0f, paint);
    		            surfaceHolder.unlockCanvasAndPost(canvas);
	    			}
	        	}
        	}
        else
        {
        	LOG.D("No surface to render to");
        }
	}

};
