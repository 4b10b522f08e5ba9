/*
 * Drives the broadcast settings area of a BroadcasterActivity: the public and friends tabs, the
 * invite or category button, and the visibility of the configuration controls. initializeControls
 * looks up the views in the parent, attaches the click listeners and restores the tab from the
 * channel mode stored in DallevioPreferenceManager. It runs at construction, on onParentResume and
 * from initWithSelectedMode. The tab setters change images and labels and also write the mode back
 * to preferences. The invite listener reads that stored mode on every click, so the tab last
 * chosen decides which invite flow opens. The parent's content view must already hold these view
 * ids when the constructor runs.
 */
package com.dallevio.looxcieapp.android;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

public class BroadcastConfiguration
{
    private final String TAG = "DallevioLive :" + BroadcastConfiguration.class.getSimpleName();

    private enum BROADCAST_MODE
    {
        BROADCAST_MODE_PUBLIC,
        BROADCAST_MODE_PRIVATE
    }

    /**
     * Owning activity through which every view lookup, string resource and invite action goes.
     */
    BroadcasterActivity m_parent;

    public BroadcastConfiguration(BroadcasterActivity parent) 
    {
        m_parent = parent;
        initializeControls();


    }

    /**
     * Re-running the setup re-fetches the views and re-reads the stored mode, so the tabs match
     * the preference after the activity resumes.
     */
    public void onParentResume()
    {

        initializeControls();

    }

    // ----------------------------------------------------------------------------------------------------------------------------
    // handle the tab specification

    ImageButton tab_private_Img;
    /**
     * Both fields are reassigned on every initializeControls call; the two mode setters swap their
     * images between the highlighted and plain drawables.
     */
    ImageButton tab_public_Img;
    
    private void initializeControls()
    {
        tab_public_Img = (ImageButton)m_parent.findViewById(R.id.tab_public_broadcast);
        tab_private_Img =(ImageButton)m_parent.findViewById(R.id.tab_friend_broadcast);

        tab_public_Img.setOnClickListener(tabClickListener);
        tab_private_Img.setOnClickListener(tabClickListener);
        
        // A stored mode of 0 restores the private tab; any other value restores the public tab.
        // Either setter also writes its own constant back to preferences.
        if(DallevioPreferenceManager.getChannelMode() == 0)
        	setPrivateBroadcastMode();
        else
        	setPublicBroadcastMode();

        updateLightModeText();

        // The listener does not capture the mode here; it reads it again on every click.
        Button friend_invite_btn = (Button)m_parent.findViewById(R.id.channel_friend_img);
        friend_invite_btn.setOnClickListener(friend_invite_btn_ClickListner);

    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
        	// Only the two tabs use this listener, so any id other than the public tab means the
        	// friends tab.
        	if(v.getId()== R.id.tab_public_broadcast)
        		setPublicBroadcastMode();
        	else
        		setPrivateBroadcastMode();
        }
    };


    private void setOrientationText(int orientation)
    {
        if (!m_parent.isBroadcasting())
        {
            // Rotation angles of 90 or 270 count as landscape and every other value as portrait;
            // nothing is looked up while the parent is broadcasting.
            if (orientation == 270 || orientation == 90)
            {
                m_parent.getString(R.string.cam_orientation_land);
            }
            else
            {
                m_parent.getString(R.string.cam_orientation_port);
            }
        }
    }

    
    /**
     * Highlights the public tab, switches the label, header and button text to the public wording,
     * and stores PUBLIC_CHANNEL.
     */
    public void setPublicBroadcastMode()
    {
        tab_public_Img.setImageResource(R.drawable.btn_public_b);
        tab_private_Img.setImageResource(R.drawable.btn_invitefriends_g);

        DallevioPreferenceManager.getSelectedChannel();
        ((TextView) m_parent.findViewById(R.id.channel_friend_lbl)).setText(m_parent.getResources().getString(R.string.public_str));

        ((TextView) m_parent.findViewById(R.id.channel_friend_title)).setText(m_parent.getResources().getString(R.string.publicbroadcastheader));
        // Storing the mode is what later initializeControls calls and the invite listener rely on
        // to stay in step with this tab.
        DallevioPreferenceManager.setChannelMode(SidekickApp.PUBLIC_CHANNEL);

        ((Button) m_parent.findViewById(R.id.channel_friend_img)).setText(R.string.categorybtntxt);
    }

    /**
     * Mirror of setPublicBroadcastMode for the friends tab; it stores FRIENDS_CHANNEL last, after
     * the views are updated.
     */
    public void setPrivateBroadcastMode()
    {

        tab_private_Img.setImageResource(R.drawable.btn_invitefriends_b);
        tab_public_Img.setImageResource(R.drawable.btn_public_g);

        ((TextView) m_parent.findViewById(R.id.channel_friend_lbl)).setText(R.string.broadcast_friends_lbl);
        ((TextView) m_parent.findViewById(R.id.channel_friend_title)).setText(m_parent.getResources().getString(R.string.privatebroadcastheader));
        ((Button) m_parent.findViewById(R.id.channel_friend_img)).setText(R.string.invite_friend);

        DallevioPreferenceManager.setChannelMode(SidekickApp.FRIENDS_CHANNEL);
    }

    //  *************************************************************************************************************
    public void initWithSelectedMode()
    {
        // Same effect as onParentResume: rebuilds the listeners and reapplies the stored mode.
        initializeControls();

    }


    // ----------------------------------------------------------------------------------------------------------------------------
    // handle the selected camera

    private void initialiseCameraOptions()
    {
    }

    private int getSelectedCameraImageId()
    {
        return 0;
    }

    public void setSelectedCameraImage()
    {
    }

    private void showCameraOptions()
    {
    }

    private void hideCameraOptions()
    {
    }

    private void onSelectedCameraButtonClicked()
    {
    }

    public void onCameraChanged()
    {
        updateLightModeText();
    }

    public void onLightModeChanged()
    {


        updateLightModeText();

    }

    private void onCameraOptionClicked(ImageView imageView)
    {
    }

    private void updateLightModeText()
    {
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------
    Button.OnClickListener friend_invite_btn_ClickListner = new Button.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Stored mode 0 opens the parent's friend invite; any other value opens the contact
            // manager for channel configuration.
            if (DallevioPreferenceManager.getChannelMode() == 0)
            {
                onFriend_Invite_ButtonClicked();
            }
            else
            {
                onChannel_Invite_ButtonClicked();
            }


        }
    };
    /**
     * Always goes to the friend invite, whatever the stored mode.
     */
    View.OnClickListener public_invite_friend_ClickListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            onFriend_Invite_ButtonClicked();

        }
    };
    private void onChannel_Invite_ButtonClicked()
    {

        // Hands off to the shared activity manager, with the parent as the starting activity.
        DallevioActivityManager.getInstance().startViewerContactManagerActivityForConfiguration(m_parent);
    }

    protected void onFriend_Invite_ButtonClicked()
    {
        // The parent decides what an invite does.
        m_parent.onInviteButtonPressed();
    }

    View.OnClickListener edit_Title_Btn_ClickListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Passes the title text currently shown in getbtitle to the parent for editing.
            TextView edit_text = (TextView)m_parent.findViewById(R.id.getbtitle);
            m_parent.editBroadcastTitle(edit_text.getText().toString());

        }
    };


    Button.OnClickListener camselectionClickListener = new Button.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {


        }
    };


    //-----------------------------------------------------------------------------------------------------------------

    public void hideBroadcastConfControls()
    {
        // INVISIBLE keeps the hidden views' space, so the layout does not shift. The status button
        // and the title stay visible in both the hidden and the shown state.
        m_parent.findViewById(R.id.channel_friend_selection_layout).setVisibility(View.INVISIBLE);
        m_parent.findViewById(R.id.broadcast_onoff_btn).setBackgroundColor(Color.TRANSPARENT);
        m_parent.findViewById(R.id.broadcast_status_btn).setVisibility(View.VISIBLE);


        m_parent.findViewById(R.id.channel_friend_title_wrapper).setVisibility(View.INVISIBLE);
        m_parent.findViewById(R.id.getbtitle).setVisibility(View.VISIBLE);

    }

    public void showBroadcastConfigControls(boolean bStartUp)
    {

        m_parent.findViewById(R.id.channel_friend_selection_layout).setVisibility(View.VISIBLE);
        // Restores the semi-transparent background that hideBroadcastConfControls replaced with a
        // transparent colour.
        m_parent.findViewById(R.id.broadcast_onoff_btn).setBackgroundDrawable(m_parent.getResources().getDrawable(R.drawable.half_trans_background));
        m_parent.findViewById(R.id.broadcast_status_btn).setVisibility(View.VISIBLE);

        m_parent.findViewById(R.id.channel_friend_title_wrapper).setVisibility(View.VISIBLE);
        m_parent.findViewById(R.id.getbtitle).setVisibility(View.VISIBLE);

    }

    public boolean isShowing()
    {
        // Looks only at broadcastconf_wrapper_layout; INVISIBLE and GONE both give false.
        return m_parent.findViewById(R.id.broadcastconf_wrapper_layout).getVisibility() == View.VISIBLE;
    }

}
