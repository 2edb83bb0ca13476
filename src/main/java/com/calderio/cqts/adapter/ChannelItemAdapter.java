/*
 * Binds Book records to rows of list_item_book showing a cover, shuming, zuozhe and the jishu and
 * renqi counts. Row views are cached in a ChannelItemViewHolder held in the row's tag, and the
 * holder also keeps the Book last bound to it.
 */
package com.calderio.cqts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

import java.util.List;

public class ChannelItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<Book> mDatas;

	public ChannelItemAdapter(Context ct, List<Book> data) {
		this.mContext = ct;
		this.mDatas = data;
	}

	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(final int position) {
		return position;
	}

	static class ChannelItemViewHolder {
		public ImageView img;
		public TextView name;
		public TextView yanbo;
		public TextView jishu;
		public TextView renqi;
		/**
		 * The Book bound on the latest getView for this row, overwritten on each rebind.
		 */
		public Book book;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mDatas != null) {
			ChannelItemViewHolder infoHolder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_book, null);
				infoHolder = new ChannelItemViewHolder();
				infoHolder.img = (ImageView) convertView.findViewById(R.id.img);
				infoHolder.name = (TextView) convertView.findViewById(R.id.name);
				infoHolder.yanbo = (TextView) convertView.findViewById(R.id.yanbo);
				infoHolder.jishu = (TextView) convertView.findViewById(R.id.jishu);
				infoHolder.renqi = (TextView) convertView.findViewById(R.id.renqi);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (ChannelItemViewHolder) convertView.getTag();
			}

			// Entries are read without a null check, so every element of mDatas must be non-null.
			infoHolder.book = mDatas.get(position);

			// With an empty photo the image view is left as it was.
			if (!Utils.isStringEmpty(infoHolder.book.photo)) {
				TingshuApplication.mImageLoader.loadImage(Constants.DEFAULT_FILEUPLOAD_URL + infoHolder.book.photo, infoHolder.img, true);
			}
			infoHolder.name.setText(infoHolder.book.shuming);
			infoHolder.yanbo.setText(infoHolder.book.zuozhe);
			// The numbers pass through String.valueOf before formatting, so the format strings
			// receive text; a jishu of 12 is passed as "12".
			infoHolder.jishu.setText(mContext.getString(R.string.jishu_name_txt, String.valueOf(infoHolder.book.jishu)));
			infoHolder.renqi.setText(mContext.getString(R.string.renqi_name_txt, String.valueOf(infoHolder.book.renqi)));
		}
		return convertView;
	}
}
