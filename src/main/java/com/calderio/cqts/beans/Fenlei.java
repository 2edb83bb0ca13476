package com.calderio.cqts.beans;

public class Fenlei {
	public String name;
}
