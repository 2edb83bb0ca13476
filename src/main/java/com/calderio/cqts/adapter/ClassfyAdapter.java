/*
 * Binds Classfy entries to grid cells of gird_item_classfy with an image and the mingcheng text.
 * Cells are recycled through a ClassfyViewHolder kept in the view's tag, which also holds the
 * Classfy last bound. Images with a photo path load through the shared
 * TingshuApplication.mImageLoader.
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
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

import java.util.List;

public class ClassfyAdapter extends BaseAdapter {

	private Context mContext;
	private List<Classfy> mDatas;

	public ClassfyAdapter(Context ct, List<Classfy> datas) {
		this.mContext = ct;
		this.mDatas = datas;
	}

	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	/**
	 * Returns the position index, not the Classfy entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(final int position) {
		return position;
	}

	static class ClassfyViewHolder {
		public ImageView sortImg;
		public TextView sortText;
		/**
		 * The Classfy bound on the latest getView, replaced on each rebind.
		 */
		public Classfy classfy;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mDatas != null) {
			ClassfyViewHolder infoHolder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gird_item_classfy, null);
				infoHolder = new ClassfyViewHolder();
				infoHolder.sortImg = (ImageView) convertView.findViewById(R.id.sort_img);
				infoHolder.sortText = (TextView) convertView.findViewById(R.id.sort_text);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (ClassfyViewHolder) convertView.getTag();
			}

			// Entries must be non-null, since photo and mingcheng are read without checks.
			infoHolder.classfy = mDatas.get(position);

			// No photo shows the layout's image, and no earlier load may land on the cell.
			if (!Utils.isStringEmpty(infoHolder.classfy.photo)) {
				// The request URL is DEFAULT_FILEUPLOAD_URL followed by the photo path; for a path
				// "a.png" it is DEFAULT_FILEUPLOAD_URL + "a.png".
				TingshuApplication.mImageLoader.loadImage(Constants.DEFAULT_FILEUPLOAD_URL + infoHolder.classfy.photo, infoHolder.sortImg, true);
			} else {
				infoHolder.sortImg.setTag(null);
				infoHolder.sortImg.setImageResource(R.drawable.default_img);
			}
			infoHolder.sortText.setText(infoHolder.classfy.mingcheng);
		}
		return convertView;
	}
}
