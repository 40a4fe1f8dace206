/*
 * Holds one chat user: numeric id, display name, account, password, head image and a result
 * string, each reached through a plain getter and setter. The two-argument constructor fills only
 * id and name, so account, password, headimg and result stay null until they are set.
 */
package com.ralravia.chat.domain;

public class User {
	private int id;
	private String name;
	private String account;
	private String password;
	private String headimg;
	private String result;

	public User() {
	}

	public User(int id, String name) {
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

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
