/*
 * Stand-in for the share SDK, which is not available to this build: only what
 * BookDetailCommentActivity calls. openShare shows a plain dialog naming the platforms and the
 * content; nothing is sent.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** The platforms to offer and the ones whose handlers were added. */
public class SocializeConfig {

	private static final Set<SHARE_MEDIA> added = EnumSet.noneOf(SHARE_MEDIA.class);
	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	public void setSsoHandler(UMSsoHandler handler) {
		handler.addToSocialSDK();
	}

	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(medias));
	}

	/** Registers a platform whose handler was added. */
	public static synchronized void addPlatform(SHARE_MEDIA media) {
		added.add(media);
	}

	/** The chosen platforms whose handlers were added, in the chosen order. */
	public synchronized List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA media : platforms) {
			if (added.contains(media)) {
				list.add(media);
			}
		}
		return list;
	}
}
