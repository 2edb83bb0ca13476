/*
 * Groups a GuangGao list, six Book lists and one Message; any of them stays null if it is never
 * assigned.
 */
package com.calderio.cqts.beans;

import java.util.List;

public class IndexInfo {
	public List<GuangGao> guanggaolist;
	public List<Book> renqilist;
	public List<Book> zazhilist;
	public List<Book> gushilist;
	public List<Book> xiaoshuolist;
	public List<Book> xinshulist;
	public List<Book> zongyilist;
	public Message message;
}
