/*
 * Plain holder of public Float, Integer and String fields; unlike Book it is neither parcelable
 * nor cloneable, and its boxed fields stay null unless set.
 */
package com.calderio.cqts.beans;

public class PayReturnInfo {
	public String id;
	public Float chuanqibi;
	public Float quanbuchuanqibi;
	public String photo;
	public String shuming;
	public String zuozhe;
	public Integer jishu;
	public String riqi;
	public Integer renqi;
	public Integer pingfen;
	public String leibie;
	public String zhuangtai;
	public String yuanzhu;
	public Float mychuanqibi;
	public String zjmc;

}
