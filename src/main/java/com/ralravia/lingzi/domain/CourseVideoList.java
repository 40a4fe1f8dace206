/*
 * Holds one page of CourseVideo items in datas, with the offset that comes with the page kept as a
 * string.
 */
package com.ralravia.lingzi.domain;

import java.util.List;

public class CourseVideoList {
	private List<CourseVideo> datas;
	private String offset;

	public List<CourseVideo> getDatas() {
		return datas;
	}

	public void setDatas(List<CourseVideo> datas) {
		this.datas = datas;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}
}
