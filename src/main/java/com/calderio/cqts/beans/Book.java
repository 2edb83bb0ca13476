/*
 * Holds one book record as public fields and lets it be copied by clone or passed between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same order and with the same types, because a Parcel is read back by position. Nullable
 * Integer fields are written as 0 when null, so after a round trip they come back as 0 rather than
 * null.
 */
package com.calderio.cqts.beans;

import android.os.Parcel;
import android.os.Parcelable;

public  class Book implements Cloneable,Parcelable {
	public  String id;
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
	public String content;
	public Integer iszan;
	public Integer isshoucang;
	public Integer ischangting;
	public Integer pingluncount;
	public String url;

	/**
	 * Plain int fields such as this one, progress and downloadedCount default to 0 and are
	 * parcelled as they are.
	 */
	public int position;

    public String bookDetailName;


	public int progress;
	public int downloadedCount;


	public Book(){
		
	}

	/**
	 * super.clone gives a shallow copy in which String fields are shared and numeric fields keep
	 * the same values; returns null if super.clone throws.
	 */
	@Override
	    public synchronized  Book clone()  {
	        Book book = null;
	        try{
	            book =(Book)super.clone();
	        }  catch(CloneNotSupportedException e)  {
	        } 
	        return book;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(photo);
		dest.writeString(shuming);
		dest.writeString(zuozhe);
		// A null Integer is written as 0 because writeInt takes a primitive; for example, a null
		// jishu is written as 0 and read back as 0.
		dest.writeInt(jishu==null?0:jishu);
		dest.writeString(riqi);
		dest.writeInt(renqi==null?0:renqi);
		dest.writeInt(pingfen==null?0:pingfen);
		dest.writeString(leibie);
		dest.writeString(zhuangtai);
		dest.writeString(yuanzhu);
		dest.writeString(content);
		dest.writeInt(iszan==null?0:iszan);
		dest.writeInt(isshoucang==null?0:isshoucang);
		dest.writeInt(ischangting==null?0:ischangting);
		dest.writeInt(pingluncount==null?0:pingluncount);
		dest.writeString(url);
		dest.writeInt(position);
		dest.writeString(bookDetailName);
		dest.writeInt(progress);
		dest.writeInt(downloadedCount);
	}

	public static final Creator<Book> CREATOR = new Creator<Book>() {

		@Override
		public Book createFromParcel(Parcel source) {
			// Reads in exactly the writeToParcel order; a new field must be added at the same
			// position in both methods, or every later field is read shifted.
			Book book=new Book();
			book.id=source.readString();
			book.photo=source.readString();
			book.shuming=source.readString();
			book.zuozhe=source.readString();
			book.jishu=source.readInt();
			book.riqi=source.readString();
			book.renqi=source.readInt();
			book.pingfen=source.readInt();
			book.leibie=source.readString();
			book.zhuangtai=source.readString();
			book.yuanzhu=source.readString();
			book.content=source.readString();
			book.iszan=source.readInt();
			book.isshoucang=source.readInt();
			book.ischangting=source.readInt();
			book.pingluncount=source.readInt();
			book.url=source.readString();
			book.position=source.readInt();
            book.bookDetailName=source.readString();
			book.progress=source.readInt();
			book.downloadedCount=source.readInt();
			return book;
		}

		@Override
		public Book[] newArray(int size) {
			return new Book[size];
		}
	};
	
	/**
	 * Returns shuming, or an empty string when it is null, so printing the object never shows
	 * "null".
	 */
	@Override
	public String toString() {
		return shuming==null?"":shuming;
	}

}
