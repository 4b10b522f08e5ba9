/*
 * Scales bitmaps to thumbnail sizes, optionally rounding their corners with a 6-pixel radius, and
 * decodes the default thumbnail drawables. Rounding draws a filled rounded rectangle onto a
 * transparent canvas and composites the scaled image into it with SRC_IN, so the corners stay
 * transparent.
 */
package com.dallevio.looxcieapp.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dallevio.looxcieapp.android.R;

public class ImageUtils {
	/** Specifications for thumb images */
	public static final int THUMB_WIDTH = 90;
	public static final int THUMB_HEIGHT = 60;
	
	/** Specifications for selected thumb images */
	public static final int THUMB_WIDTH_SMALL = 80;
	public static final int THUMB_HEIGHT_SMALL = 60;

	/** Frame color and width */
	private static final float PHOTO_BORDER_WIDTH = 1.0f;
	private static final int PHOTO_BORDER_COLOR = Color.WHITE;

	private static final float SELF_PHOTO_BORDER_WIDTH = 3.0f;
	private static final int SELF_PHOTO_BORDER_COLOR = Color.WHITE;

	/** Paint to use for stroking an image */
	private static final Paint sStrokePaint =
			new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		sStrokePaint.setStrokeWidth(PHOTO_BORDER_WIDTH);
		sStrokePaint.setStyle(Paint.Style.STROKE);
		sStrokePaint.setColor(PHOTO_BORDER_COLOR);
	}

    private static final Paint greenStrokePaint = new Paint();
    
    /**
	 * Scale given bitmap to the given size.
	 * @param bitmap
	 * @return
	 */
	public static Bitmap scaleAndFrame(Bitmap bitmap,int width,int height ) {

        // Only scales, with bilinear filtering; no border is drawn.
        Bitmap unframed = Bitmap.createScaledBitmap(bitmap, width, height, true);

		return unframed;
	}

	/**
	 * Scale given bitmap and round its corners; returns null for a null bitmap.
	 * @param bitmap
	 * @return
	 */

	
	public static Bitmap scaleAndFrameColored(Bitmap bitmap,int width,int height) {

	
		// A null input returns null instead of being scaled.
		if(bitmap !=null){
		Bitmap unframed = Bitmap.createScaledBitmap(bitmap, width, height, true);
	
		unframed = getRoundedCornerBitmap(unframed);
	
		return unframed;
		}
		else{
		
		bitmap = null;
		
		
		return bitmap;
		}
	}
	
	public static Bitmap scaleAndFrameSelf(Bitmap bitmap,int width,int height ) {

        // Unlike scaleAndFrameColored, there is no null check here.
        Bitmap unframed = Bitmap.createScaledBitmap(bitmap, width, height, true);

        Bitmap output = getRoundedCornerBitmap(unframed);
        
		return output;
	}
	
	
	/**
	 * The output is ARGB_8888 so the cut-away corners can hold transparency; drawARGB with zero
	 * alpha clears it first.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	            .getHeight(), Bitmap.Config.ARGB_8888);
	    final Canvas canvas = new Canvas(output);

	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);

	    final float roundPx = 6;

	  
	    Paint paintLegacy = new Paint();
    	paintLegacy.setAntiAlias(true);
    	 canvas.drawARGB(0, 0, 0, 0);
       
    	 // Draw the rounded mask, then keep only the bitmap pixels inside it
    	 canvas.drawRoundRect(rectF, roundPx, roundPx, paintLegacy);
    	 paintLegacy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	 // Source and destination rectangles are the full bitmap, so nothing is scaled in this
    	 // step.
    	 canvas.drawBitmap(bitmap, rect, rect, paintLegacy);

	    return output;
	}
	
	public static Bitmap getDefaultThumbnail(Resources res)
	{
		return BitmapFactory.decodeResource(res, R.drawable.default_thumbnail);
	}

	public static Bitmap getDefaultReplayThumbnail(Resources res)
	{
		return BitmapFactory.decodeResource(res, R.drawable.replay_thumbnail);
	}
}
