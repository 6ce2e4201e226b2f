/*
 * Reply envelope returned as the response body. Login and the failure handler use code "101" for
 * refusals; success uses "100", with an optional body.
 */
package com.fenrador.msg;

/**
 * 返回消息: code "100" 成功, "101" 拒绝; msg 提示; body 数据
 */
public class MessageBean {

	private String code;
	private String msg;
	private Object body;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}
}
