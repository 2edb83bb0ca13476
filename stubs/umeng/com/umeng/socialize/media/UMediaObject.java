// Stand-in for the share SDK, which this build can't have: only what the book page calls; nothing is sent.
package com.umeng.socialize.media;

/** What setShareMedia takes: an image or a platform's share content. */
public abstract class UMediaObject {
}
