/*
 * Holds a notice with id, title and create_date strings, which SystemNoticeListAdapter shows one
 * per row. It supports a shallow clone and Parcelable transfer, writing and reading the three
 * strings in the same order.
 */
package com.calderio.cqts.beans;

import android.os.Parcel;
import android.os.Parcelable;

public  class SystemNotice implements Cloneable,Parcelable {
	public String id;
	public String title;
	public String create_date;

	/**
	 * Returns a shallow copy whose strings are shared with the original, or null if super.clone
	 * throws.
	 */
	@Override
	    public synchronized  SystemNotice clone()  {
	        SystemNotice systemNotice = null;
	        try{
	            systemNotice =(SystemNotice)super.clone();
	        }  catch(CloneNotSupportedException e)  {
	        } 
	        return systemNotice;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(create_date);
	}

	public static final Creator<SystemNotice> CREATOR = new Creator<SystemNotice>() {

		@Override
		public SystemNotice createFromParcel(Parcel source) {
			SystemNotice systemNotice=new SystemNotice();
			systemNotice.id=source.readString();
			systemNotice.title=source.readString();
			systemNotice.create_date=source.readString();
			return systemNotice;
		}

		@Override
		public SystemNotice[] newArray(int size) {
			return new SystemNotice[size];
		}
	};
	
	/**
	 * Returns title, or an empty string when it is null.
	 */
	@Override
	public String toString() {
		return title==null?"":title;
	}

}
