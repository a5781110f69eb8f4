package com.easemob;

/**
 * Stand-in for the Easemob chat SDK's EMCallBack: the answer of an asynchronous chat call
 * (login, sending a message).
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
