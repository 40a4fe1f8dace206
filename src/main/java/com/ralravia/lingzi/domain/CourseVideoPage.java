/*
 * Pairs an error string with a CourseVideoList pager; either field stays null until it is set.
 */
package com.ralravia.lingzi.domain;

public class CourseVideoPage {
	private String error;
	private CourseVideoList pager;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public CourseVideoList getPager() {
		return pager;
	}

	public void setPager(CourseVideoList pager) {
		this.pager = pager;
	}
}
