// Stand-in for the share SDK, which this build can't have: only what the book page calls; nothing is sent.
package com.umeng.socialize.media;

/** A platform's own share content. */
public abstract class BaseShareContent extends UMediaObject {

	/**
	 * These setters store nothing.
	 */
	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareMedia(UMImage image) {
	}
}
