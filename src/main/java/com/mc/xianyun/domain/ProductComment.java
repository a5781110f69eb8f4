/*
 * Data holder for a comment on a listing. It holds the writer's uid and nickname, the addressee in
 * to_uid and to_nickname, the text and the creation time. The addressee fields have no setters.
 */
package com.mc.xianyun.domain;

/** 商品评论 */
public class ProductComment {
	private int cid;
	private int uid;
	private String nickname;
	private int to_uid;
	private String to_nickname;
	private String content;
	private String created_time;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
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

	public int getTo_uid() {
		return to_uid;
	}

	public String getTo_nickname() {
		return to_nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_time() {
		return created_time;
	}
}
