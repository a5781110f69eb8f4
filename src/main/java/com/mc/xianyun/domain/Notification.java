package com.mc.xianyun.domain;

/** 通知 */
public class Notification {
	private int nid;
	private int pid;
	private int f_uid;
	private String f_nickname;
	private String noti_des;
	private String created_time;

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getF_uid() {
		return f_uid;
	}

	public void setF_uid(int f_uid) {
		this.f_uid = f_uid;
	}

	public String getF_nickname() {
		return f_nickname;
	}

	public void setF_nickname(String f_nickname) {
		this.f_nickname = f_nickname;
	}

	public String getNoti_des() {
		return noti_des;
	}

	public void setNoti_des(String noti_des) {
		this.noti_des = noti_des;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
}
