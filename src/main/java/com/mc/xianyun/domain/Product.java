/*
 * Data holder for a second-hand listing with its seller, texts, prices, picture count and
 * counters. Only the seller fields and the collect and comment counters have setters, so those
 * counters can be changed locally after loading.
 */
package com.mc.xianyun.domain;

/** 二手商品 */
public class Product {
	private int pid;
	private int uid;
	private String nickname;
	private int gender;
	private String title;
	private String description;
	private int price;
	/**
	 * price_full is a separate whole number kept beside price.
	 */
	private int price_full;
	private int pic_num;
	private int collect_num;
	private int comment_num;
	private String created_time;

	public int getPid() {
		return pid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getPrice() {
		return price;
	}

	public int getPrice_full() {
		return price_full;
	}

	public int getPic_num() {
		return pic_num;
	}

	public int getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(int collect_num) {
		this.collect_num = collect_num;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public String getCreated_time() {
		return created_time;
	}
}
