/*
 * Drives an image button that shows internet connectivity: it blinks while there is no connection
 * and stops blinking once connected. The constructor registers the controller as the button's
 * click listener. initialiseConnectionStatus makes the button visible and picks the starting state
 * from DallevioWifiUtility. The two on... methods are then called from outside as connectivity
 * changes. A click on the button is only logged.
 */
package com.dallevio.looxcieapp.android;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.dallevio.looxcieapp.android.util.AnimationUtil;
import com.dallevio.looxcieapp.android.util.DallevioWifiUtility;

public class InetStatusController implements View.OnClickListener
{
    // |-----------------------------------------------------------------------------|
    // |   Definitions                                                               |
    // |-----------------------------------------------------------------------------|
    final private String TAG = "Dallevio::InetStatusController";
    
    // |-----------------------------------------------------------------------------|
    // |   Private Members                                                           |
    // |-----------------------------------------------------------------------------|
    private ImageButton m_InetStatBtn;
    

    // |-----------------------------------------------------------------------------|
    // |   Public Methods                                                            |
    // |-----------------------------------------------------------------------------|
    public InetStatusController(ImageButton inetStatBtn)
    {
    	Log.d(TAG, "InetStatusController()");
        m_InetStatBtn = inetStatBtn;
        // The button must be non-null, because the listener is attached right away.
        m_InetStatBtn.setOnClickListener(this);
    }
    
    /**
     * Call this once the button is on screen. It both shows the button and applies the current
     * state, so a button that started hidden becomes visible here.
     */
    public void initialiseConnectionStatus()
    {
    	Log.d(TAG, "initialiseConnectionStatus()");
    	m_InetStatBtn.setVisibility(View.VISIBLE);
    	// The state is read once at this moment; later changes only arrive through the two
    	// callbacks below.
    	if(DallevioWifiUtility.isConnectedToInternet())
    	{
    		onInternetConnectected();
    	}
    	else
    	{
    		onInternetDisconnected();
    	}
    }
    
    public void onInternetDisconnected()
    {
        Log.d(TAG, "onInternetDisconnected()");
        
        // Each call starts the blink animation again from its beginning, so repeated disconnect
        // events restart the blink rather than stacking it.
        m_InetStatBtn.startAnimation(AnimationUtil.getBlinkAnimation());
    }
    
    public void onInternetConnectected()
    {
    	Log.d(TAG, "onInternetConnectected()");
    	// Clears whatever animation is attached; calling it while nothing is running has no
    	// effect.
    	m_InetStatBtn.clearAnimation();
    }

    // |-----------------------------------------------------------------------------|
    // |   Private Methods                                                           |
    // |-----------------------------------------------------------------------------|
    
    private void onInetStatusButtonClicked()
    {
        // Only logs; a click changes nothing in the button's state.
        Log.d(TAG, "onInetStatusButtonClicked()");
    }
    
    @Override
    public void onClick(View v) 
    {
        // Compared by identity, so only clicks on this controller's own button reach the handler.
        if (v == m_InetStatBtn)
        {
            onInetStatusButtonClicked();
        }
    }

}
