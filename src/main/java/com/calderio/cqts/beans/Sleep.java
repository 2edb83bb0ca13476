package com.calderio.cqts.beans;

import java.util.Date;

public class Sleep {
	public String title;// 定时时间
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	public long lenght = 60*60 * 1000;// 定时时间长 1 小时
	public Date startDate;// 定时开始时间
	public boolean isRun = false;// 是否已定时
	public String desc;//说明
}
