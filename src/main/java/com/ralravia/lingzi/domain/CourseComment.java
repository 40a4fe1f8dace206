/*
 * Holds one comment on a video: its id, the video and user ids, the author's name and head image,
 * the text and a preformatted time string. postSuccess starts true, so comments built from server
 * data display normally, and CourseCommentAdapter shows its failure label only when the flag is
 * false.
 */
package com.ralravia.lingzi.domain;

/**
 * 课程评论
 */
public class CourseComment {
	private int id;
	private int video_id;
	private int user_id;
	private String user_name;
	private String user_headimg;
	private String body;
	/**
	 * Already formatted text; nothing here parses it as a date.
	 */
	private String addtime_str;
	/** false only for a comment of this user that the server did not take. */
	private boolean postSuccess = true;

	public CourseComment() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVideo_id() {
		return video_id;
	}

	public void setVideo_id(int video_id) {
		this.video_id = video_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_headimg() {
		return user_headimg;
	}

	public void setUser_headimg(String user_headimg) {
		this.user_headimg = user_headimg;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAddtime_str() {
		return addtime_str;
	}

	public void setAddtime_str(String addtime_str) {
		this.addtime_str = addtime_str;
	}

	public boolean isPostSuccess() {
		return postSuccess;
	}

	public void setPostSuccess(boolean postSuccess) {
		this.postSuccess = postSuccess;
	}
}
