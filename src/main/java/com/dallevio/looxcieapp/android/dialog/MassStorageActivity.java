/*
 * Screen that shows the mass_storage_info layout with a single quit button. It ignores the back
 * key. It finishes itself when a mass-storage update reports false or when the connection drops,
 * passing a different code on each path.
 */
package com.dallevio.looxcieapp.android.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dallevio.looxcieapp.android.DallevioBaseActivity;
import com.dallevio.looxcieapp.android.R;

public class MassStorageActivity extends DallevioBaseActivity implements android.view.View.OnClickListener
{
    private static final String TAG = "Dallevio MassStorageActivity";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The layout and the click listener are set in onResume, not onCreate, so they are rebuilt
        // on every resume.
        setContentView(R.layout.mass_storage_info);
        View     clickedButton;
        clickedButton = (Button)findViewById(R.id.quit_btn);        
        clickedButton.setOnClickListener(this);
    }        
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }        
    
    @Override
    protected void initUI() {
    }

    @Override
    protected void handleResponseMessage(Message msg) {
    }

    @Override
    protected void onMassStorageUpdate( boolean connect )
    {
        // Only false closes the screen; true is ignored.
        if( connect == false )
        {
            finishThisActivity( Activity.RESULT_OK, 0x7F );
        }
    }

    @Override
    protected void onDisconnected( boolean expected )
    {  
        // Finishes whether or not the disconnect was expected.
        finishThisActivity( Activity.RESULT_OK, 0x7D );
    }            
    
    // Back key is ignored on this screen
    public void onBackPressed()
    {
        Log.d(TAG, "::onBackPressed()");
    }

    @Override
    public void onClick( View clickedButton )
    {
        if( clickedButton.getId() == R.id.quit_btn )
        {
            // Because back is ignored, the inherited doQuit is the only user-driven way off this
            // screen.
            doQuit();
        }
    }

    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() 
    {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_HYBRID;
    }
    
}
