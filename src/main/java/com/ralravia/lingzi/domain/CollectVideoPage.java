/*
 * Pairs an error string with a CollectVideoList pager, the same shape CommentPage and
 * CourseVideoPage use.
 */
package com.ralravia.lingzi.domain;

public class CollectVideoPage {
	private String error;
	private CollectVideoList pager;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public CollectVideoList getPager() {
		return pager;
	}

	public void setPager(CollectVideoList pager) {
		this.pager = pager;
	}
}
