/*
 * Holds id, year, month and shijian strings and a boxed Float jine that may be null.
 */
package com.calderio.cqts.beans;

public class RechargeRecord {
	public String id;
	public String year;
	public String month;
	public Float jine;
	public String shijian;
}
