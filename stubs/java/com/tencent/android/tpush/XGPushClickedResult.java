package com.tencent.android.tpush;

/**
 * Stand-in for the Xinge push SDK's XGPushClickedResult: title, content and custom content (a JSON
 * string) of a push notice that was clicked.
 */
public class XGPushClickedResult {

	private String title;
	private String content;
	private String customContent;

	public XGPushClickedResult(String title, String content, String customContent) {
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
