/*
 * Stand-in for the share SDK, which is not available to this build: only what
 * BookDetailCommentActivity calls. openShare shows a plain dialog naming the platforms and the
 * content; nothing is sent.
 */
package com.umeng.socialize.media;

/** A platform's own share content. */
public abstract class BaseShareContent extends UMediaObject {

	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareMedia(UMImage image) {
	}
}
