/*
 * Feeds a list of Sleep entries to an Android list view, showing each entry's title and making the
 * row's runBtn visible only when its title matches the title of Constants.sleep. Rows are inflated
 * once and then reused through a SleepHolder kept as the view's tag.
 */
package com.calderio.cqts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.Sleep;
import com.calderio.cqts.utils.Constants;

import java.util.List;

public class SleepAdapter extends BaseAdapter {
	/**
	 * Stored by reference from the constructor, so later changes the caller makes to this list
	 * show on the next redraw; a null list means zero rows.
	 */
	private List<Sleep> mDatas;
	private Context mContext;
	public SleepAdapter(Context mContext,List<Sleep> mDatas){
		this.mContext=mContext;
		this.mDatas=mDatas;
	}
	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the Sleep at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mDatas != null) {
			SleepHolder infoHolder=null;
			// A null convertView means there is no recycled row, so the views are looked up once
			// here and cached in the holder; later calls reuse them through getTag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_sleep, null);
				infoHolder = new SleepHolder();
				infoHolder.runBtn = (Button) convertView
						.findViewById(R.id.runBtn);
				infoHolder.titleTxt = (TextView) convertView
						.findViewById(R.id.titleTxt);

				convertView.setTag(infoHolder);
			} else {
				infoHolder = (SleepHolder) convertView.getTag();
			}
			// The holder keeps the bound Sleep, so code that has the row view can reach its entry
			// through getTag.
			infoHolder.sleep = mDatas.get(position);
			infoHolder.titleTxt.setText(infoHolder.sleep.title);
			// Recycled rows keep their last visibility, so both branches must set it; for example,
			// a row that once showed runBtn is set to GONE when it is reused for another title.
			if(Constants.sleep!=null&&Constants.sleep.title.equals(infoHolder.sleep.title)){
				infoHolder.runBtn.setVisibility(View.VISIBLE);
			}else{
				infoHolder.runBtn.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	public static class SleepHolder {
		public Button runBtn;
		public TextView titleTxt;
		public Sleep sleep;
	}
}
