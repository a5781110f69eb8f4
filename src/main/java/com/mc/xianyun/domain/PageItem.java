/*
 * Data holder for a content row. area_id links the row to an area, and only area_id and content
 * have setters.
 */
package com.mc.xianyun.domain;

/** 单页内容行（文字或图片） */
public class PageItem {
	private int area_id;
	private String content;
	private String img_name;

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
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
