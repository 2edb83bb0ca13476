package com.calderio.cqts.beans;

public class User {
	public String userid;
	public String username;
	public String sex;
	public String nian;
	public String yue;
	public String ri;
	public String tel;
	public String touxiang;
	public String typeValue;
}
