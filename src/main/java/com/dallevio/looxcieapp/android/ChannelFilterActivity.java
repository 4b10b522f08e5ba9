/*
 * Home screen limited to one channel: the channel filter and its display name are read from intent
 * extras, and the top buttons and sub-section are hidden. The title bar shows the display name in
 * place of the home text, with a back item that closes the activity.
 */
package com.dallevio.looxcieapp.android;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChannelFilterActivity extends HomeScreenActivity {

    public static final String EXTRA_CHANNEL_FILTER = "channel_filter";
    public static final String EXTRA_CHANNEL_FILTER_DISP_NAME = "channel_filter_disp_name";

    @Override
    protected void initUI() {
        super.initUI();

        findViewById(R.id.top_buttons).setVisibility(View.GONE);

        findViewById(R.id.sub_section_layout).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar) {

        super.onCreateTitleMenu(titleBar);

        // A new TextView borrows the layout params of tc_home_text, which is then hidden, so the
        // channel name sits where the home text was.
        TextView tv = new TextView(this);
        tv.setText(getChannelFilterDisplayName());
        tv.setLayoutParams(findViewById(R.id.tc_home_text).getLayoutParams());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        final RelativeLayout v = (RelativeLayout)findViewById(R.id.titleViewGroup);
        v.addView(tv);

        findViewById(R.id.tc_home_text).setVisibility(View.GONE);
        
        titleBar.setVisibleItem(R.id.tc_back, this);
        titleBar.removeItem(R.id.tc_home);

        return true;
    }

    @Override
    public void onResume() {
        // Adaptors are cleared before the superclass resume runs.
        clearAdaptors();
        super.onResume();
    }
    
    @Override
    public boolean onTitleBarItemSelected(final View v) {
    	boolean retVal = false;
        if (v.getId() == R.id.tc_back) {
            finish();
            retVal = true;
        } else {
        	retVal = super.onTitleBarItemSelected(v);
        }
        
        return retVal;
    }

    @Override
    public String getChannelFilter() {
        // Returns null when the activity was started without the filter extra.
        return getIntent().getStringExtra(EXTRA_CHANNEL_FILTER);
    }

    protected String getChannelFilterDisplayName() {
        return getIntent().getStringExtra(EXTRA_CHANNEL_FILTER_DISP_NAME);
    }

    @Override
    protected boolean restoreSearch() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly instead of using the superclass back handling.
        finish();
    }
}
