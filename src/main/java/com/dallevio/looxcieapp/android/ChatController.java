/*
 * Runs the chat panel inside the viewfinder activity, made of a scrolling text log, an input field
 * and a Send button. Tapping Send prefixes the input with the user's masked display name and hands
 * the line to the listener's startChatCommand. It then appends the line to the local log and
 * reports the whole log through onChatTextChanged. showChat and updateChat both install the
 * listener; the Send handler calls the listener directly, so one of them must run before Send is
 * tapped.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.util.LiveUtils;

public class ChatController {

	private ViewGroup chatLayout;
	private ScrollView chatScroller;
	private Button send;
	private TextView mChatText;
	private EditText mChatEdit;
	private boolean isPublicChannel;
	private OnChatTextChanged listener;
	
	public void setPublicChannel(boolean isPublicChannel) {
		this.isPublicChannel = isPublicChannel;
	}

	protected DallevioViewfinderActivity parent;

	public ChatController(DallevioViewfinderActivity tParent) {

		parent = tParent;
		chatLayout = (ViewGroup) parent.findViewById(R.id.chatLayout);
		chatScroller = (ScrollView) parent.findViewById(R.id.chatView);
		send = (Button) parent.findViewById(R.id.send);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Input made only of whitespace sends nothing, but the field is still cleared
				// below.
				if (!TextUtils.isEmpty(mChatEdit.getText().toString().trim())) {
					
					// Only the emptiness test trims the input; the sent line keeps the raw text,
					// so "  hi " is sent as "Name:   hi ".
					String chatBuffer = ( LiveUtils.getMaskedUsername(SidekickApp.getApplication().getDisplayName(), isPublicChannel) + ": " + mChatEdit.getText().toString());
					listener.startChatCommand(chatBuffer);
					
					StringBuffer buf = new StringBuffer(mChatText.getText()
							.toString());
					
					// Each message goes on its own line: a log "Ann: yo" plus "Bob: hi" becomes
					// "Ann: yo\nBob: hi". An empty log does not end with "\n", so the first
					// message starts with a newline.
					if (!buf.toString().endsWith("\n"))
						buf.append("\n" + chatBuffer);
					else
						buf.append(chatBuffer);
					
					mChatText.setText(buf.toString());
					listener.onChatTextChanged(buf.toString());
					// Ensure we will see what just got added to the chat
					// window:
					
					scrollChatText();
					
				}
				
				mChatEdit.setText("");
			}

		});
		// These views are looked up after the click listener is registered; the handler reads them
		// only when clicked, so they are set by then.
		mChatText = (TextView) parent.findViewById(R.id.chatText);
		mChatEdit = (EditText) parent.findViewById(R.id.chat);
	}
	
	interface OnChatTextChanged {
		void startChatCommand(String chatBuffer);
		void onChatTextChanged(String string);
	}
	
	public void showChat(OnChatTextChanged listener) {
		
		this.listener = listener;
		
		// showChat acts as a toggle: if the panel is already visible, dispose hides it and the
		// keyboard.
		if (chatLayout.getVisibility() == View.VISIBLE)
			this.dispose();

		else {
			chatLayout.setVisibility(View.VISIBLE);
			
			scrollChatText();
		}
	}
	
	public void updateChat(OnChatTextChanged listener) {
		
		this.listener = listener;
		if (chatLayout.getVisibility()	!= View.VISIBLE) {
			chatLayout.setVisibility(View.VISIBLE);
		}

		scrollChatText();
	
	}

	public String getChatContent() {
		return mChatText.getText().toString();
	}

	public void setChatContent(String chatBuffer, boolean isPublic) {
		mChatText.setText(chatBuffer);
		scrollChatText();
		// The channel flag set here decides how later sends mask the username.
		isPublicChannel = isPublic;
	}

	private void scrollChatText() {
		// If the chat window is taken from off screen to on screen, it
		// won't have done the layout calculations by this point, so waiting
		// in the message queue allows the layout calcs to happen and then
		// we may scroll to bottom
		chatScroller.post(new Runnable() {
			
			public void run() {
				// FOCUS_DOWN makes fullScroll jump to the bottom, which shows the newest line.
				chatScroller.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	public void dispose() {

		chatLayout.clearAnimation();
		chatLayout.setVisibility(View.GONE);
		hideKeyboard();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) parent
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is dismissed using the log view's window token; the input field is in the
		// same window.
		imm.hideSoftInputFromWindow(mChatText.getWindowToken(), 0);

	}

	public boolean isChatShowing() {
		return (chatLayout.getVisibility() == View.VISIBLE);
	}

}
