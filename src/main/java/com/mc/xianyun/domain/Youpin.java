/*
 * Data holder for a shop item, whose detail screen is opened by pid. Only cid and the collect
 * counter have setters. isbn, publisher, channel, capacity and oldrate are plain strings with no
 * format enforced here.
 */
package com.mc.xianyun.domain;

/** 优品商品 */
public class Youpin {
	private int pid;
	private int cid;
	private String title;
	/**
	 * price and price_full are whole numbers, like the cart prices.
	 */
	private int price;
	private int price_full;
	private int sell_num;
	private int collect_num;
	private String isbn;
	private String publisher;
	private String channel;
	private String capacity;
	private String oldrate;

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

	public int getPrice_full() {
		return price_full;
	}

	public int getSell_num() {
		return sell_num;
	}

	public int getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(int collect_num) {
		this.collect_num = collect_num;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getChannel() {
		return channel;
	}

	public String getCapacity() {
		return capacity;
	}

	public String getOldrate() {
		return oldrate;
	}
}
