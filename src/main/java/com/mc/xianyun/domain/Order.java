package com.mc.xianyun.domain;

import java.util.List;

/** 订单，product_list 为订单中的商品 */
public class Order {
	private int oid;
	private int status;
	private int product_price;
	private int mail_price;
	private String created_time;
	private List<Cart> product_list;
	/** 收货信息，付款前在订单详情中填写 */
	private String province;
	private String city;
	private String receiver_name;
	private String receiver_telphone;
	private String detailed;
	private String zip;

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProduct_price() {
		return product_price;
	}

	public void setProduct_price(int product_price) {
		this.product_price = product_price;
	}

	public int getMail_price() {
		return mail_price;
	}

	public void setMail_price(int mail_price) {
		this.mail_price = mail_price;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public List<Cart> getProduct_list() {
		return product_list;
	}

	public void setProduct_list(List<Cart> product_list) {
		this.product_list = product_list;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public String getReceiver_telphone() {
		return receiver_telphone;
	}

	public void setReceiver_telphone(String receiver_telphone) {
		this.receiver_telphone = receiver_telphone;
	}

	public String getDetailed() {
		return detailed;
	}

	public void setDetailed(String detailed) {
		this.detailed = detailed;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
