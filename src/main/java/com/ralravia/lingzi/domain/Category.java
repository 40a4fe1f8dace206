/*
 * Plain id-and-name pair, with an empty constructor for filling field by field and a two-argument
 * one for building it directly.
 */
package com.ralravia.lingzi.domain;

public class Category {
	private int id;
	private String name;

	public Category() {
	}

	public Category(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
