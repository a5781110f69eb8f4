/*
 * Plain data holder for a cart line. The adapters read pid for the thumbnail, plus title, price
 * and count. Only cid and count can be changed after loading.
 */
package com.mc.xianyun.domain;

/** 购物车行，也是订单中的一件商品 */
public class Cart {
	private int pid;
	private int cid;
	private String title;
	/**
	 * A whole-number price, shown directly after the yuan sign.
	 */
	private int price;
	private int count;

	public int getPid() {
		return pid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getTitle() {
		return title;
	}

	public int getPrice() {
		return price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
