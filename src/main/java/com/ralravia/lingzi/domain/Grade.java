/*
 * Stores a grade's id and name together with the id and name of its level. The level fields are
 * filled by setters or by the four-argument constructor, while id and name also have getters.
 */
package com.ralravia.lingzi.domain;

public class Grade {
	private int id;
	private String name;
	private int level_id;
	private String level_name;

	public Grade() {
	}

	public Grade(int id, String name, int level_id, String level_name) {
		this.id = id;
		this.name = name;
		this.level_id = level_id;
		this.level_name = level_name;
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

	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}

	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}
}
