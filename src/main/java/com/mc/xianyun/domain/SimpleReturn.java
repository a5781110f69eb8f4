/*
 * Read-only pair of a numeric result code and its message text.
 */
package com.mc.xianyun.domain;

/** 接口的简单返回 */
public class SimpleReturn {
	private int return_code;
	private String return_info;

	public int getReturn_code() {
		return return_code;
	}

	public String getReturn_info() {
		return return_info;
	}
}
