/*
 * Describes one course video: id, title, body text, level id and name, whether it is liked, its
 * like count, a time string, the play address and the cover image address. The boolean like_flag
 * is read through getLike_flag rather than an is-style getter.
 */
package com.ralravia.lingzi.domain;

public class CourseVideo {
	private int id;
	private String title;
	private String body;
	private int level_id;
	private String level_name;
	private boolean like_flag;
	/**
	 * Kept separate from like_flag; nothing in this class changes the count when the flag changes.
	 */
	private int like_count;
	private String addtime_str;
	private String play_url;
	private String cover_img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getLevel_id() {
		return level_id;
	}

	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}

	public String getLevel_name() {
		return level_name;
	}

	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}

	public boolean getLike_flag() {
		return like_flag;
	}

	public void setLike_flag(boolean like_flag) {
		this.like_flag = like_flag;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public String getAddtime_str() {
		return addtime_str;
	}

	public void setAddtime_str(String addtime_str) {
		this.addtime_str = addtime_str;
	}

	public String getPlay_url() {
		return play_url;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}

	public String getCover_img() {
		return cover_img;
	}

	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}
}
