/*
 * Receives either the parsed result or the raw error text, which may be null.
 */
package com.mc.xianyun.http;

/**网络请求完成后的回调
 */
public  interface HttpRequestCallBack<T> {
	
	public abstract void onSuccess(T obj);
	
	public abstract void onFailure(String errMsg);
}
