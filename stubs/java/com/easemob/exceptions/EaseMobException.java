package com.easemob.exceptions;

/**
 * Stand-in for the Easemob chat SDK's EaseMobException, e.g. thrown by
 * EMMessage.getStringAttribute(String) when the attribute is absent.
 */
public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException() {
		super();
	}

	public EaseMobException(String message) {
		super(message);
	}
}
