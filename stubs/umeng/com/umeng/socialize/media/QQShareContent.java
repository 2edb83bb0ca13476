// Stand-in for the share SDK, which this build can't have: only what the book page calls; nothing is sent.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
