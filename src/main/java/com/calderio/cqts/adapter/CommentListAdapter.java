/*
 * Binds Comment entries to rows with an avatar, xingming, content and riqi. A photo starting with
 * SERVER_SCHEMA_HTTP is fetched by a LoadLogoImageTask, which stores it under SAVE_PATH through
 * Utils.saveLogoImg and sets the returned path as the image URI. Other photos go through the
 * shared image loader with DEFAULT_FILEUPLOAD_URL prefixed, and a missing photo shows the
 * editing_avatar drawable. The constructor takes no list, so mDatas must be assigned before the
 * list shows anything.
 */
package com.calderio.cqts.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.beans.Comment;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;

import java.io.File;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Null until a caller assigns it; while it is null, getCount reports 0 and getView binds
	 * nothing.
	 */
	public List<Comment> mDatas;

	public CommentListAdapter(Context ct) {
		this.mContext = ct;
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

	static class InfoViewHolder {
		public ImageView logo;
		public TextView name;
		public TextView comment;
		public TextView time;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mDatas != null) {
			InfoViewHolder infoHolder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item3, null);
				infoHolder = new InfoViewHolder();
				infoHolder.logo = (ImageView) convertView.findViewById(R.id.avatar_img);
				infoHolder.name = (TextView) convertView.findViewById(R.id.name);
				infoHolder.comment = (TextView) convertView.findViewById(R.id.comment);
				infoHolder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (InfoViewHolder) convertView.getTag();
			}

			// Entries must be non-null, since their fields are read without checks.
			Comment comment = mDatas.get(position);

			if (!Utils.isStringEmpty(comment.photo)) {
				String tmp = comment.photo;
				if (tmp.startsWith(Constants.SERVER_SCHEMA_HTTP)) {
					LoadLogoImageTask loadLogoImageTask = new LoadLogoImageTask();
					// The task holds the row's ImageView, which is tagged with the task, as the
					// image loader tags it with its path: once the row is recycled the task's
					// image no longer lands there.
					loadLogoImageTask.iv_header = infoHolder.logo;
					infoHolder.logo.setTag(loadLogoImageTask);
					loadLogoImageTask.execute(tmp);
				} else {
					// A relative path becomes a full URL by prefixing DEFAULT_FILEUPLOAD_URL.
					tmp = Constants.DEFAULT_FILEUPLOAD_URL + tmp;
					TingshuApplication.mImageLoader.loadImage(tmp, infoHolder.logo, true);
				}
			} else {
				// Clearing the tag makes any pending LoadLogoImageTask fail its tag check, so its
				// image never lands on this reused row.
				infoHolder.logo.setTag(null);
				infoHolder.logo.setImageResource(R.drawable.editing_avatar);
			}
			infoHolder.name.setText(comment.xingming);
			infoHolder.comment.setText(comment.content);
			infoHolder.time.setText(comment.riqi);
		}
		return convertView;
	}

	/**
	 * Inner class with one instance per bind; an AsyncTask runs only once, so each bind creates a
	 * new task.
	 */
	class LoadLogoImageTask extends AsyncTask<String, Integer, String> {
		public ImageView iv_header;

		public LoadLogoImageTask() {
		}

		@Override
		public String doInBackground(String... params) {
			// On any exception ret stays null, and onPostExecute then leaves the image unchanged.
			String ret = null;
			try {
				ret = Utils.saveLogoImg(new File(Constants.SAVE_PATH), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public void onPostExecute(String nm) {
			// Runs on the UI thread; the tag comparison drops the result if the row was given
			// another task or cleared in the meantime.
			if ((iv_header != null) && (nm != null) && iv_header.getTag() == this) {
				try {
					iv_header.setImageURI(Uri.parse(nm));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
