/*
 * Shows each in-progress book download as a list row and lets the user pause, resume or delete it.
 * Each bind fetches the row's DownLoadManager from DownLoadManagerPool by book id. It hands that
 * manager the row's progress bar, the full file URL and the row position. It picks the button
 * label from the shared DownloadingView edit model and the manager's status. That label then
 * drives the click: "删除" removes the task, the list entry and the stored data, and the other
 * labels toggle the download.
 */
package com.calderio.cqts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.download.DownLoadBookListener;
import com.calderio.cqts.download.DownLoadFile;
import com.calderio.cqts.download.DownLoadManager;
import com.calderio.cqts.download.DownLoadManagerPool;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.view.DownloadingView;

import java.util.List;

public class DownloadingListAdapter extends BaseAdapter {
	private Context mContext;
	private List<BookItem> mDatas;
	private DownLoadBookListener mDownLoadBookListener;

	/**
	 * The list is held by reference, so removals made by delete clicks change the caller's list
	 * too.
	 */
	public DownloadingListAdapter(Context context, List<BookItem> data,
			DownLoadBookListener downLoadBookListener) {
		mContext = context;
		mDatas = data;
		mDownLoadBookListener = downLoadBookListener;
	}

	/**
	 * Does not call notifyDataSetChanged, so visible rows keep the old data until the adapter is
	 * notified.
	 */
	public void setData(List<BookItem> data) {
		mDatas = data;
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	/**
	 * Returns the position itself, not the BookItem; getItemId does the same.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mDatas != null) {
			InfoViewHolder infoHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_downloading, null);
				infoHolder = new InfoViewHolder();
				infoHolder.statusBtn = (Button) convertView
						.findViewById(R.id.download_status_btn);
				infoHolder.bookName = (TextView) convertView
						.findViewById(R.id.book_name);
				infoHolder.bookSize = (TextView) convertView
						.findViewById(R.id.book_size);
				infoHolder.bookPercent = (TextView) convertView
						.findViewById(R.id.book_percent);
				infoHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress_bar);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (InfoViewHolder) convertView.getTag();
			}
			final BookItem bookDown = mDatas.get(position);
			if (bookDown != null) {
				infoHolder.bookName.setText(bookDown.title);
				infoHolder.bookSize.setText(bookDown.daxiao);
				infoHolder.bookPercent.setText(bookDown.currentPercent);
				infoHolder.progressBar.setProgress(bookDown.currentProgress);
			}
			// The manager is looked up by book id on every bind, so a recycled row is bound to the
			// manager of the book now at this position.
			final DownLoadManager downLoadManager = DownLoadManagerPool
					.getDownLoadManagerByUrl(bookDown.id);
			DownloadingView downloadingView = DownloadingView.getInstance();

			if (downloadingView.mEditModel == DownloadingView.MODEL_DELETE) { // 编辑模式 显示删除
															// 左侧的浏览模式显示 继续或者暂停
				infoHolder.statusBtn.setText("删除");
				infoHolder.statusBtn
						.setBackgroundResource(R.drawable.button08_bg);

			} else {
				// Outside edit mode the label shows the next action: "继续" for a stopped download
				// and "暂停" for any other status.
				if (downLoadManager.getDownStatus() == DownLoadManager.DOWNLOAD_STOP) {
					infoHolder.statusBtn.setText("继续");
					infoHolder.statusBtn
							.setBackgroundResource(R.drawable.button06_bg);
				} else {
					infoHolder.statusBtn.setText("暂停");
					infoHolder.statusBtn
							.setBackgroundResource(R.drawable.button07_bg);
				}
			}

			// Repeated on every bind so the manager drives this row's progress bar and knows its
			// position, since recycled rows get new books. The URL is the server base joined with
			// the book's relative path.
			downLoadManager.setDownLoadParam(mContext, mDownLoadBookListener,
					infoHolder.progressBar, Constants.DEFAULT_FILEUPLOAD_URL
							+ bookDown.url, bookDown.id);
			downLoadManager.setListPosition(position);
			downLoadManager.clearDownLoadCharacterListener();
			// position and bookDown are captured at bind time; after a delete,
			// notifyDataSetChanged rebinds the rows so the listeners pick up the shifted
			// positions.
			infoHolder.statusBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 点击删除按钮
					if ("删除".equals(((Button) v).getText())) {
						DownLoadManagerPool.getInstance().pauseTask(bookDown.id); // 暂停
						DownLoadManagerPool.getInstance().removeTask(bookDown.id); // 删除
						mDatas.remove(position);
						notifyDataSetChanged();
						DownLoadFile.deleteDownloadingFile(mContext,
								bookDown.id); // 删除数据库对应的数据和对应目录下的文件
					} else {
						// The label is changed at once so the row reflects the click before any
						// rebind. A running download is stopped, and its current percent and
						// progress are stored on a clone of the item and written through
						// updateDownloading. Any other status starts the download.
						downLoadManager.setListPosition(position);
						int status = downLoadManager.getDownStatus();
						if (status == DownLoadManager.DOWNLOAD_START) {
							((Button) v).setText("继续");
							((Button) v)
									.setBackgroundResource(R.drawable.button06_bg);
							downLoadManager.downloadStop();
							BookItem tempBookDown = bookDown.clone();
							tempBookDown.currentPercent = downLoadManager
									.getCurrentPercent();
							tempBookDown.currentProgress = downLoadManager
									.getCurrentProgress();
							DownLoadFile.updateDownloading(mContext,
									tempBookDown);
						} else {
							((Button) v).setText("暂停");
							((Button) v)
									.setBackgroundResource(R.drawable.button07_bg);
							downLoadManager.downloadStart();
						}

					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches the row's views in the inflated view's tag so recycled rows skip findViewById.
	 */
	static class InfoViewHolder {
		public ProgressBar progressBar;
		public TextView bookName;
		public TextView bookPercent;
		public TextView bookSize;
		public Button statusBtn;
	}

}
