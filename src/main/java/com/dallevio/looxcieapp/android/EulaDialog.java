/*
 * Builds the EULA acceptance dialog only while the "eula" preferences hold no true value under the
 * asset name plus ".accepted". Accepting stores that flag through EULA.accept and notifies the
 * dialog activity if it implements EULA.OnEulaAgreedTo. Refusing or cancelling finishes that
 * activity through EULA.refuse.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.SharedPreferences;

class EulaDialog  {
	   /**
     * Reference to the calling dialog activity.
     */
    private final Activity dialogActivity;
    /**
     * The name of the EULA text file in android assets.
     * By default it's 'EULA'.
     */
    String myAsset;
    /**
     * The preferences that will remember the acceptance of the EULA.
     */
    SharedPreferences preferences;
    Activity myActivity;
	/**
	 * Preferences come from myAct, but the dialog is built on dialogAct. A null asset name falls
	 * back to EULA.ASSET_EULA. The file name "eula" and the ".accepted" suffix must match EULA's
	 * constants so that accept and discard use this same key.
	 */
	public EulaDialog  (Activity myAct , String assetName , Activity dialogAct){
		this.dialogActivity = dialogAct;
		this.preferences =  myAct.getSharedPreferences("eula", Activity.MODE_PRIVATE);
		this.myActivity = myAct;
		this.myAsset = assetName ==null ? EULA.ASSET_EULA :assetName;
	}
	
	public Dialog createDialog() {
        
        boolean bAccepted = preferences.getBoolean(myAsset + ".accepted", false);
        if (!bAccepted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
            builder.setTitle(R.string.eula_title);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EULA.accept(preferences,myAsset);

                    if (dialogActivity instanceof EULA.OnEulaAgreedTo) {
                        ((EULA.OnEulaAgreedTo) dialogActivity).onEulaAgreedTo();
                    }
                }
            });

            builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EULA.refuse(dialogActivity);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	EULA.refuse(dialogActivity);
                }
            });
            // If reading fails, readEula finishes the activity and returns null, so the dialog is
            // still created but has no message.
            builder.setMessage(EULA.readEula(dialogActivity,myAsset));
            return builder.create();
            
        }
        // A null return means the EULA was already accepted; EULA.show treats null as agreed and
        // shows nothing.
        return null;
	}
}
