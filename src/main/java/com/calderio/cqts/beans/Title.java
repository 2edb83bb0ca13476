/*
 * Holds a single title string, null until assigned.
 */
package com.calderio.cqts.beans;

public class Title {
	public String title;
}
