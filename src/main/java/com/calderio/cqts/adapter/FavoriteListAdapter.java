/*
 * Lists favourite books and, unless the type is 2, lets each row remove its book from the
 * favourites on the server. A delete click starts a RunTaskThread and stores the row's book in
 * mBooks under that thread. initData takes the book back out by the current thread, calls
 * saveCollection and posts the result to the handler: what 1 with the returned object, or what 2
 * with an error text on failure. loadData turns a result object into a toast and, only on success,
 * reloads the FavoriteView.
 */
package com.calderio.cqts.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderio.cqts.R;
import com.calderio.cqts.TingshuApplication;
import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.MeijiaHandler;
import com.calderio.cqts.utils.RunTaskThread;
import com.calderio.cqts.utils.Utils;
import com.calderio.cqts.view.FavoriteView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FavoriteListAdapter extends BaseAdapter {
	/**
	 * 1 by default; a value of 2 hides the delete panel on every inflated row.
	 */
	private int mType = 1;
	private Context mContext;
	MeijiaHandler handler;
	/** The book each delete thread sends to the server, by thread. */
	Map<Thread, Book> mBooks = new ConcurrentHashMap<Thread, Book>();
	/**
	 * Assigned directly by the caller; while it is null getCount is 0 and getView builds nothing.
	 */
	public List<Book> mDatas;

	RunTaskThread runTaskThread;
	FavoriteView mFavoriteView;

	public FavoriteListAdapter(Context context, FavoriteView favoriteView,
			int type) {
		mContext = context;
		mType = type;
		mFavoriteView = favoriteView;
		// initData obtains its messages from this handler, which is constructed with this adapter.
		handler = new MeijiaHandler(context, this);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mDatas != null) {
			InfoViewHolder infoHolder;
			final Book book = mDatas.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_download, null);
				infoHolder = new InfoViewHolder();
				infoHolder.bookImg = (ImageView) convertView
						.findViewById(R.id.book_img);
				infoHolder.deleteImg = (ImageView) convertView
						.findViewById(R.id.delete_img);
				infoHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				infoHolder.yanbo = (TextView) convertView
						.findViewById(R.id.yanbo);
				infoHolder.jishu = (TextView) convertView
						.findViewById(R.id.jishu);
				infoHolder.renqi = (TextView) convertView
						.findViewById(R.id.downloaded_count);
				convertView.setTag(infoHolder);
				// Visibility and the click listener are set only when a row is inflated, because
				// mType is fixed after construction. The listener reads the book from the panel
				// tag at click time instead of capturing it, so it stays right after the row is
				// recycled.
				if (mType == 2) {
					convertView.findViewById(R.id.deletePanel).setVisibility(View.GONE);
				} else {
					View deletePanel = convertView.findViewById(R.id.deletePanel);
					deletePanel.setVisibility(View.VISIBLE);
					deletePanel.setTag(mDatas.get(position));

					deletePanel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Only a connected network is accepted. Without one the delete gets the
							// no-network toast.
							if (!Utils.isNetworkConnected(mContext)) {
								Utils.showToast(mContext, "世界最远的距离就是没有网络!");
								return;
							}
							// The book is kept for this click's thread, whose initData sends it to
							// the server, so a second click cannot swap it.
							runTaskThread = new RunTaskThread(mContext, handler,
									FavoriteListAdapter.this);
							mBooks.put(runTaskThread, (Book) view.getTag());
							runTaskThread.start();
						}
					});
				}
			} else {
				infoHolder = (InfoViewHolder) convertView.getTag();
			}
			// 复用的行也要指向当前位置的图书
			convertView.findViewById(R.id.deletePanel).setTag(book);
			// The cover is requested only when a photo path is present, using the server base
			// joined with that path.
			if (!Utils.isStringEmpty(book.photo)) {
				TingshuApplication.mImageLoader.loadImage(
						Constants.DEFAULT_FILEUPLOAD_URL + book.photo,
						infoHolder.bookImg, true);
			}
			infoHolder.name.setText(book.shuming);
			infoHolder.yanbo.setText(mContext.getResources().getString(
					R.string.yanbo_name_txt, book.zuozhe));
			// A null jishu or renqi is shown as "0".
			infoHolder.jishu.setText(mContext.getResources().getString(
					R.string.jishu_name_txt, book.jishu == null ? "0"
							: book.jishu.toString()));
			infoHolder.renqi.setText(mContext.getResources().getString(
					R.string.renqi_name_txt, book.renqi == null ? "0"
							: book.renqi.toString()));
		}

		return convertView;
	}

	/**
	 * Looks the book up by Thread.currentThread(), so it must run on the thread stored in mBooks.
	 * Removing the entry means each click's book is sent once. An empty user id is sent when
	 * Constants.user is null. Any exception, including a missing entry, makes the message what 2
	 * with the server-error text.
	 */
	public void initData() {
		Message msg = handler.obtainMessage();
		try {
			msg.what = 1;
			msg.obj = ClientTools.getInstance().saveCollection(
					Constants.user == null ? "" : Constants.user.userid,
					mBooks.remove(Thread.currentThread()).id);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "服务器异常";
		}
		// Sent on both paths, so each call posts exactly one message.
		msg.sendToTarget();
	}

	public void loadData(Object obj) {
		// Only a non-null Boolean true counts as success; null or false shows the failure toast,
		// and FavoriteView.init runs only after a success.
		if (obj != null && (Boolean) obj) {
			Utils.showToast(mContext, "删除收藏成功");
			mFavoriteView.init();

		} else {
			Utils.showToast(mContext, "删除收藏失败");
		}
	}

	/**
	 * Opens BookDetailActivity with the book as an extra and FLAG_COMMENT as the detail type.
	 */
	private void showBookDetailActivity(Book book) {
		Intent intent = new Intent();
		intent.setClass(mContext, BookDetailActivity.class);
		intent.putExtra("book", book);
		intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.FLAG_COMMENT); // 图书明细展示类型
		Utils.startActivity(mContext, intent);
	}

	public static class InfoViewHolder {
		public ImageView bookImg;
		public ImageView deleteImg;
		public TextView name;
		public TextView yanbo;
		public TextView jishu;
		public TextView renqi;
	}
}
