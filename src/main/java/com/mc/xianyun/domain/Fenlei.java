/*
 * Data holder pairing a sub-category with the top category it belongs to. Each is stored by id and
 * name, and all four values can be read and set.
 */
package com.mc.xianyun.domain;

/** 热门分类：子分类 fid/f_name 及其大类 cid/c_name */
public class Fenlei {
	private int cid;
	private String c_name;
	private int fid;
	private String f_name;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}
}
