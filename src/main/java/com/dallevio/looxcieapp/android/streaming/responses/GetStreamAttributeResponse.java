/*
 * Holds the attributes of one stream as reported by the server: completion code, like count,
 * comments, title, status, video URL, broadcaster, access and category. parse reads them from a
 * JSON string using the getIntValue and getValue helpers inherited from GenericResponse.
 * getEventCode identifies this response with the fixed code 1109.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import com.dallevio.looxcieapp.android.streaming.CommentInfo;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder.JsonKey;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStreamAttributeResponse extends GenericResponse {
	
	private int completionCode;
	private int likeCount;
	private String status;
	private String title;
	private String videoUrl;
	private ArrayList<CommentInfo> commentList;
	private String broadcasterName;
	private String access;
	private String category;
	
	public GetStreamAttributeResponse () {
		// The list is created only here, so calling parse twice appends the second set of comments
		// to the first.
		commentList = new ArrayList<CommentInfo>();
	}

	@Override
	public void parse(String jsonString) throws JSONException {
		
		JSONObject json = new JSONObject(jsonString);
		completionCode = getIntValue(json,JsonKey.CompletionCode.getKey());
		likeCount = getIntValue(json, JsonKey.Like.getKey());
		// Comments are optional, and without the key the list is left unchanged. In each item,
		// UserName and Comment are required; getString throws JSONException if either is missing,
		// which aborts the rest of parse.
		if (json.has(JsonKey.CommentList.getKey())) {
			JSONArray array = json.getJSONArray(JsonKey.CommentList.getKey());
			for (int i=0; i< array.length();i++) {
				JSONObject item = array.getJSONObject(i);
				CommentInfo cInfo = new CommentInfo();
				cInfo.setCommentUserName(item.getString(JsonKey.UserName.getKey()));
				cInfo.setComment(item.getString(JsonKey.Comment.getKey()));
				commentList.add(cInfo);
			}
		}
	
		// These fields are read after the comment loop, so a malformed comment leaves them unset.
		title = getValue(json, JsonKey.Title.getKey());
		status = getValue(json, JsonKey.Status.getKey());
		videoUrl = getValue(json, JsonKey.Video.getKey());
		broadcasterName = getValue(json, JsonKey.BR.getKey());
		access =getValue(json, JsonKey.Access.getKey());
		category = getValue(json, JsonKey.Category.getKey());
	}

	@Override
	public int getEventCode() {
		return 1109;
	}

	public int getCompletionCode() {
		return completionCode;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public ArrayList<CommentInfo> getCommentList() {
		return commentList;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getBroadcasterName() {
		return broadcasterName;
	}

	public String getAccess() {
		return access;
	}

	public String getCategory() {
		return category;
	}

	
}
