/*
 * Performs one blocking HTTP request and offers four hooks around it; AsynHttp calls onStart, then
 * execute, passes the returned text to onSuccess, and finally calls onFinished or onError. The
 * hooks are empty, so callers override only the ones they need.
 */
package com.ralravia.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次HTTP请求：params为null时GET url，否则以表单POST params。
 * onStart在发起请求的线程，onSuccess在后台线程，onFinished（成功后）和onError（失败后）在UI线程。
 */
public class HttpTask {
	private String url;
	private HashMap<String, String> params;

	public HttpTask(String url, HashMap<String, String> params) {
		this.url = url;
		this.params = params;
	}

	public void onStart() {
	}

	public void onSuccess(String body) {
	}

	public void onError() {
	}

	public void onFinished() {
	}

	/** 执行请求，返回响应内容；失败时抛出异常 */
	String execute() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 10 seconds and each read may wait up to 20 seconds before an
		// exception is thrown.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// A null params map leaves the default GET method; any map, even an empty one, makes the
		// request a POST.
		if (params != null) {
			// An empty map encodes to zero bytes, but the request still goes out as a form POST.
			byte[] form = encode(params).getBytes("UTF-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(form);
			os.close();
		}
		try {
			int code = conn.getResponseCode();
			// Any status outside 200–299 throws, which AsynHttp turns into onError instead of
			// onSuccess.
			if (code < 200 || code >= 300) {
				throw new Exception("HTTP " + code + " " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return bos.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is released in both cases.
			conn.disconnect();
		}
	}

	/**
	 * Builds key=value pairs joined by '&', each part URL-encoded as UTF-8 and a null value sent
	 * as empty; for example {q: "a b", n: null} gives "q=a+b&n=" in HashMap iteration order.
	 */
	private static String encode(Map<String, String> map) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
