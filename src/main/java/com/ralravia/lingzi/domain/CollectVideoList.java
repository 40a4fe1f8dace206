/*
 * Holds one page of CollectVideo entries along with the offset string that comes with it.
 */
package com.ralravia.lingzi.domain;

import java.util.List;

public class CollectVideoList {
	private List<CollectVideo> datas;
	private String offset;

	public List<CollectVideo> getDatas() {
		return datas;
	}

	public void setDatas(List<CollectVideo> datas) {
		this.datas = datas;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}
}
