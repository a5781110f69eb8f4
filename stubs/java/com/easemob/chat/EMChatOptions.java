package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's EMChatOptions: the notice settings of new chat messages,
 * kept in memory (both on by default).
 */
public class EMChatOptions {

	private boolean noticedByVibrate = true;
	private boolean noticedBySound = true;

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public boolean getNoticedBySound() {
		return noticedBySound;
	}

	public void setNoticeBySound(boolean noticedBySound) {
		this.noticedBySound = noticedBySound;
	}
}
