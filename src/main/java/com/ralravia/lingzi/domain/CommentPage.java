/*
 * Pairs the error string with a CommentList; either field stays null when it is not set.
 */
package com.ralravia.lingzi.domain;

/**
 * 评论列表接口的返回：error 为 "0" 时 pager 有效
 */
public class CommentPage {
	private String error;
	private CommentList pager;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public CommentList getPager() {
		return pager;
	}

	public void setPager(CommentList pager) {
		this.pager = pager;
	}
}
