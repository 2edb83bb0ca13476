/*
 * Pairs a name with a value of any type; callers must cast value themselves.
 */
package com.calderio.cqts.beans;

public class ItemType {
	public String name;
	public Object value;

	public ItemType(String name, Object value) {
		this.name = name;
		this.value = value;
	}

}
