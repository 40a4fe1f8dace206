/*
 * Holds shared static request settings, including the version-check address built on
 * LingziHttpURL.HOSTURL.
 */
package com.ralravia.http;

import com.ralravia.lingzi.LingziHttpURL;

public class MyHttpClient {
	/** "1" 为内测版 */
	public static String B = "0";

	/** 服务器上当前版本的信息 */
	public static String GET_SERVER_VERSION = LingziHttpURL.HOSTURL + "/api/app_version";
}
