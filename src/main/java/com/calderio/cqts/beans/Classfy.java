/*
 * Holds four string fields and parcels them in the order id, photo, erjifenlei, mingcheng.
 * createFromParcel reads them in the same order, so reordering only one side would swap values on
 * read.
 */
package com.calderio.cqts.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Classfy implements Parcelable {
	public String id;
	public String photo;
	public String erjifenlei;
	public String mingcheng;
	public Classfy(){}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(photo);
		dest.writeString(erjifenlei);
		dest.writeString(mingcheng);
	}
	/**
	 * Android looks up this static field by name to rebuild Classfy instances from a Parcel.
	 */
	public static final Creator<Classfy> CREATOR = new Creator<Classfy>() {

		@Override
		public Classfy createFromParcel(Parcel source) {
			Classfy classfy=new Classfy();
			classfy.id=source.readString();
			classfy.photo=source.readString();
			classfy.erjifenlei=source.readString();
			classfy.mingcheng=source.readString();
			return classfy;
		}

		@Override
		public Classfy[] newArray(int size) {
			return new Classfy[size];
		}
	};
}
