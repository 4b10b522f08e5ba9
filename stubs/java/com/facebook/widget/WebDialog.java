// Stand-in for com.facebook.widget.WebDialog of the Facebook Android SDK 3.x: a page dialog, or a feed dialog whose Share button (android.R.id.button1) posts to internal.GraphServer.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Session;
import com.facebook.internal.GraphServer;

import org.json.JSONObject;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public WebDialog(Context context, String url) {
		super(context);
		WebView page = new WebView(context);
		page.loadUrl(url);
		setContentView(page);
	}

	private WebDialog(Context context, final Session session, final Bundle params, final OnCompleteListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView story = new TextView(context);
		story.setText(params.getString("name") + "\n" + params.getString("description") + "\n" + params.getString("link"));
		final EditText message = new EditText(context);
		Button share = new Button(context);
		share.setId(android.R.id.button1);
		share.setText("Share");
		layout.addView(story);
		layout.addView(message);
		layout.addView(share);
		setContentView(layout);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle post = new Bundle(params);
				if (message.getText().length() > 0)
					post.putString("message", message.getText().toString());
				JSONObject reply = GraphServer.call(session.getAccessToken(), "me/feed", post, HttpMethod.POST.name(), null);
				setOnCancelListener(null);
				dismiss();
				if (listener == null)
					return;
				JSONObject error = reply.optJSONObject("error");
				if (error != null) {
					// A Graph error arrives as a plain FacebookException that carries only the
					// message; the SDK's dialog reports server errors as a
					// FacebookServiceException that holds the full request error.
					listener.onComplete(null, new FacebookException(error.optString("message")));
				} else {
					Bundle values = new Bundle();
					values.putString("post_id", reply.optString("id"));
					listener.onComplete(values, null);
				}
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (listener != null)
					listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog."));
			}
		});
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			if (session == null || !session.isOpened())
				throw new FacebookException("Attempted to use a Session that was not open.");
			this.context = context;
			this.session = session;
			this.params = parameters != null ? parameters : new Bundle();
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, params, listener);
		}
	}
}
