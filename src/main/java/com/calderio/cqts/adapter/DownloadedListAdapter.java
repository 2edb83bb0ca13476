/*
 * Binds downloaded Book records to rows of list_item_download showing a cover, shuming, zuozhe,
 * jishu and downloadedCount. Rows are recycled through an InfoViewHolder in the view's tag. The
 * delete icon calls DownLoadFile.deleteBookDownloaded, removes the Book from mDatas and redraws
 * the list. destory lets the owner clear the adapter's AsyncImageTask.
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
import com.calderio.cqts.download.DownLoadFile;
import com.calderio.cqts.utils.AsyncImageTask;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

import java.util.List;

public class DownloadedListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Book> mDatas;
	/**
	 * Created with the adapter and cleared through destory.
	 */
	public AsyncImageTask asyncImageTask = new AsyncImageTask();

	public DownloadedListAdapter(Context ct, List<Book> data) {
		this.mContext = ct;
		this.mDatas = data;
	}

	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	/**
	 * Returns the position index, not the Book.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(final int position) {
		return position;
	}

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
				// Set once per inflation; recycled rows keep the icon visible.
				infoHolder.deleteBtn.setVisibility(View.VISIBLE);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (InfoViewHolder) convertView.getTag();
			}

			final Book book = mDatas.get(position);
			// Both a null Book and an empty photo fall back to the default image, and clearing the
			// tag keeps an earlier load from landing on the reused row.
			if ((book != null) && !Utils.isStringEmpty(book.photo)) {
				TingshuApplication.mImageLoader.loadImage(Constants.DEFAULT_FILEUPLOAD_URL + book.photo, infoHolder.bookImg, true);
			} else {
				infoHolder.bookImg.setTag(null);
				infoHolder.bookImg.setImageResource(R.drawable.default_img);
			}
			infoHolder.name.setText(book.shuming);
			infoHolder.yanbo.setText(mContext.getResources().getString(R.string.yanbo_name_txt, book.zuozhe));
			infoHolder.jishu.setText(mContext.getResources().getString(R.string.jishu_name_txt, book.jishu));
			infoHolder.count.setText(mContext.getResources().getString(R.string.download_name_txt, book.downloadedCount));
			infoHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DownLoadFile.deleteBookDownloaded(mContext, book);
					// Removal shifts later entries down one index; the rebind after
					// notifyDataSetChanged gives each row's listener its updated position.
					mDatas.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	/**
	 * Clears the AsyncImageTask's image work; if the field is null the call does nothing.
	 */
	public void destory() {
		if (null != asyncImageTask) {
			asyncImageTask.clearImageTask();
		}
	}
}
