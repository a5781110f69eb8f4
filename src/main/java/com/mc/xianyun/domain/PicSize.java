/*
 * Mutable width and height pair, both plain ints with no unit or range checks.
 */
package com.mc.xianyun.domain;

/** 图片尺寸 */
public class PicSize {
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
