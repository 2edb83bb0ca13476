/*
 * Binds books to text-only rows showing the title and the zuozhe, jishu and renqi lines. Rows are
 * inflated once and their views cached in a holder in the tag. The holder also keeps the book
 * currently shown in that row.
 */
package com.calderio.cqts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.Book;

import java.util.List;

public class SimpleListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Assigned directly by the caller; with null getCount is 0 and getView returns convertView as
	 * given.
	 */
	public List<Book> mDatas;

	public SimpleListAdapter(Context context) {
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
				infoHolder = new InfoViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item2, null);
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
			// The holder's book is replaced on every bind, so it always matches the row's current
			// position.
			infoHolder.book = mDatas.get(position);
			infoHolder.name.setText(infoHolder.book.shuming);
			infoHolder.yanbo.setText(mContext.getResources().getString(
					R.string.yanbo_name_txt, infoHolder.book.zuozhe));
			// jishu and renqi go to the format strings as they are, with no null default.
			infoHolder.jishu.setText(mContext.getResources().getString(
					R.string.jishu_name_txt, infoHolder.book.jishu));
			infoHolder.renqi.setText(mContext.getResources().getString(
					R.string.renqi_name_txt, infoHolder.book.renqi));
		}

		return convertView;
	}

	static class InfoViewHolder {
		public TextView name;
		public TextView yanbo;
		public TextView jishu;
		public TextView renqi;
		public Book book;
	}
}
