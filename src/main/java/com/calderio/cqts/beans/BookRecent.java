/*
 * Holds a smaller book record that is copyable by shallow clone and parcelable. Its parcel layout
 * is its own, so Book.CREATOR cannot read it even though the field names overlap.
 */
package com.calderio.cqts.beans;

import android.os.Parcel;
import android.os.Parcelable;

public  class BookRecent implements Cloneable,Parcelable {
	public  String id;
	public String photo;
	public String shuming;
	public String zuozhe;
	public Integer jishu;
	public String url;
	public int position;
    public String bookDetailName;
	public BookRecent(){
		
	}

	/**
	 * Returns a shallow copy, or null if super.clone throws.
	 */
	@Override
	    public synchronized  BookRecent clone()  {
	        BookRecent book = null;
	        try{
	            book =(BookRecent)super.clone();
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
		// A null jishu is written as 0 and restored as 0.
		dest.writeInt(jishu==null?0:jishu);
		dest.writeString(url);
		dest.writeInt(position);
        dest.writeString(bookDetailName);
	}

	public static final Creator<BookRecent> CREATOR = new Creator<BookRecent>() {

		@Override
		public BookRecent createFromParcel(Parcel source) {
			// Reads in writeToParcel order: six leading values, then position, then
			// bookDetailName.
			BookRecent book=new BookRecent();
			book.id=source.readString();
			book.photo=source.readString();
			book.shuming=source.readString();
			book.zuozhe=source.readString();
			book.jishu=source.readInt();
			book.url=source.readString();
			book.position=source.readInt();
            book.bookDetailName=source.readString();

			return book;
		}

		@Override
		public BookRecent[] newArray(int size) {
			return new BookRecent[size];
		}
	};
	
	/**
	 * Returns shuming, or an empty string when it is null.
	 */
	@Override
	public String toString() {
		return shuming==null?"":shuming;
	}

}
