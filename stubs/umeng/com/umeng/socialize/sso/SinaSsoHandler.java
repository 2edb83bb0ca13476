// Stand-in for the share SDK, which this build can't have: only what the book page calls; nothing is sent.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
