/*
 * Stores a slide's numeric id, title and image address; objects start empty and are filled through
 * setters.
 */
package com.ralravia.widget;

/**
 * 首页轮播图的一张
 */
public class AdDomain {
	private int id;
	private String title; // 标题
	private String img; // 图片地址

	public AdDomain() {
	}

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
