package com.ralravia.http;

/**
 * 响应的客户端类
 */
public class MyResponse {
	private int successflag;
	private String responseBody;
	
	
	/**
	 * @return the successflag
	 */
	public int getSuccessflag() {
		return successflag;
	}
	/**
	 * @param successflag the successflag to set
	 */
	public void setSuccessflag(int successflag) {
		this.successflag = successflag;
	}
	/**
	 * @return the responseBody
	 */
	public String getResponseBody() {
		return responseBody;
	}
	/**
	 * @param responseBody the responseBody to set
	 */
	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}
	
}
