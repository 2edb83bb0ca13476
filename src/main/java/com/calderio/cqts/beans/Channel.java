package com.calderio.cqts.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A ranking channel with its books; only id and mingcheng travel in a parcel, read back in the
 * order they are written.
 */
public class Channel implements Parcelable {
	public String id;
	public String mingcheng;
	public List<Book> booklist;
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(mingcheng);
	}

	public static final Creator<Channel> CREATOR = new Creator<Channel>() {

		@Override
		public Channel createFromParcel(Parcel source) {
			Channel channel=new Channel();
			channel.id=source.readString();
			channel.mingcheng=source.readString();
			return channel;
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
}
