/*
 * Data holder for one favourite. CollectProFragment pages by the cid of the last row and opens the
 * product detail by pid.
 */
package com.mc.xianyun.domain;

/** 收藏的二手商品；cid 为收藏记录编号（分页用 last_cid） */
public class Collect {
	private int cid;
	private int pid;
	private String title;
	private int price;
	private String created_time;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getPid() {
		return pid;
	}

	public String getTitle() {
		return title;
	}

	public int getPrice() {
		return price;
	}

	public String getCreated_time() {
		return created_time;
	}
}
