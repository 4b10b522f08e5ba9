package com.dallevio.looxcieapp.android.streaming;

/**
 * One comment of a stream: who wrote it and the text.
 */
public class CommentInfo {
	private String commentUserName;
	private String comment;

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
