/*
 * Carries that page's CourseComment items in datas, with the offset held as a string rather than a
 * number.
 */
package com.ralravia.lingzi.domain;

import java.util.List;

/**
 * 一页评论
 */
public class CommentList {
	private List<CourseComment> datas;
	private String offset;

	public List<CourseComment> getDatas() {
		return datas;
	}

	public void setDatas(List<CourseComment> datas) {
		this.datas = datas;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}
}
