/*
 * Binds a list of Book records to rows of the list_item_download layout, each with a cover image,
 * text fields and a visible delete icon. getView reuses a recycled row through an InfoViewHolder
 * kept in the view's tag, then fills it from the Book at that position. Tapping delete passes the
 * Book to PlayerManager.deleteBook, removes it from the shared mDatas list and redraws the list.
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
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

import java.util.List;

public class BookRecentListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Public so callers can read or replace the list; it is the list passed to the constructor,
	 * and delete clicks remove entries from it directly.
	 */
	public List<Book> mDatas;

	public BookRecentListAdapter(Context ct, List<Book> data) {
		this.mContext = ct;
		this.mDatas = data;
	}

	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	/**
	 * Returns the position index, not the Book, so callers that need the Book read it from mDatas.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated, not on
	 * every rebind.
	 */
	static class InfoViewHolder {
		public ImageView bookImg;
		public ImageView deleteBtn;
		public TextView name;
		public TextView yanbo;
		public TextView jishu;
		public TextView count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mDatas != null) {
			InfoViewHolder infoHolder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_download, null);
				infoHolder = new InfoViewHolder();
				infoHolder.bookImg = (ImageView) convertView.findViewById(R.id.book_img);
				infoHolder.deleteBtn = (ImageView) convertView.findViewById(R.id.delete_img);
				infoHolder.name = (TextView) convertView.findViewById(R.id.name);
				infoHolder.yanbo = (TextView) convertView.findViewById(R.id.yanbo);
				infoHolder.jishu = (TextView) convertView.findViewById(R.id.jishu);
				infoHolder.count = (TextView) convertView.findViewById(R.id.downloaded_count);
				// Set once per inflation; a recycled row keeps the icon visible because nothing
				// hides it again.
				infoHolder.deleteBtn.setVisibility(View.VISIBLE);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (InfoViewHolder) convertView.getTag();
			}

			final Book bookRecent = mDatas.get(position);

			if (bookRecent != null) {
				// The cover loads only for a non-empty photo path, which is appended to
				// DEFAULT_FILEUPLOAD_URL.
				if (!Utils.isStringEmpty(bookRecent.photo)) {
					TingshuApplication.mImageLoader.loadImage(Constants.DEFAULT_FILEUPLOAD_URL + bookRecent.photo, infoHolder.bookImg, true);
				}
				infoHolder.name.setText(bookRecent.shuming);
				infoHolder.yanbo.setText(bookRecent.bookDetailName);
				infoHolder.jishu.setText(mContext.getResources().getString(R.string.yanbo_name_txt, bookRecent.zuozhe));
				infoHolder.count.setText(mContext.getResources().getString(R.string.jishu_name_txt, bookRecent.jishu));
				infoHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PlayerManager.deleteBook(mContext, bookRecent);
						// Removal shifts every later entry down one index; notifyDataSetChanged
						// makes the list rebind, so each row's listener captures its new position.
						mDatas.remove(position);
						notifyDataSetChanged();
					}
				});
			}
		}
		return convertView;
	}
}
