/*
 * Shows recharge records with two row layouts: a title row with a month name and an info row with
 * a date and an amount. getItemViewType picks the layout for each position and getViewTypeCount
 * declares two. The list therefore recycles each layout only into rows of the same type, so the
 * holder cast in getView matches. Amounts print with a 元 suffix, and a null amount prints as 0.0元.
 */
package com.calderio.cqts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.RechargeRecord;
import com.calderio.cqts.utils.Utils;

import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<RechargeRecord> mData;
	private static final int TITLE_TYPE = 0;// 标题布局
	private static final int INFO_TYPE = 1;// 数据布局

	public RechargeRecordAdapter(Context context, List<RechargeRecord> data) {
		mContext = context;
		mData = data;
	}

	/**
	 * Swaps the list without notifying; visible rows change only after notifyDataSetChanged.
	 */
	public void setData(List<RechargeRecord> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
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
	public int getItemViewType(int position) {
		// TITLE_TYPE only when the record object equals the string "1"; otherwise, and with no
		// list, INFO_TYPE.
		return mData != null ? (mData.get(position).equals("1") ? TITLE_TYPE
				: INFO_TYPE) : INFO_TYPE;

	}

	@Override
	public int getViewTypeCount() {
		// Matches the two type values above; the list keeps one recycle pool per type.
		return 2;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleViewHolder titleHolder = null;
		InfoViewHolder infoHolder = null;
		// Computed once so the inflate, tag and bind steps all use the same layout.
		int type = getItemViewType(position);
		if (convertView == null) {

			switch (type) {
			case TITLE_TYPE:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.recharge_record_item1, null);
				titleHolder = new TitleViewHolder();
				titleHolder.titleTypeView = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(titleHolder);
				break;

			case INFO_TYPE:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.recharge_record_item2, null);
				infoHolder = new InfoViewHolder();
				infoHolder.dateView = (TextView) convertView
						.findViewById(R.id.date_txt);
				infoHolder.moneyView = (TextView) convertView
						.findViewById(R.id.money);
				convertView.setTag(infoHolder);
				break;
			}

		} else {
			switch (type) {
			case TITLE_TYPE:
				titleHolder = (TitleViewHolder) convertView.getTag();
				break;

			case INFO_TYPE:
				infoHolder = (InfoViewHolder) convertView.getTag();
				break;
			}
		}
		// Only the holder for this row's type is set above, so each case reads only its own
		// holder.
		if (mData != null) {
			switch (type) {
			case TITLE_TYPE:
				// month is parsed as an int before Utils.getMonthStr turns it into text; a
				// non-numeric month throws NumberFormatException.
				titleHolder.titleTypeView.setText(Utils
						.getMonthStr(Integer.parseInt(mData.get(position).month)));
				break;

			case INFO_TYPE:
				infoHolder.dateView.setText(mData.get(position).shijian);
				infoHolder.moneyView.setText(mData.get(position).jine == null ? "0.0元" :mData.get(position).jine.toString()+"元");
				break;
			}
		}

		return convertView;
	}

	static class TitleViewHolder {
		TextView titleTypeView;
	}

	static class InfoViewHolder {
		public TextView dateView;
		public TextView moneyView;
	}
}
