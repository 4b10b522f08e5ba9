/*
 * Wraps the Facebook Android SDK so the app can log in with publish rights, load the user's
 * profile and cover image, publish Open Graph broadcast or replay actions that tag friends, like
 * links, post to the wall and run FQL queries for likes and comment counts. Most publishing
 * methods pass the same gate. With no open active session they start login, and without both
 * PERMISSIONS they request them; only then do they send, so the caller must call again once login
 * or the grant completes. Results go to the FacebookListener given to the constructor, with
 * onPostActionResponse as the shared completion path that also dismisses progressDialog.
 * facebookUser, set by getMyProfileRequest, must be loaded before runMyLikeForUrl or
 * loadMyCoverPicture can do anything.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.widget.WebDialog;
import com.dallevio.looxcieapp.android.streaming.ChannelStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApi {

	/**
	 * Both permissions must be present; the publishing gates test them with containsAll, and login
	 * asks for the same list.
	 */
	public final static List<String> PERMISSIONS = Arrays.asList("email", "publish_actions");
	/**
	 * Action codes chosen by the caller of sendTagNotification; BROADCAST_ACTION is also the code
	 * passed to sendTagNotificationCompleted on success.
	 */
	public final static int BROADCAST_ACTION = 1;
	public final static int REPLAY_ACTION = 2;
	/**
	 * Request code for the publish-permission activity, so the activity's result handler can
	 * recognise the reply.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100; //for permissions subscription
	public static final String FACEBOOK_PROFILE_PICTURE_URL = "https://graph.facebook.com/%s/picture";

	/**
	 * Both queries are filled by String.format: the first with the user id and one URL, the second
	 * with a comma-separated list of quoted URLs built by runLikeCommentCountFQLQuery.
	 */
	public static final String FQL_GET_MY_LIKE_QUERY = "select  url from url_like where user_id = '%s' and url = '%s';";
	public static final String FQL_GET_LIKE_COMMENT_COUNT_QUERY = "select like_count, commentsbox_count, url from link_stat where url in (%s); ";
	public static final int FACEBOOK_ERROR_CODE_ALREADY_LIKED = 3501;

	public static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");
	/**
	 * Static but assigned in every constructor, so it holds the string resource value read by the
	 * most recently built instance; commentThisLink formats the URL into it.
	 */
	public static String POST_COMMENT_PATH = "";
	/**
	 * Graph path "me/<namespace>:broadcast", built in the constructor from the namespace string
	 * resource.
	 */
	private String POST_ACTION_PATH = "";
	/**
	 * "<namespace>:replay", appended as a type parameter to replay links in sendTagNotification.
	 */
	public String REPLAY_TYPE = "";
	
	/**
	 * Graph path "me/<namespace>:share", used for replay actions.
	 */
	private String POST_REPLAYACTION_PATH = "";
	public String fb_server_http = "";
	

	/**
	 * Only one dialog is tracked: each send stores its dialog here, and onPostActionResponse
	 * dismisses it and clears the field.
	 */
	private ProgressDialog progressDialog;

	private Context mContext;
	private FacebookListener mListener;
	
	/**
	 * Written on a background thread by loadMyCoverPicture; stays null when there is no cover or
	 * the download is skipped.
	 */
	public Bitmap mCover;
	public GraphUser facebookUser;
	
	/**
	 * The context is kept for login, the progress text and the manifest application id, and the
	 * path fields are derived from its string resources here.
	 */
	public FacebookApi(Context ctx, FacebookListener listener) {
		this.mContext = ctx;
		this.mListener = listener;
		POST_COMMENT_PATH = ctx.getString(R.string.default_comments_path);
		REPLAY_TYPE = ctx.getString(R.string.facebook_ns)+":replay";
		POST_ACTION_PATH = "me/"+ctx.getString(R.string.facebook_ns)+":broadcast";
		POST_REPLAYACTION_PATH = "me/"+ctx.getString(R.string.facebook_ns)+":share";
	}
	
	public static interface FacebookListener {
		public void handleFacebookProfileUpdated();
		public void handleError(FacebookRequestError error);
		public void sendTagNotificationCompleted(int result);
	}
	
	/**
	 * Asks only for cover, last_name and first_name. A result is ignored if the session is no
	 * longer the active one, so a stale request cannot overwrite facebookUser. On success the
	 * listener is told before the cover download starts, so mCover is not yet set at that point.
	 * The error check runs whether or not the session matched.
	 */
	public void getMyProfileRequest(final Session session) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (session == Session.getActiveSession()) {
							if (user != null) {
								facebookUser = user;
								mListener.handleFacebookProfileUpdated();
								loadMyCoverPicture();
							}
						}
						if (response.getError() != null) {
							mListener.handleError(response.getError());
						} 
					}
				});
		Bundle params = new Bundle();
		params.putString("fields", "cover,last_name,first_name");
		request.setParameters(params);
		request.executeAsync();
	}

	/**
	 * A null session is ignored. Otherwise the SDK shows the permission screen with friends as the
	 * audience, and its result comes back to the activity under REAUTH_ACTIVITY_CODE.
	 */
	public void requestPublishPermissions(final Session session, final Activity activity) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					activity, PERMISSIONS).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}
	
	/**
	 * Publishes a broadcast action whose stream object carries the URL, the optional message and
	 * the tagged users. The request runs synchronously inside doInBackground, and its Response is
	 * handled on the UI thread by onPostActionResponse.
	 */
	public void sendBroadcastTagNotification(final Activity activity, final List<GraphUser> users, 
			final String url, final String message) {
		if (!isLoggedIn()) {
			login(activity);
		} else {
			Session session = Session.getActiveSession();
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS)) {
				requestPublishPermissions(session, activity);
			} else {
				progressDialog = ProgressDialog
						.show(activity,
								"",
								mContext.getResources().getString(R.string.progress_dialog_text),
								true);
	
				AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
					@Override
					protected Response doInBackground(Void... arg0) {
						BroadcastAction action = GraphObject.Factory
								.create(BroadcastAction.class);
						StreamGraphObject stream = GraphObject.Factory
								.create(StreamGraphObject.class);
						stream.setUrl(url);
						action.setStream(stream);						
						if(message != null){
							action.setMessage(message);
						}
						action.setTags(users);
						
						Bundle bundle = new Bundle();
						// scrape=true has Facebook fetch the linked URL again, so the story uses
						// its current metadata.
						bundle.putString("scrape", "true");
						
						Request request = new Request(
								Session.getActiveSession(),
								POST_ACTION_PATH, bundle, HttpMethod.POST);
						request.setGraphObject(action);
						request.setParameters(bundle);
						return request.executeAndWait();
					}
	
					@Override
					protected void onPostExecute(Response result) {
						onPostActionResponse(result);
					}
				};
				task.execute();
			}
		}
	}
	
	/**
	 * Posts a built-in like of the given URL object, handing the raw Response to the caller's
	 * callback; no progress dialog or listener call is involved.
	 */
	public void likeThisLink(final Activity activity, String url, final Request.Callback callback) {
		if (!isLoggedIn()) {
			login(activity);
		} else {
			Session session = Session.getActiveSession();
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS)) {
				requestPublishPermissions(session, activity);
			} else {
				Bundle postParams = new Bundle();
				postParams.putString("object", url);
				Request request = new Request(Session.getActiveSession(), "me/og.likes", postParams, HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}		
	}
	
	public void runMyLikeForUrl(String url, final Request.Callback callback) {
		if (facebookUser == null || Session.getActiveSession() == null) {
			return;
		}
		Bundle params = new Bundle();
		String query = String.format(FQL_GET_MY_LIKE_QUERY, facebookUser.getId(), url);
		params.putString("q", query);
		params.putString("access_token", Session.getActiveSession().getAccessToken());		
		Request request = new Request(null, "/fql", params, HttpMethod.GET, callback);
		request.setParameters(params);
		Request.executeBatchAsync(request);
	}
	
	/**
	 * Unlike the tag methods, a closed or missing session just returns instead of starting login.
	 * The caption always comes from a string resource, and the response reaches
	 * onPostActionResponse only when doProcessResponse is true.
	 */
	public void postOnMyWall(final Activity activity, String name, String link, String desc, String thumbURl,
			final boolean doProcessResponse) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			return;
		}
		List<String> permissions = session.getPermissions();
		if (!permissions.containsAll(PERMISSIONS)) {
			requestPublishPermissions(session, activity);
		} else {
			Bundle postParams = new Bundle();
			postParams.putString("name", name);
			postParams.putString("message", desc);
			String s = SidekickApp.getApplication().getString(R.string.replay_post_caption).trim();
			postParams.putString("caption", s);
			postParams.putString("link", link);
			postParams.putString("picture", thumbURl);
	
			Request.Callback callback = new Request.Callback() {
	
				@Override
				public void onCompleted(Response response) {
					if (doProcessResponse) {
						onPostActionResponse(response);
					}
				}
			};
	
			Request request = new Request(session, "me/feed", postParams,
					HttpMethod.POST, callback);
	
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}
	
	/**
	 * An empty list returns without calling the callback. Two streams with URLs a and b give "in
	 * ('a','b')". No access token is attached, unlike runMyLikeForUrl.
	 */
	public void runLikeCommentCountFQLQuery(final List<ChannelStream> streamList, Request.Callback callback) {
		if(streamList.size() == 0){
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<streamList.size(); i++) {
			ChannelStream stream = streamList.get(i);
			sb.append("'").append(stream.videoURL).append("'");
			if (i != streamList.size()-1) {
				sb.append(",");
			}
		}
		Bundle params = new Bundle();
		String query = String.format(FQL_GET_LIKE_COMMENT_COUNT_QUERY, sb.toString());
		params.putString("q", query);		
		Request request = new Request(null, "/fql", params, HttpMethod.GET, callback);
		request.setParameters(params);
		Request.executeBatchAsync(request);
	}
	
    /**
     * Also clears the cached token, so the next login must authenticate again.
     */
    public void logout() {
        Session facebook = Session.getActiveSession();

        if (facebook != null && !facebook.isClosed()) {
        	facebook.closeAndClearTokenInformation();
        }
    }
    
    public boolean isLoggedIn() {
        Session facebook = Session.getActiveSession();
        return (facebook != null && facebook.isOpened());
    }
    
    /**
     * The SessionTracker is built with no session and tracking off, so getSession returns the
     * active session, and its callback does nothing. A missing or closed session is replaced by a
     * new one using the manifest application id and made active. If it is not open, it is opened
     * for publish with PERMISSIONS, with single sign-on through the Facebook app suppressed. The
     * outcome arrives through the activity, not here.
     */
    public void login(Activity activity) {
        SessionTracker sessionTracker = new SessionTracker(mContext, new Session.StatusCallback() {
					
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						
					}
				}, null, false);

        String applicationId = Utility.getMetadataApplicationId(mContext);
        Session currentSession = sessionTracker.getSession();
        if (currentSession == null || currentSession.getState().isClosed()) {
            sessionTracker.setSession(null);
            Session session = new Session.Builder(mContext).setApplicationId(applicationId).build();
            Session.setActiveSession(session);
            currentSession = session;
        }
        if (!currentSession.isOpened()) {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity);
            openRequest.setPermissions(PERMISSIONS);
            openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            currentSession.openForPublish(openRequest);
        }
    }
    
    /**
     * Shows the formatted comment page in an SDK WebDialog; nothing is reported back.
     */
    public void commentThisLink(Activity activity, String url) {
    	String formatUrl = String.format(POST_COMMENT_PATH, url);
        WebDialog requestsDialog = new WebDialog(activity, formatUrl);
        requestsDialog.show();    	
    }
	
	/**
	 * The SDK's GraphObject.Factory creates proxies for these interfaces, mapping each getter and
	 * setter to a JSON property named after the method, such as url or id.
	 */
	private interface StreamGraphObject extends GraphObject {

		public void setUrl(String url);

		public void setId(String fbId);

		public String getId();

		public String getUrl();
	}

	/**
	 * Reads the id of a created post or action; onPostActionResponse treats a non-null id as
	 * success.
	 */
	public interface PostResponse extends GraphObject {
		public String getId();
	}

	/**
	 * Its stream property holds the object the broadcast action refers to.
	 */
	private interface BroadcastAction extends OpenGraphAction {
		public StreamGraphObject getStream();

		public void setStream(StreamGraphObject stream);
	}
	
	/**
	 * Its replay property holds the object the share action refers to.
	 */
	private interface ShareAction extends OpenGraphAction {
		public ReplayGraphObject getReplay();

		public void setReplay(ReplayGraphObject stream);
	}
	
	private interface ReplayGraphObject extends GraphObject {

		public void setUrl(String url);

		public void setId(String fbId);

		public String getId();

		public String getUrl();
	}

	/**
	 * The dialog is dismissed first, so it closes even when no activity is current, in which case
	 * the listener is not called. Success is reported as BROADCAST_ACTION for replay shares too. A
	 * response with neither an id nor an error gives handleError(null).
	 */
	private void onPostActionResponse(Response response) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (SidekickActivity.getCurrentActivity() == null) {
			return;
		}
		PostResponse postResponse = response.getGraphObjectAs(PostResponse.class);
		if (postResponse != null && postResponse.getId() != null) {
			Toast.makeText(SidekickApp.getApplication(),
					R.string.result_dialog_text, Toast.LENGTH_LONG).show();
			mListener.sendTagNotificationCompleted(BROADCAST_ACTION);
		} else if (response.getError() != null) {
			mListener.handleError(response.getError());
		} else {
			mListener.handleError(null);
		}
	}

	/**
	 * Downloads the image at cover.source on a background thread and decodes it into mCover.
	 * doInBackground always returns null and onPostExecute does nothing, so no one is told when
	 * mCover changes. A missing source key throws JSONException, which is caught like any other
	 * failure.
	 */
	private void loadMyCoverPicture() {
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				if (facebookUser == null || facebookUser.getProperty("cover") == null) {
					return null;
				}

				java.net.URL url;
				HttpURLConnection urlConnection = null;
				InputStream is = null;
				OutputStream os = null;

				try {
					JSONObject data = new JSONObject(facebookUser
							.getProperty("cover").toString());
					String source = data.getString("source");
					if (source == null) {
						return null;
					}
					url = new URL(source);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.connect();

					// only download covers smaller than 1 MB
					int contentLength = urlConnection.getContentLength();
					// Only responses with status 200 and a declared length from 1 to 1048575 bytes
					// are read. A length of -1, when the server sends none, or 2000000 skips the
					// download.
					if (contentLength < 1048576 && 
							contentLength > 0 && urlConnection.getResponseCode() == 200) {
						is = new BufferedInputStream(
								urlConnection.getInputStream(), 1024);
						ByteArrayOutputStream bs = new ByteArrayOutputStream();
						os = new BufferedOutputStream(bs, 4096);
						byte[] buffer = new byte[4096];
						int length;
						while ((length = is.read(buffer)) != -1) {
							os.write(buffer, 0, length);
						}
						os.flush();
						byte[] ovContent = bs.toByteArray();
						mCover = BitmapFactory.decodeByteArray(ovContent, 0,
								ovContent.length);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success and failure alike. Closing os only flushes into the
					// in-memory buffer, and disconnect releases the connection.
					closeStream(is);
					closeStream(os);
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {

			}

		};
		task.execute();
	}
	

	
    /**
     * Accepts null and only logs close failures, so the finally block never throws from here.
     */
    private static void closeStream(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e("IO", "Could not close stream", e);
            }
        }
    }
    
    /**
     * A general form of sendBroadcastTagNotification with the same login and permission gate.
     * actionType picks the graph path and object, and the message argument is not sent.
     */
    public void sendTagNotification(final Activity activity, final List<GraphUser> users, 
    		final String url, final String message, final int actionType) {
		if (!isLoggedIn()) {
			login(activity);
		} else {
			Session session = Session.getActiveSession();
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS)) {
				requestPublishPermissions(session, activity);
			} else {
				progressDialog = ProgressDialog
						.show(activity,
								"",
								mContext.getResources().getString(R.string.progress_dialog_text),
								true);
	
				AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
					@Override
					protected Response doInBackground(Void... arg0) {
						String linkUrl = url;
						String actionPath;
						OpenGraphAction action = null;
						if (actionType == REPLAY_ACTION) {
							actionPath = POST_REPLAYACTION_PATH;
							// The added parameter starts with "&", so it joins a query string
							// already present in url; for a?id=7 it gives
							// a?id=7&type=<namespace>:replay.
							linkUrl = url+"&type="+REPLAY_TYPE;
							action = GraphObject.Factory.create(ShareAction.class);
							ReplayGraphObject replay = GraphObject.Factory
									.create(ReplayGraphObject.class);
							replay.setUrl(linkUrl);							
							((ShareAction) action).setReplay(replay);
						} else if (actionType == BROADCAST_ACTION) {
							actionPath = POST_ACTION_PATH;
							action = GraphObject.Factory.create(BroadcastAction.class);
							StreamGraphObject stream = GraphObject.Factory.create(StreamGraphObject.class);
							stream.setUrl(linkUrl);
							((BroadcastAction) action).setStream(stream);
						} else {
							return null;
						}
						action.setTags(users);
						
						Bundle bundle = new Bundle();
						bundle.putString("scrape", "true");						
						Request request = new Request(Session.getActiveSession(),
								actionPath, bundle, HttpMethod.POST);
						request.setGraphObject(action);
						request.setParameters(bundle);
						return request.executeAndWait();
					}
	
					@Override
					protected void onPostExecute(Response result) {
						onPostActionResponse(result);
					}
				};
				task.execute();
			}
		}
	}
    
    /**
     * The thumbnail is taken from the video URL by swapping ".mp4" for "-lo.jpg", so .../clip.mp4
     * becomes .../clip-lo.jpg. An empty or null title falls back to the description resource.
     */
    public void postReplayMessage(Activity activity, ChannelStream clipEntry) {
		String userCaption = SidekickApp.getApplication().getString(R.string.replay_post_caption).trim();
		String name = SidekickApp.getApplication().getString(R.string.replay_post_desc);
		String link = SidekickApp.getApplication().getFacebookAppURlFromStreamID(clipEntry.getStreamID());
		String picture = clipEntry.getVideoURL().replace(".mp4", "-lo.jpg");
		String caption = clipEntry.getTitle();
		if (caption == null || caption.length() == 0) {
			caption = SidekickApp.getApplication().getString(R.string.replay_post_desc);
		}
		publishFeedDialog(activity, caption, userCaption, link, picture, name);
    }
    
    /**
     * The caption argument becomes the post's name, userCaption its caption and name its
     * description. The caption is set only when it differs from the name text. The messages are
     * read before the dialog is built so the listener can use them as final locals.
     */
    private void publishFeedDialog(final Activity activity, String caption, String userCaption, String link, String picture, String name) {
        Bundle params = new Bundle();
        params.putString("name", caption);
        if (!caption.equals(userCaption)) {
        	params.putString("caption", userCaption);
        }
        params.putString("description", name);
        params.putString("link", link);
        params.putString("picture", picture);
        
        final String postSuccessMsg = 
        		SidekickApp.getApplication().getString(R.string.post_completed_msg);
        final String postFailMsg = 
        		SidekickApp.getApplication().getString(R.string.post_cancelled_msg);
        final String postErrorMsg = 
        		SidekickApp.getApplication().getString(R.string.post_error_msg);
        
        WebDialog feedDialog = (
            new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // A null error with no post_id means the user cancelled inside the dialog, and
                    // it gets the same message as closing the dialog; any other exception shows
                    // the error message.
                    if (error == null) {
                        // When the story is posted, show the success message
                        final String postId = values.getString("post_id");
                        if (postId != null) {
                            Toast.makeText(activity.getApplicationContext(), 
                            		postSuccessMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            // User clicked the Cancel button
                            Toast.makeText(activity.getApplicationContext(), 
                            		postFailMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof FacebookOperationCanceledException) {
                        // User clicked the "x" button
                    	Toast.makeText(activity.getApplicationContext(), 
                    			postFailMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Generic, ex: network error
                    	Toast.makeText(activity.getApplicationContext(), 
                    			postErrorMsg, Toast.LENGTH_SHORT).show();
                    }
                }

            })
            .build();
        feedDialog.show();
     }
    
}
