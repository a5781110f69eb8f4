/*
 * Read-only data holder for one order with its totals, status, timestamp, goods and delivery
 * address. Prices are whole numbers, like the cart's. product_list may be null, which
 * OrderProductAdapter handles by reporting zero rows.
 */
package com.mc.xianyun.domain;

import java.util.List;

/** 订单，product_list 为订单中的商品 */
public class Order {
	private int oid;
	private int status;
	/**
	 * The goods total and the postage are kept as separate values.
	 */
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

	public int getStatus() {
		return status;
	}

	public int getProduct_price() {
		return product_price;
	}

	public int getMail_price() {
		return mail_price;
	}

	public String getCreated_time() {
		return created_time;
	}

	public List<Cart> getProduct_list() {
		return product_list;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public String getReceiver_telphone() {
		return receiver_telphone;
	}

	public String getDetailed() {
		return detailed;
	}

	public String getZip() {
		return zip;
	}
}
