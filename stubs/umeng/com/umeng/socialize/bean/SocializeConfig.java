// Stand-in for the share SDK, which this build can't have: only what the book page calls; nothing is sent.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.List;

/** The platforms the share board offers. */
public class SocializeConfig {

	private List<SHARE_MEDIA> platforms = Arrays.asList();

	/**
	 * Ignored here; nothing is registered.
	 */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms = Arrays.asList(medias);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}
}
