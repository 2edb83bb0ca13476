/*
 * Binds a list of books to rows showing the title, a zuozhe line, a jishu line, a third line with
 * either renqi or riqi, and a cover image. Rows are inflated once and their views cached in a
 * holder in the tag, and isRiqi chooses what the third line shows.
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

public class MoreBookListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Assigned directly by the caller; with null the list shows no rows.
	 */
	public List<Book> mDatas;

	public MoreBookListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mDatas != null) {
			InfoViewHolder infoHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_more, null);
				infoHolder = new InfoViewHolder();
				infoHolder.img = (ImageView) convertView.findViewById(R.id.img);
				infoHolder.name = (TextView) convertView.findViewById(R.id.name);
				infoHolder.yanbo = (TextView) convertView
						.findViewById(R.id.yanbo);
				infoHolder.jishu = (TextView) convertView
						.findViewById(R.id.jishu);
				infoHolder.renqi = (TextView) convertView
						.findViewById(R.id.renqi);
				convertView.setTag(infoHolder);

			} else {
				infoHolder = (InfoViewHolder) convertView.getTag();
			}

			// A null jishu, renqi or riqi is passed to its format string as 0.
			Book book = mDatas.get(position);
			infoHolder.name.setText(book.shuming);
			infoHolder.yanbo.setText(mContext.getResources().getString(
					R.string.yanbo_name_txt, book.zuozhe));
			infoHolder.jishu.setText(mContext.getResources().getString(
					R.string.jishu_name_txt,
					book.jishu == null ? 0 : book.jishu));

			infoHolder.renqi.setText(getRenqi(book));

			// The cover is requested only for a non-empty photo path, joined to the server base
			// URL.
			if (!Utils.isStringEmpty(book.photo)) {
				TingshuApplication.mImageLoader.loadImage(
						Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
						infoHolder.img, true);
			}

		}

		return convertView;
	}

	/**
	 * When true the third line formats riqi with riqi_name_txt, otherwise renqi with
	 * renqi_name_txt. It is read on every bind, so rows follow a change once the adapter rebinds
	 * them.
	 */
	public boolean isRiqi = false;

	private String getRenqi(Book book) {
		if (isRiqi) {
			return mContext.getResources().getString(
					R.string.riqi_name_txt, book.riqi == null ? 0 : book.riqi);
		} else {
			return mContext.getResources().getString(
					R.string.renqi_name_txt,
					book.renqi == null ? 0 : book.renqi);
		}
	}

	/**
	 * Row views cached in the tag; renqi holds whichever text getRenqi returns.
	 */
	static class InfoViewHolder {
		public ImageView img;
		public TextView name;
		public TextView yanbo;
		public TextView jishu;
		public TextView renqi;// 日期

	}
}
