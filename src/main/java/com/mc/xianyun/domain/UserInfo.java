/*
 * Profile data for a user. XYApplication stores the signed-in profile as JSON by writing every
 * non-static, non-final field under its own name, and reads it back the same way. Renaming a field
 * therefore changes the stored format, and a saved profile loses that value on its next read.
 */
package com.mc.xianyun.domain;

import java.io.Serializable;

/** 用户信息（登录用户或他人主页） */
public class UserInfo implements Serializable {
	/**
	 * Static and final, so toJson never writes it.
	 */
	private static final long serialVersionUID = 1L;

	private int uid;
	private String nickname;
	private int gender;
	private int ruxue_year;
	private int city_id;
	private int school_id;
	private String school_name;
	private int area_id;
	private String area_name;
	/**
	 * noti_num and cart_num have setters and can be updated locally. After a change, setUserInfo
	 * must be called to keep the new values across restarts.
	 */
	private int noti_num;
	private int cart_num;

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

	public int getRuxue_year() {
		return ruxue_year;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getSchool_id() {
		return school_id;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public int getNoti_num() {
		return noti_num;
	}

	public void setNoti_num(int noti_num) {
		this.noti_num = noti_num;
	}

	public int getCart_num() {
		return cart_num;
	}

	public void setCart_num(int cart_num) {
		this.cart_num = cart_num;
	}
}
