/*
 * Binds a book's BookItem entries to rows showing the title, a size or "继续" status, a
 * download/pause/delete button with a progress view, and a purchase button. Each bind fetches a
 * DownLoadManager from DownLoadManagerPool by item id and points it at this adapter's listener and
 * row position, so the manager for an item outlives row recycling. Download clicks pass
 * Utils.isCanDown, then either stop the manager and save its progress through
 * DownLoadFile.updateDownloading, or record the item with DownLoadFile.startDownload and start it.
 * Items with a filePath count as downloaded and offer deletion through a confirmation dialog.
 */
package com.calderio.cqts.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.activity.ChanqiMoneyActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.download.DownLoadCharacterListener;
import com.calderio.cqts.download.DownLoadFile;
import com.calderio.cqts.download.DownLoadManager;
import com.calderio.cqts.download.DownLoadManagerPool;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.RoundProgressView;

import java.util.List;

public class CharacterListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The book that owns every listed item; its ischangting and id feed the purchase check,
	 * download records and deletion.
	 */
	private Book mBook;
	private List<BookItem> mDatas;
	/**
	 * Handed to each DownLoadManager bound here so download callbacks reach the list's owner.
	 */
	private DownLoadCharacterListener mDownLoadCharacterListener;
	public int mCurrentPos;// 标题以红色高亮显示的集数

	public CharacterListAdapter(Context ct, Book book, List<BookItem> data, DownLoadCharacterListener downLoadCharacterListener, int currentDownLoadPos) {
		this.mContext = ct;
		this.mDatas = data;
		this.mBook = book;
		this.mDownLoadCharacterListener = downLoadCharacterListener;
		this.mCurrentPos = currentDownLoadPos;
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
		public TextView name;
		public TextView status;
		public ImageView downBtn;
		public ImageView chanqiMoneyBtn;
		public RoundProgressView downProgressView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mDatas != null) {
			// The same element is fetched again as item below; both names refer to one BookItem.
			final BookItem bookItem = mDatas.get(position);
			InfoViewHolder infoHolder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_character, null);
				infoHolder = new InfoViewHolder();
				infoHolder.name = (TextView) convertView.findViewById(R.id.name);
				infoHolder.status = (TextView) convertView.findViewById(R.id.download_status);
				infoHolder.downBtn = (ImageView) convertView.findViewById(R.id.download);
				infoHolder.downProgressView = (RoundProgressView) convertView.findViewById(R.id.download_progress);
				infoHolder.chanqiMoneyBtn = (ImageView) convertView.findViewById(R.id.chanqi_moeny);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (InfoViewHolder) convertView.getTag();
			}

			// The color is set on both branches because a recycled row may still carry red from
			// another position.
			if (mCurrentPos == position) {
				infoHolder.name.setTextColor(mContext.getResources().getColor(R.color.color_red));
			} else {
				infoHolder.name.setTextColor(mContext.getResources().getColor(R.color.color_black1));
			}

			infoHolder.name.setText(bookItem.title);

			final BookItem item = mDatas.get(position);
			// Both must be non-null for the purchase and download parts of the row to be bound.
			if ((item != null) && (mBook != null)) {
				// 显示产期币信息
				if ((mBook != null) && (mBook.ischangting != null) && (mBook.ischangting == 0)
						&& ((item.isgoumai != null) && (item.isgoumai == 0)) && ((item.isjiasuo != null) && (item.isjiasuo == 1))) {
					// Reached only when mBook.ischangting is 0, item.isgoumai is 0 and
					// item.isjiasuo is 1; a null in any of them hides the button.
					infoHolder.chanqiMoneyBtn.setVisibility(View.VISIBLE);
					infoHolder.chanqiMoneyBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The activity opens only if Utils.isLoginAndOpenNewActivity returns
							// true; FLAG_ACTIVITY_NO_HISTORY keeps it out of the back stack once
							// the user leaves it.
							if (Utils.isLoginAndOpenNewActivity(mContext)) {
								Intent intent = new Intent();
								intent.setClass(mContext, ChanqiMoneyActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								intent.putExtra("book", mBook);
								intent.putExtra("bookItem", item);
								Utils.startActivity(mContext, intent);
							}
						}
					});
				} else {
					infoHolder.chanqiMoneyBtn.setVisibility(View.GONE);
				}

				// 下载按钮操作
				// A DownLoadManager is looked up per item id and retargeted on every bind. Its
				// book listener is cleared and the row position is reset so progress callbacks
				// reach this row.
				final DownLoadManager downLoadManager = DownLoadManagerPool.getDownLoadManagerByUrl(item.id);

				downLoadManager.setCharacterParam(mContext, mDownLoadCharacterListener, Constants.DEFAULT_FILEUPLOAD_URL + item.url, item.id);
				downLoadManager.clearDownLoadBookListener();
				downLoadManager.setCharacterPosition(position);

				// Captured once per bind; the click listener tests this copy, so a later change to
				// bookItem.filePath only takes effect after a rebind.
				final String filePath = bookItem.filePath;
				// 设置状态（下载状态：1 下载中，2 暂停）
				if ((downLoadManager.getDownStatus() == DownLoadManager.DOWNLOAD_STOP) && (downLoadManager.getCurrentSize() > 0) && ((filePath == null) || ("".equals(filePath)))) {
					// Shown only when the manager is stopped, has a positive current size and the
					// item has no file path, as for a paused partial download; otherwise the
					// item's daxiao text is shown.
					infoHolder.status.setText("继续");
				} else {
					infoHolder.status.setText(bookItem.daxiao);
				}

				// 设置按钮
				if ((filePath != null) && !"".equals(filePath)) {
					// A non-empty file path means the item is downloaded: the button becomes
					// delete and the progress view is hidden.
					infoHolder.downBtn.setBackgroundResource(R.drawable.dele_ico_bg);
					infoHolder.downProgressView.setVisibility(View.GONE);
				} else if (downLoadManager.getDownStatus() == DownLoadManager.DOWNLOAD_START) {
					// DOWNLOAD_START shows the stop image; any other status shows the download
					// image.
					infoHolder.downBtn.setBackgroundResource(R.drawable.download_stop0);
				} else {
					infoHolder.downBtn.setBackgroundResource(R.drawable.download_bg);
				}

				// 设置下载按钮操作
				infoHolder.downBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the filePath and position captured when this listener was set.
						if ((filePath != null) && !"".equals(filePath)) {
							showDeleteDialog(item.id, position);
						} else {
							// Utils.isCanDown gates both pausing and starting; if it returns false
							// the click does nothing.
							if (Utils.isCanDown(mContext, mBook, item)) {
								if (downLoadManager.getDownStatus() == DownLoadManager.DOWNLOAD_START) {
									((ImageView) v).setBackgroundResource(R.drawable.download_bg);
									// The status view is found through the button's parent, so
									// download_status must be a sibling of the button in the row
									// layout.
									TextView status = ((TextView) ((View) v.getParent()).findViewById(R.id.download_status));
									status.setText("继续");
									downLoadManager.downloadStop();

									// Progress is read after downloadStop, so the saved percent
									// and progress reflect the point where the download stopped.
									BookItem tempBookDown = item.clone();
									// 储存下载进度
									tempBookDown.currentPercent = downLoadManager.getCurrentPercent();
									tempBookDown.currentProgress = downLoadManager.getCurrentProgress();
									DownLoadFile.updateDownloading(mContext, tempBookDown);
								} else {
									// The item is recorded with the book id through
									// DownLoadFile.startDownload before the manager starts.
									DownLoadFile.startDownload(mContext, mDatas.get(position), mBook.id);
									((ImageView) v).setBackgroundResource(R.drawable.download_stop0);
									downLoadManager.downloadStart();
								}
							}
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * On 确定, deletes the item's record through DownLoadFile.deleteBookItemById, clears filePath on
	 * the listed entry so the row binds as not downloaded, and rebinds; 取消 has no listener and
	 * only closes the dialog.
	 */
	private void showDeleteDialog(final String itemId, final int position) {
		new AlertDialog.Builder(mContext).setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).setMessage("是否确定删除文件").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				DownLoadFile.deleteBookItemById(mContext, mBook.id, itemId);
				// An empty string satisfies the same checks in getView as null, so the row shows
				// the download button again.
				mDatas.get(position).filePath = "";
				notifyDataSetChanged();
			}
		}).setNegativeButton("取消", null).show();
	}
}
