/*
 * Data holder for one detail row of a shop item, keyed by pid. Only content can be replaced after
 * loading.
 */
package com.mc.xianyun.domain;

/** 优品详情内容行：content 为空时是图片行（img_name），否则是文字行，type 决定文字颜色 */
public class YoupinCon {
	private int pid;
	private int type;
	private String content;
	private String img_name;

	public int getPid() {
		return pid;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg_name() {
		return img_name;
	}
}
