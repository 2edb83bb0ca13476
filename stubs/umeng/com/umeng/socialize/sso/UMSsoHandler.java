// Stand-in for the share SDK, which this build can't have: only what the book page calls; nothing is sent.
package com.umeng.socialize.sso;

/** A platform's handler; adding it does nothing here. */
public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}
}
