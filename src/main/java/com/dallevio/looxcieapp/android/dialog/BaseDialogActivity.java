/*
 * Base for full-screen alert dialogs that are described by one instance and shown by another. The
 * describing instance writes the title, message, button labels and priority into its own Intent.
 * DialogManager launches that Intent, and the launched instance reads the extras back in onCreate.
 * Instances sort by priority number, and update lets a dialog close itself when one with a smaller
 * number is registered or when all are cleared.
 */
package com.dallevio.looxcieapp.android.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.DallevioBaseActivity;
import com.dallevio.looxcieapp.android.R;

public abstract class BaseDialogActivity extends DallevioBaseActivity implements Comparable<BaseDialogActivity>, DialogObserver {

	private final String EXTRA_TITLE = "extra_title";
	private final String EXTRA_MESSAGE = "extra_message";
	private final String EXTRA_POSITIVE_BUTTON = "extra_pos_btn";
	private final String EXTRA_NEGATIVE_BUTTON = "extra_neg_btn";
	private final String EXTRA_CENTER_BUTTON = "extra_cen_btn";
	private final String EXTRA_PRIORITY = "extra_priority";
	private final String EXTRA_ID = "extra_id";
	
	private Button mPositiveButton, mNegativeButton, mCenterButton;
	private TextView mTitle , mMessage;
	private Intent intent;
	private int priority;

	public BaseDialogActivity() {
		
		// NEW_TASK lets DialogManager start this intent from a non-Activity Context. CLEAR_TOP
		// closes the activities that sit above an existing instance of the target.
		intent = new Intent();
		intent.setFlags( Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
	}
	
	public abstract String getDialogName();
	
	/**
	 * The intent has no target class yet; DialogManager sets one before starting it. The setters
	 * below all write into this same intent.
	 */
	public Intent createIntent(){
		return intent;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN ); 
		setContentView(R.layout.dialog_alert);
		
		this.mPositiveButton = (Button)this.findViewById(R.id.button1);
		this.mNegativeButton = (Button)this.findViewById(R.id.button2);
		this.mCenterButton = (Button)this.findViewById(R.id.button3);
		this.mTitle = (TextView)this.findViewById(R.id.alertTitle);
		this.mMessage = (TextView)this.findViewById(R.id.message);
		
		Intent i = this.getIntent();
		this.mTitle.setText(i.getStringExtra(EXTRA_TITLE));
		this.mMessage.setText(i.getStringExtra(EXTRA_MESSAGE));
		
		// A button is made visible and labeled only when its label extra is non-null and
		// non-empty.
		if( !isNull(i.getStringExtra(EXTRA_POSITIVE_BUTTON))){
		    this.mPositiveButton.setVisibility(View.VISIBLE);
			this.mPositiveButton.setText(i.getStringExtra(EXTRA_POSITIVE_BUTTON));
		}
		
		if( !isNull(i.getStringExtra(EXTRA_NEGATIVE_BUTTON))){
		    this.mNegativeButton.setVisibility(View.VISIBLE);
			this.mNegativeButton.setText(i.getStringExtra(EXTRA_NEGATIVE_BUTTON));
		}
		
		if( !isNull(i.getStringExtra(EXTRA_CENTER_BUTTON))){
		    this.mCenterButton.setVisibility(View.VISIBLE);
			this.mCenterButton.setText(i.getStringExtra(EXTRA_CENTER_BUTTON));
		}
		
		// Falls back to PRIORITY_LEVEL_LOW (3) when the launching intent carried no priority.
		this.priority = i.getIntExtra( EXTRA_PRIORITY, DialogManager.PRIORITY_LEVEL_LOW);
	}
	
	public int getPriority(){
		return priority;
	}
	
	/**
	 * Sets this instance's priority, which DialogManager sorts by, and the intent's, which the
	 * launched instance reads.
	 */
	public void setPriority(int p){
		this.priority = p;
		this.intent.putExtra( EXTRA_PRIORITY, p);
	}
	
	/**
	 * Sorts in ascending order of priority number, so PRIORITY_LEVEL_HIGH (1) comes before LOW
	 * (3): comparing 1 with 3 returns -1.
	 */
	public int compareTo(BaseDialogActivity another){
		return priority == another.priority ? 0 : priority > another.priority ? 1 : -1;
	}
	
	public void update(BaseDialogActivity activity, DialogManager.State state){
		// Example: a dialog at LOW (3) finishes when a HIGH (1) dialog is registered. Equal
		// priorities leave both open. FINISH closes it in every case.
		if( state == DialogManager.State.FINISH || activity.getPriority() < this.priority ){
			finish();
		}
	}

	/**
	 * These setters only write intent extras, so they take effect at the next launch and do not
	 * change a dialog already on screen.
	 */
	public void setMessage(String msg){
		this.intent.putExtra(EXTRA_MESSAGE, msg);
	}
	
	public void setTitle(String title){
		this.intent.putExtra(EXTRA_TITLE, title);
	}

	/**
	 * The buttons are null until onCreate has run.
	 */
	public Button getPositiveButton() {
		return this.mPositiveButton;
	}

	public Button getNegativeButton() {
		return this.mNegativeButton;
	}

	public Button getCenterButton() {
		return this.mCenterButton;
	}
	
	public void setPositiveButtonText(String msg){
		this.intent.putExtra(EXTRA_POSITIVE_BUTTON , msg);
	}
	
	public void setNegativeButtonText(String msg){
		this.intent.putExtra(EXTRA_NEGATIVE_BUTTON, msg);
	}
	
	public void setCenterButtonText(String msg){
		this.intent.putExtra(EXTRA_CENTER_BUTTON , msg);
	}
	
	@Override
	protected void handleResponseMessage(Message msg) {
	}
	private boolean isNull( String value){
		return value == null || value.length() == 0;
	}
	@Override
	protected void initUI() {
		
	}

	@Override
	protected void initCommands() {
		
	}
	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() 
    {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
    }
	
}
