/*
 * Shows SystemNotice entries in a list view, with each row filling a title text and a create_date
 * text from the notice at that position. The public mDatas list is assigned after construction,
 * and until then the adapter reports zero rows.
 */
package com.calderio.cqts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.SystemNotice;

import java.util.List;

public class SystemNoticeListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Public and not set by the constructor; callers assign it directly.
	 */
	public List<SystemNotice> mDatas;
	public SystemNoticeListAdapter(Context context){
		mContext=context;
	}
	@Override
	public int getCount() {
		return mDatas!=null?mDatas.size():0;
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
			InfoViewHolder infoHolder=null;
			// Inflates the row and caches both TextViews only for new rows; recycled rows reuse
			// the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_system_notice, null);
				infoHolder = new InfoViewHolder();
				infoHolder.title = (TextView) convertView
						.findViewById(R.id.titleTxt);
				infoHolder.create_date = (TextView) convertView
						.findViewById(R.id.create_date_view);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (InfoViewHolder) convertView.getTag();
			}
			// Both texts are set on every bind, so a recycled row never keeps text from its
			// previous notice.
			SystemNotice systemNotice = mDatas.get(position);
			infoHolder.title.setText(systemNotice.title);
			infoHolder.create_date.setText(systemNotice.create_date);
		}

		return convertView;
	}
	static class InfoViewHolder {
		public TextView title;
		public TextView create_date;
	}

}
