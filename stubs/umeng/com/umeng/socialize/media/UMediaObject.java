/*
 * Stand-in for the share SDK, which is not available to this build: only what
 * BookDetailCommentActivity calls. openShare shows a plain dialog naming the platforms and the
 * content; nothing is sent.
 */
package com.umeng.socialize.media;

/** What setShareMedia takes: an image or a platform's share content. */
public abstract class UMediaObject {
}
