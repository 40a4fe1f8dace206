/*
 * One entry in a collected-video list: its own id, the id of the video it refers to, and a nested
 * CourseVideo with that video's details.
 */
package com.ralravia.lingzi.domain;

public class CollectVideo {
	private int id;
	private int video_id;
	private CourseVideo video;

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

	public CourseVideo getVideo() {
		return video;
	}

	public void setVideo(CourseVideo video) {
		this.video = video;
	}
}
