package com.calderio.cqts.beans;

public class Comment {
	public String photo;
	public String xingming;
	public String content;
	public String riqi;
}
