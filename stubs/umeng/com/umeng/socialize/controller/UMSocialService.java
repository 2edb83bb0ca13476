// Stand-in for the share SDK, which this build can't have: only what the book page calls; nothing is sent.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	private SocializeConfig config = new SocializeConfig();
	private String shareContent;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	/**
	 * Media is ignored; the board shows only text.
	 */
	public void setShareMedia(UMediaObject media) {
	}

	/** Shows the share board: the platforms on offer and the text that would be shared. */
	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder sb = new StringBuilder();
		for (SHARE_MEDIA media : config.getPlatforms()) {
			sb.append(media).append('\n');
		}
		sb.append('\n').append(shareContent);
		new AlertDialog.Builder(activity).setTitle("分享到").setMessage(sb.toString())
				.setNegativeButton("取消", null).show();
	}
}
