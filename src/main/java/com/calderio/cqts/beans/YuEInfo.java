/*
 * Holds userid, an Integer mychuanqibi and a Float changtingchuangqibi, and is copyable by shallow
 * clone and parcelable. Null boxed fields are written as 0, so a parcel round trip never returns
 * them as null.
 */
package com.calderio.cqts.beans;

import android.os.Parcel;
import android.os.Parcelable;

public  class YuEInfo implements Cloneable,Parcelable {
	public  String userid;
	public Integer mychuanqibi;
	public Float changtingchuangqibi;

	/**
	 * Returns a shallow copy, or null if super.clone throws.
	 */
	@Override
	    public synchronized  YuEInfo clone()  {
	        YuEInfo yuEInfo = null;
	        try{
	        	yuEInfo =(YuEInfo)super.clone();
	        }  catch(CloneNotSupportedException e)  {
	        } 
	        return yuEInfo;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userid);
		dest.writeInt(mychuanqibi==null?0:mychuanqibi);
		dest.writeFloat(changtingchuangqibi==null?0:changtingchuangqibi);
	}

	public static final Creator<YuEInfo> CREATOR = new Creator<YuEInfo>() {

		@Override
		public YuEInfo createFromParcel(Parcel source) {
			// Reads with the types that match writeToParcel and in its order: readString, then
			// readInt, then readFloat.
			YuEInfo yuEInfo=new YuEInfo();
			yuEInfo.userid=source.readString();
			yuEInfo.mychuanqibi=source.readInt();
			yuEInfo.changtingchuangqibi=source.readFloat();
			return yuEInfo;
		}

		@Override
		public YuEInfo[] newArray(int size) {
			return new YuEInfo[size];
		}
	};
}
