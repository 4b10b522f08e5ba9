/*
 * Draws a translucent gray fill, plus an optional stroked outline, over the table's whole measured
 * area, beneath its rows. The fill alpha and border flag come from styled XML attributes, or are
 * zero and off when built in code. init builds the paints from those fields, so both constructors
 * must set them before calling it. The fill and outline are painted in dispatchDraw ahead of
 * super, which puts every child on top of them.
 */
package com.dallevio.looxcieapp.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TableLayout;

import com.dallevio.looxcieapp.android.R;

public class TransTableLayout extends TableLayout
{
	//The namespace const
	public static final String DALLEVIO_NAMESPACE = null;
	
	public static final String PARAM_ALPHABACKGROUND = "alphabackground";
	public static final String PARAM_DRAWBORDER = "border";
	
	//The internal painter used by this object
	Paint borderPaint;
	Paint innerPaint;
	
	String TAG = "Dallevio:TransDallevioLayout";
    Context mContext;
    
    int innerAlpha;
    boolean drawBorder;

    public TransTableLayout(Context context)
    {
        super(context);
        mContext = context;
        // An alpha of 0 makes the fill fully invisible for layouts created without attributes.
        innerAlpha = 0;
        drawBorder = false;
        init();
    }
    
    public TransTableLayout(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  mContext = context;
	  TypedArray a = getContext().obtainStyledAttributes(attrs,
		          R.styleable.TransDallevioLayout);
	  
	  // Attribute indices follow the order in R.styleable.TransDallevioLayout. The default alpha is
	  // 50 of 255, and the border is off.
	  innerAlpha = a.getInt(0,50);
	  drawBorder = a.getBoolean(1,false);
	  a.recycle();
	  
	  init();	  
    }
    
    private void init()
    {
    	Log.d(TAG,"TransDallevioLayout Init");
        //  Create a painter
        innerPaint = new Paint();
        // Alpha runs 0 to 255 over a fixed gray of 75,75,75; the XML default of 50 gives roughly
        // 20% opacity.
        innerPaint.setARGB(innerAlpha,75,75,75);
        borderPaint = new Paint();
        // Only the style is set, so the outline uses Paint's default black color and hairline
        // width.
        borderPaint.setStyle(Paint.Style.STROKE);
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw the translucent background before the children
    	RectF drawRect = new RectF();
    	// The rectangle uses view-local coordinates from the measured size, so it spans the table
    	// as laid out.
    	drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRect(drawRect, innerPaint);
        
        if(drawBorder)
        {
        	canvas.drawRect(drawRect, borderPaint);
        }
        super.dispatchDraw(canvas);
    }
}
