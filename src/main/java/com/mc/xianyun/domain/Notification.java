/*
 * Read-only data holder for one notification. It holds its id, the related product, the sender's
 * uid and nickname, a description and its creation time as text.
 */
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

	public int getPid() {
		return pid;
	}

	public int getF_uid() {
		return f_uid;
	}

	public String getF_nickname() {
		return f_nickname;
	}

	public String getNoti_des() {
		return noti_des;
	}

	public String getCreated_time() {
		return created_time;
	}
}
