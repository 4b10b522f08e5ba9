/*
 * Shows a grid of channel categories, and opens a filtered channel list when one is tapped. initUI
 * builds the grid from three parallel resource arrays: images, display names and names. An image's
 * index in the grid selects the matching display name and name. The number of columns follows
 * orientation: onResume and onConfigurationChanged set it before the grid is built or rebuilt. The
 * record and broadcast icons, the title bar items and a broadcast requested before login are sent
 * to activity-manager or base-class actions.
 */
package com.dallevio.looxcieapp.android;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class ExploreActivity extends DallevioBaseActivity implements View.OnClickListener {

	private static final String TAG = "Dallevio::ExploreActivity";
	String[] mCategoryNameList;
	TypedArray mCategoryImgList;
	String[] mCategoryDisplayNameList;

	
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_TRANS;
	}
	
	@Override
	protected void initUI() {
		Log.d(TAG, "initUI");
		setContentView(R.layout.explore);

		// initUI runs again on each configuration change, so the previous TypedArray is recycled
		// before a new one is obtained.
		if (mCategoryImgList != null)
			mCategoryImgList.recycle();
		mCategoryImgList = getResources().obtainTypedArray(R.array.channel_category_imgs);
		mCategoryDisplayNameList = getResources().getStringArray(R.array.channel_category_display_names);
		mCategoryNameList = getResources().getStringArray(R.array.channel_category_names);
		
		GridView gridview = (GridView) findViewById(R.id.explore_gridview);
		gridview.setCacheColorHint(0);
		// Uses the column count already set for the current orientation.
		gridview.setNumColumns(NUM_OF_THUMBNAILS);
		gridview.setScrollingCacheEnabled(false);
		
		gridview.setAdapter( new channelCategoryAdapter());

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
              @Override
              public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                      // position indexes both name arrays, so they must be at least as long as the
                      // image array that sets the grid's count.
                      DallevioActivityManager.getInstance().startChannelFilterActivity(ExploreActivity.this, true, mCategoryNameList[position],mCategoryDisplayNameList[position]);
              }

			
		});

		findViewById(R.id.search_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                      ExploreActivity.this.loadMainPage();
            }
		});
		findViewById(R.id.recordicon).setOnClickListener(this);
		findViewById(R.id.broadcasticon).setOnClickListener(this);
	}

	public class channelCategoryAdapter extends BaseAdapter{
		ImageView categoryImg;
		TextView categoryTxt;
		private View MyView;
		
		@Override
		public int getCount() {
			// The grid size comes only from the image array.
			return mCategoryImgList.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; only their image and text are replaced.
            if (convertView == null) {  // if it's not recycled, initialize some attributes
    			
            	MyView = getLayoutInflater().inflate(R.layout.explore_categories_cell, null);
            } else {
            	MyView = convertView;
            }
            
            categoryImg = (ImageView)MyView.findViewById(R.id.explore_category_img);
            categoryTxt = (TextView)MyView.findViewById(R.id.explore_category_txt);
            
            // -1 is the fallback id when the array entry is not a resource reference.
            categoryImg.setImageResource(mCategoryImgList.getResourceId(position,-1));
			categoryTxt.setText(mCategoryDisplayNameList[position]);
	        return MyView;
		}

	}
	

	@Override
	public boolean onCreateTitleMenu(TitleBar titleBar) {
		titleBar.setVisibleItem(R.id.tc_home, this);
		titleBar.setVisibleItem(R.id.tc_search, this);
		return super.onCreateTitleMenu(titleBar);
	}
	
	@Override
	public void onResume()
	{
		setNumberOfThumbnailsForDisplay(getResources().getConfiguration().orientation);
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{
		setNumberOfThumbnailsForDisplay(newConfiguration.orientation);
		// The UI is rebuilt so the grid picks up the new column count.
		initUI();
		super.onConfigurationChanged(newConfiguration);
	}

	private void setNumberOfThumbnailsForDisplay(int orientation)
	{
		// Landscape gives 3 columns; portrait and every other orientation give 2.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            NUM_OF_THUMBNAILS = 3;
    	else
    		NUM_OF_THUMBNAILS = 2;

	}
	  @Override
	  public boolean onTitleBarItemSelected(View v)	{
	      if (v.getId() == R.id.tc_search) {
	          loadRightMenu();
	      }
	      return super.onTitleBarItemSelected(v);
	  }
	  
	  @Override
	  protected int getRightScreenLayoutId() {

	    	return R.layout.searchvideo;
		}

	@Override
	protected void handleResponseMessage(Message msg) {
		//not used
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.recordicon:
			DallevioActivityManager.getInstance().startRecordActivity(this);
			break;
			
		case R.id.broadcasticon:
			setupStreamingMode();
			break;
		}	}

	@Override
	protected void handleLastSelectedActionOnLogin() {
		// Only a broadcast request made before login is resumed here; the base class then does its
		// own handling.
		switch(getLastLoginRequestedAction())
		{
		case ACTION_BROADCAST:
			setupStreamingMode();
			break;
		
		}
		super.handleLastSelectedActionOnLogin();
	}

	
}
