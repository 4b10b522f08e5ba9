/*
 * Media controller whose show() stays visible until hidden instead of timing out.
 */
package com.dallevio.looxcieapp.android.util;

import android.content.Context;
import android.widget.MediaController;

public class DallevioMediaController extends MediaController
{
	public DallevioMediaController(Context ct)
	{
		super (ct) ;
	}
	
	@Override
	public void show()
	{	
		super.show(0) ;
	}
}
