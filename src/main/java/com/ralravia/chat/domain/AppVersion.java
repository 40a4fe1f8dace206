/*
 * Plain data holder describing one app release: names, version name and code, size, a flag, a
 * forced marker, text and a path, each readable and writable through a getter and setter.
 */
package com.ralravia.chat.domain;

public class AppVersion {
	private String appname;
	private String apkname;
	private String versionName;
	/**
	 * The only numeric field; all the others are strings.
	 */
	private float versionCode;
	private String size;
	private String versionFlag;
	private String context;
	private String forced;
	private String apppath;
	/**
	 * Leaves every String null and versionCode at 0, for callers that fill fields through setters.
	 */
	public AppVersion(){}
	/**
	 * Argument order differs from field order: versionFlag comes before size, and forced before
	 * context, so positional calls must follow this signature.
	 */
	public AppVersion(String appname,String apkname,String versionName,float versionCode,String versionFlag,
			String size,String forced, String context,String apppath){
		this.appname=appname;
		this.apkname=apkname;
		this.versionName=versionName;
		this.versionCode=versionCode;
		this.forced=forced;
		this.versionFlag=versionFlag;
		this.size=size;
		this.context=context;
		this.apppath=apppath;
	}

	public String getForced() {
		return forced;
	}

	public void setForced(String forced) {
		this.forced = forced;
	}
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getApkname() {
		return apkname;
	}

	public void setApkname(String apkname) {
		this.apkname = apkname;
	}

	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public float getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(float versionCode) {
		this.versionCode = versionCode;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}

	public String getVersionFlag() {
		return versionFlag;
	}

	public void setVersionFlag(String versionFlag) {
		this.versionFlag = versionFlag;
	}

	public String getApppath() {
		return apppath;
	}

	public void setApppath(String apppath) {
		this.apppath = apppath;
	}
}
