/*
 * Stand-in for the share SDK, which is not available to this build: only what
 * BookDetailCommentActivity calls. openShare shows a plain dialog naming the platforms and the
 * content; nothing is sent.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), SINA("新浪微博");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	/** The platform's name as the share board shows it. */
	public String getLabel() {
		return label;
	}
}
