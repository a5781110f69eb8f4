package com.tencent.android.tpush;

/**
 * Stand-in for the Xinge push SDK's XGPushTextMessage: title, content and custom content (a JSON
 * string) of a push text message.
 */
public class XGPushTextMessage {

	private String title;
	private String content;
	private String customContent;

	public XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
