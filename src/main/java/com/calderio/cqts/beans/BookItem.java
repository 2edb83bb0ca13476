/*
 * Holds one item record as public fields, copyable through a shallow clone and transferable as a
 * Parcelable. Fields are written and read in the same fixed order, and null Integer and Float
 * fields are written as 0, so they come back as 0.
 */
package com.calderio.cqts.beans;

import android.os.Parcel;
import android.os.Parcelable;

public  class BookItem implements Cloneable,Parcelable {
	public  String id;
	public String title;
	public String daxiao;
	public String url;
	public Integer isjiasuo;
	public String filePath;
	public String parentId;
	public String currentPercent;
	public int currentProgress;
	public Float jine;
	public Integer isgoumai;
	
	
	public BookItem(){
		
	}

	/**
	 * Returns a shallow copy, or null if super.clone throws.
	 */
	@Override
	    public synchronized  BookItem clone()  {
	        BookItem book = null;
	        try{
	            book =(BookItem)super.clone();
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
		dest.writeString(title);
		dest.writeString(daxiao);
		dest.writeString(url);
		// isjiasuo and isgoumai go through writeInt and jine through writeFloat; a null jine is
		// written as 0.0f.
		dest.writeInt(isjiasuo==null?0:isjiasuo);
		dest.writeString(filePath);
		dest.writeString(parentId);
		dest.writeString(currentPercent);
		dest.writeInt(currentProgress);
		dest.writeFloat(jine==null?0:jine);
		dest.writeInt(isgoumai==null?0:isgoumai);
	}

	public static final Creator<BookItem> CREATOR = new Creator<BookItem>() {

		@Override
		public BookItem createFromParcel(Parcel source) {
			// Each field must be read with the matching type in writeToParcel order; for example,
			// jine is read with readFloat between currentProgress and isgoumai.
			BookItem book=new BookItem();
			book.id=source.readString();
			book.title=source.readString();
			book.daxiao=source.readString();
			book.url=source.readString();
			book.isjiasuo=source.readInt();
			book.filePath=source.readString();
			book.parentId=source.readString();
			book.currentPercent=source.readString();
			book.currentProgress=source.readInt();
			book.jine=source.readFloat();
			book.isgoumai=source.readInt();
			return book;
		}

		@Override
		public BookItem[] newArray(int size) {
			return new BookItem[size];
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
