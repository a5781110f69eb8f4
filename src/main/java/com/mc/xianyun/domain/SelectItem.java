/*
 * Id and display name for one choice. SelectItemAdapter shows the name, and area_num is read-only.
 */
package com.mc.xianyun.domain;

/** 选择项（省、市、学校、校区、分类） */
public class SelectItem {
	private int id;
	private String name;
	private int area_num;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getArea_num() {
		return area_num;
	}
}
