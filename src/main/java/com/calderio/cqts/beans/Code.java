/*
 * Holds a boxed Integer state, which may be null, and a String code.
 */
package com.calderio.cqts.beans;

public class Code {
	public Integer state;
	public String code;
}
