/*
 * Base class for screens that send friend invites: it reads the JSON reply to an invite request
 * and reports the outcome in alerts, or falls back to inviting through SMS or email. ParseResponse
 * stores the contact and the phone flag, which the later helpers read. Completion code 0 means
 * success, 1 carries a list of results for each recipient, and any other code shows the server's
 * message. setOwnerActivity must be called before ParseResponse, because the default alert, SMS,
 * email and mail-text paths use myActivity.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.text.Html;

import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HandleInviteResponseActivity extends DallevioBaseActivity  {

    /**
     * Used both as the name shown in alert texts and as the SMS address or email recipient.
     */
    private String contactData;
    private boolean isPhoneNum;
	Activity myActivity;
	public void ParseResponse(String jsonString,String contactData,boolean isPhoneNum) {
		
		this.contactData=contactData;
		this.isPhoneNum=isPhoneNum;
		JSONObject jObj;
		try {
			jObj = new JSONObject(jsonString);
	
		JsonResponse res = JSONBuilder.create(jObj);
		switch (res.getCompletionCode()) {
			case 0: {
				onInviteSuccess();
				break;
			}
			case 1: {
				// A JSONException thrown inside handleError ends in the same unable-to-process
				// alert as bad top-level JSON.
				handleError(res);
				break;
			}
			
	
			default:
				AlertManager.show(myActivity, res.getMessage(), SidekickApp.getApplication()
						.getString(R.string.error_title));
	
				break;
		}
		
		}
		
		catch (JSONException e) {
			e.printStackTrace();
			
			AlertManager.show(this, SidekickApp.getApplication()
					.getString(R.string.unable_to_process), SidekickApp.getApplication()
					.getString(R.string.error_title));
		}
	
		
	}
	private void onInviteSuccess() {
		final String username = contactData;
		final String msg;
		if (username == null)
			msg = SidekickApp.getApplication().getString(R.string.invitation_success_message_short);
		else
			msg = String.format(SidekickApp.getApplication().getString(R.string.invitation_success_message), username);
	
		AlertManager.show(this, msg, SidekickApp.getApplication().getString(R.string.label_info));
	}
	private void handleError(JsonResponse res) throws JSONException {
	
		// The message is itself a JSON string whose "MessageList" field holds a JSON array, also
		// encoded as a string.
		JSONObject jObj=new JSONObject(res.getMessage());
		String messageList=jObj.getString("MessageList");
		
		JSONArray jArr=new JSONArray(messageList);
		// For example, codes [0, 0, 22, 99] give invite 2, dupInvite 1 and failedInvite 1, so the
		// alert joins inivteAllStr1 with 2, inivteAllStr3 with 1 and inivteAllStr5 with 1.
		if(jArr.length()>1) // this Invites all Flow
		{
			int dupInvite=0;
			int allRedySendInvite=0;
			int blockedInvite=0;
			int invite=0;
			int failedInvite=0;
			
			for(int i=0;i<jArr.length();i++)
			{
				JsonResponse response = JSONBuilder.create(jArr.getJSONObject(i));
				switch (response.getCompletionCode()) {
				case 0: {
					invite++;
					
					break;
				}
				case 22: {
					dupInvite++;
					break;
				}
				case 23: {
					blockedInvite++;
					break;
				}

				case 12: {
					allRedySendInvite++;
					break;
				}

				default:
					failedInvite++;
					break;
			}
				
			}
			String successMsg=SidekickApp.getApplication().getString(R.string.inivteAllStr1);
			String tempMsg=null;
			if(invite>0)
			{
				tempMsg=String.format(successMsg, invite);
				successMsg=tempMsg;
			}
			else
				successMsg="";
				
			if(blockedInvite>0)
			{
				tempMsg=SidekickApp.getApplication().getString(R.string.inivteAllStr2);
				tempMsg=String.format(tempMsg, blockedInvite);
				
				successMsg+=tempMsg;
			}
			
			if(dupInvite>0)
			{
				tempMsg=SidekickApp.getApplication().getString(R.string.inivteAllStr3);
				tempMsg=String.format(tempMsg, dupInvite);
				
				successMsg+=tempMsg;
			}
			
			if(allRedySendInvite>0)
			{
				tempMsg=SidekickApp.getApplication().getString(R.string.inivteAllStr4);
				tempMsg=String.format(tempMsg, allRedySendInvite);
				
				successMsg+=tempMsg;
			}
			
			if(failedInvite>0)
			{
				tempMsg=SidekickApp.getApplication().getString(R.string.inivteAllStr5);
				tempMsg=String.format(tempMsg, failedInvite);
				
				successMsg+=tempMsg;
			}
			
			
			// successMsg is a formatted string or "" by this point, so the alert is always shown.
			if(successMsg!=null)
			{
				
				AlertManager.show(this, successMsg, SidekickApp.getApplication().getString(R.string.label_info));
			}
			
			return;
		}
	
		// An empty array makes getJSONObject(0) throw, which ends in the unable-to-process alert.
		JsonResponse response = JSONBuilder.create(jArr.getJSONObject(0));
		switch (response.getCompletionCode()) {
			case 0: {
				finish();
				break;
			}
			// Codes 22 and 23 both show the duplicate-invite message.
			case 22:
			case 23: {
				final String username = contactData;
				final String msg = String.format(SidekickApp.getApplication().getString(
						R.string.message_duplicate_invite), username);
				AlertManager.show(this, msg, SidekickApp.getApplication()
						.getString(R.string.label_info));
				break;
			}
	
			case 12: {
				final String username = contactData;
				final String msg = String.format(SidekickApp.getApplication().getString(
						R.string.message_already_friend), username);
				AlertManager.show(this, msg, SidekickApp.getApplication()
						.getString(R.string.label_info));
				break;
			}
	
			default:
				// Any other code falls back to sending the invite through the phone's SMS or email
				// app.
				if (isPhoneNum) {
					sendSMS();
				} else {
					sendEmail();
				}
				break;
		}
	
	}
	private void sendSMS() {
		final Intent out = new Intent(Intent.ACTION_VIEW);
		out.putExtra("sms_body", SidekickApp.getApplication().getString(
				R.string.sms_message));
		// Separators are removed so the number can be used as a plain SMS address.
		out.putExtra("address", PhoneNumberUtils.stripSeparators(contactData));
		out.setType("vnd.android-dir/mms-sms");
		myActivity.startActivity(out);
	}
	private void sendEmail() {
		final String[] email = new String[1];
		email[0] = contactData ;
		final Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("plain/html");
		it.putExtra(Intent.EXTRA_SUBJECT, SidekickApp.getApplication().getString(
						R.string.mail_title));
		it.putExtra(Intent.EXTRA_EMAIL, email);
		it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(readMailContent()));
		
		myActivity.startActivity(Intent.createChooser(it, SidekickApp.getApplication().getString(R.string.mail_title)));
	}
	
	/**
	 * Reads the raw mail resource line by line and uses it as a format string with the username as
	 * its argument; a read failure gives an empty body.
	 */
	private String readMailContent() {
		BufferedReader in = null;
		try {
			in = new BufferedReader(
					new InputStreamReader(
							myActivity.getResources().openRawResource(R.raw.mail)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			return String.format(buffer.toString(), theApp.getUsername());
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}
	}
	public void setOwnerActivity(Activity parentActivity) {		
		myActivity = parentActivity;
	}

}
