/*
 * Holds an id and a photo string, used in lists by IndexInfo and ClassfyChannel.
 */
package com.calderio.cqts.beans;

public class GuangGao {
	public String id;
	public String photo;
}
