/*
 * Keeps three JSON lists in shared preferences through Utils and Gson: queued items under
 * DOWNING_INFO, finished items under DOWNED_ITEM_INFO and finished books under DOWNED_INFO. Each
 * method reads a whole list, changes it in memory and writes the whole list back. Finished items
 * point to their book through parentId. Adding a finished item also adds its book, and deleting a
 * book also deletes its items' records and their files on disk. The number of downloaded items per
 * book is counted when the books are read, not stored.
 */
package com.calderio.cqts.download;

import android.content.Context;

import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DownLoadFile {
	
	/**
	 * Removes the first queued item with this id and saves at once; the break is needed because
	 * the list was changed inside a for-each loop, which would fail on the next step.
	 */
	public static void deleteDownloadingFile(Context context, String id) {
		String data = (String) Utils.getSharedPreferencesData(context, Constants.DOWNING_INFO, String.class);
		List<BookItem> mBookDownList = null;
		if (data != null && !"".equals(data)) {
			Gson gson = new Gson();
			mBookDownList = gson.fromJson(data, new TypeToken<List<BookItem>>() {
			}.getType());
			if (mBookDownList != null && mBookDownList.size() > 0) {
				for (BookItem item : mBookDownList) {
					if (item != null && item.id.equals(id)) {
						mBookDownList.remove(item);
						Utils.saveSharedPreferences(context, Constants.DOWNING_INFO, new Gson().toJson(mBookDownList));
						break;
					}
				}
			}
		}
	}

	/**
	 * Writes an empty list back only when a non-empty list was stored; otherwise nothing is
	 * written.
	 */
	public static void deleteAllDownloadingFile(Context context) {
		String data = (String) Utils.getSharedPreferencesData(context, Constants.DOWNING_INFO, String.class);
		List<BookItem> mBookDownList = null;
		if (data != null && !"".equals(data)) {
			Gson gson = new Gson();
			mBookDownList = gson.fromJson(data, new TypeToken<List<BookItem>>() {
			}.getType());
			if (mBookDownList != null && mBookDownList.size() > 0) {
				mBookDownList.clear();
				Utils.saveSharedPreferences(context, Constants.DOWNING_INFO, new Gson().toJson(mBookDownList));
			}
		}
	}

	/**
	 * Queues a copy of item with zero progress, unless an entry with the same url and the same id
	 * is already queued.
	 */
	public static void startDownload(Context mContext, BookItem item, String parentId) {
		String data = (String) Utils.getSharedPreferencesData(mContext, Constants.DOWNING_INFO, String.class);
		List<BookItem> mBookDownList = null;
		if (data != null && !"".equals(data)) {
			Gson gson = new Gson();
			mBookDownList = gson.fromJson(data, new TypeToken<List<BookItem>>() {
			}.getType());
			if (mBookDownList != null && mBookDownList.size() > 0) {
				for (int i = 0; i < mBookDownList.size(); i++) {
					if (mBookDownList.get(i) != null && mBookDownList.get(i).url.equals(item.url) && mBookDownList.get(i).id.equals(item.id)) {
						return;
					}
				}
			}
		} else {
			// Reached only when nothing is stored; stored data that parses to an empty list is
			// reused as it is.
			mBookDownList = new ArrayList<BookItem>();
		}
		// The copy takes the path and progress fields set below, so the caller's item keeps its
		// own values.
		BookItem itemDown = item.clone();//新生成相同对象
		String urlString = item.url;
		String fileName = urlString.substring(urlString.lastIndexOf('/') + 1);// 获取文件名称
		try {
			// The file name is decoded and then re-encoded, as in DownLoadManager.downloadStart,
			// so the stored path matches the manager's file path; for example, "a%20b.pdf" becomes
			// "a b.pdf", then "a+b.pdf", then "a%20b.pdf".
			fileName = URLEncoder.encode(android.net.Uri.decode(fileName), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		itemDown.filePath = DownLoadManager.PATH_DIR + fileName;
		itemDown.parentId = parentId;
		itemDown.currentProgress = 0;
		itemDown.currentPercent = "0%";
		mBookDownList.add(itemDown);
		String str = new Gson().toJson(mBookDownList);
		Utils.saveSharedPreferences(mContext, Constants.DOWNING_INFO, str);
	}

	/**
	 * Copies only the percent and progress onto each queued entry with the same id, saving after
	 * every match; an id that isn't queued changes nothing.
	 */
	public static void updateDownloading(Context mContext, BookItem itemDown) {
		String data = (String) Utils.getSharedPreferencesData(mContext, Constants.DOWNING_INFO, String.class);
		List<BookItem> mBookDownList = null;
		if (data != null && !"".equals(data)) {
			Gson gson = new Gson();
			mBookDownList = gson.fromJson(data, new TypeToken<List<BookItem>>() {
			}.getType());
			if (mBookDownList != null && mBookDownList.size() > 0) {
				for (int i = 0; i < mBookDownList.size(); i++) {
					BookItem item = mBookDownList.get(i);
					if (item != null && item.id.equals(itemDown.id)) {
						//直接修改
						item.currentPercent = itemDown.currentPercent;
						item.currentProgress = itemDown.currentProgress;
						String str = new Gson().toJson(mBookDownList);
						Utils.saveSharedPreferences(mContext, Constants.DOWNING_INFO, str);
					}
				}
			}
		}
	}

	public static List<BookItem> getBookItemDowningList(Context mContext) {
		String data = (String) Utils.getSharedPreferencesData(mContext, Constants.DOWNING_INFO, String.class);
		Gson gson = new Gson();
		// Gson returns null when nothing is stored, so callers get null, not an empty list.
		return gson.fromJson(data, new TypeToken<List<BookItem>>() {
		}.getType());
	}

	/**
	 * Adds the item to the finished list only if no entry has the same id, then records its book
	 * in every case that passes the guard.
	 */
	public static void addBookItemDownLoaded(Context context, BookItem itemDowned, Book book) {
		if (itemDowned == null || book == null  || itemDowned.parentId == null || itemDowned.id == null) {
			return;
		}
		String data = (String) Utils.getSharedPreferencesData(context, Constants.DOWNED_ITEM_INFO, String.class);
		List<BookItem> mBookDownList = null;
		if (data != null && !"".equals(data)) {
			Gson gson = new Gson();
			mBookDownList = gson.fromJson(data, new TypeToken<List<BookItem>>() {
			}.getType());
			if (mBookDownList != null && mBookDownList.size() > 0) {
				// The item is appended only on reaching the last index without a match; for ids
				// [a, b] and new item c, i=0 doesn't match, i=1 is the last index, so c is
				// appended, while for new item a the loop breaks at i=0.
				for (int i = 0; i < mBookDownList.size(); i++) {
					if (mBookDownList.get(i) != null) {
						if (itemDowned.id.equals(mBookDownList.get(i).id)) {
							break;
						} else {
							if (i == mBookDownList.size() - 1) {// 已经进行了最后一轮循环
								mBookDownList.add(itemDowned);
								break;
							}
						}
					}
				}
			} else {
				// Stored data parsed to an empty list, so a new list holds just this item.
				mBookDownList = new ArrayList<BookItem>();
				mBookDownList.add(itemDowned);
			}
		} else {
			mBookDownList = new ArrayList<BookItem>();
			mBookDownList.add(itemDowned);
		}
		Utils.saveSharedPreferences(context, Constants.DOWNED_ITEM_INFO, new Gson().toJson(mBookDownList));
		//添加到已经下载的图书列表
		addBookDownLoaded(context, book);
	}

	/**
	 * Same append-if-absent logic as for items, keyed by book id.
	 */
	private static void addBookDownLoaded(Context context, Book book) {
		if (book == null || book.id == null) {
			return;
		}
		List<Book> mBookDownList = null;
		String bookData = (String) Utils.getSharedPreferencesData(context, Constants.DOWNED_INFO, String.class);
		if (bookData != null && !"".equals(bookData)) {
			Gson gson = new Gson();
			mBookDownList = gson.fromJson(bookData, new TypeToken<List<Book>>() {
			}.getType());
			if (mBookDownList != null && mBookDownList.size() > 0) {
				for (int i=0; i < mBookDownList.size(); i++) {
					if (mBookDownList.get(i) != null) {
						if (book.id.equals(mBookDownList.get(i).id)) {
							break;
						} else {
							if (i == mBookDownList.size() - 1) {// 已经进行了最后一轮循环
								mBookDownList.add(book);
								break;
							}
						}
					}
				}
			} else {
				mBookDownList = new ArrayList<Book>();
				mBookDownList.add(book);
			}
		} else {
			mBookDownList = new ArrayList<Book>();
			mBookDownList.add(book);
		}
		Utils.saveSharedPreferences(context, Constants.DOWNED_INFO, new Gson().toJson(mBookDownList));
	}
	
	/**
	 * Removes the book from the finished books, then deletes its items even when the book wasn't
	 * found or nothing was stored.
	 */
	public static void deleteBookDownloaded(Context context, Book book) {
		if (book == null || book.id == null) {
			return;
		}
		String bookData = (String) Utils.getSharedPreferencesData(context, Constants.DOWNED_INFO, String.class);
		List<Book> bookList = null;
		if (bookData != null && !"".equals(bookData)) {
			bookList = new Gson().fromJson(bookData, new TypeToken<List<Book>>() {
			}.getType());
			if (bookList != null) {
				for (int i = 0; i < bookList.size(); i++) {
					if (bookList.get(i) != null && book.id.equals(bookList.get(i).id)) {
						bookList.remove(i);
						Utils.saveSharedPreferences(context, Constants.DOWNED_INFO, new Gson().toJson(bookList));
						break;
					}
				}
			}
		}
		//删除文件管理器中的相关图书item信息
		deleteBookItemDownloaded(context, book.id);
	}

	/**
	 * Matching items are collected first and removed in a second loop, so removing them doesn't
	 * shift indexes during the scan. Each file is deleted when its path is set, and the result of
	 * delete is ignored.
	 */
	private static void deleteBookItemDownloaded(Context context, String id) {
		if (id == null) {
			return;
		}
		String data = (String) Utils.getSharedPreferencesData(context, Constants.DOWNED_ITEM_INFO, String.class);
		if (data != null && !"".equals(data)) {
			List<BookItem> mBookDownList = new Gson().fromJson(data, new TypeToken<List<BookItem>>() {
			}.getType());
			List<BookItem> temp = new ArrayList<BookItem>();
			if (mBookDownList != null && mBookDownList.size() > 0) {
				for (int i = 0; i < mBookDownList.size(); i++) {
					BookItem bookItem = mBookDownList.get(i);
					if (bookItem != null && id.equals(bookItem.parentId)) {
						temp.add(bookItem);
					}
				}
				for(int i = 0; i< temp.size(); i++) {
					if (temp.get(i) != null) {
						//删除文件
						if (temp.get(i).filePath != null) {
							File file = new File(temp.get(i).filePath); 
							file.delete();
						}
						//删除记录
						mBookDownList.remove(temp.get(i));
					}
				}
			}
			// The list is saved even when no item matched.
			Utils.saveSharedPreferences(context, Constants.DOWNED_ITEM_INFO, new Gson().toJson(mBookDownList));
		}
	}
   
    /**
     * Removes one finished item that matches both the book id and the item id, and deletes its
     * file. Both ids must be non-null.
     */
    public static void deleteBookItemById(Context context, String bookId, String bookItemId) {
    	String data = (String) Utils.getSharedPreferencesData(context, Constants.DOWNED_ITEM_INFO, String.class);
		if (data != null && !"".equals(data)) {
			List<BookItem> mBookDownList = new Gson().fromJson(data, new TypeToken<List<BookItem>>() {
			}.getType());
			if (mBookDownList != null && mBookDownList.size() > 0) {
				for (int i = 0; i < mBookDownList.size(); i++) {
					BookItem bookItem = mBookDownList.get(i);
					if (bookItem != null && bookId.equals(bookItem.parentId) && bookItemId.equals(bookItem.id)) {
						File file = new File(mBookDownList.get(i).filePath);   
						file.delete();
						mBookDownList.remove(i);
						Utils.saveSharedPreferences(context, Constants.DOWNED_ITEM_INFO, new Gson().toJson(mBookDownList));
						break;
					}
				}
			}
		}
    }

	/**
	 * Returns the stored books, with downloadedCount raised once for each finished item whose
	 * parentId equals the book id, added to whatever count the JSON held. For example, items with
	 * parentIds "7", "7" and "9" add 2 to book "7". Returns null when no books are stored.
	 */
	public static List<Book> getBookListDownloaded(Context context) {
		List<Book> bookList = null;
		String data = (String) Utils.getSharedPreferencesData(context, Constants.DOWNED_INFO, String.class);
		if (data != null && !"".equals(data)) {
			bookList = new Gson().fromJson(data, new TypeToken<List<Book>>() {}.getType());
		}
		String bookItemData = (String) Utils.getSharedPreferencesData(context, Constants.DOWNED_ITEM_INFO, String.class);
		if (bookItemData != null && !"".equals(bookItemData)) {
			List<BookItem> bookItemList = new Gson().fromJson(bookItemData, new TypeToken<List<BookItem>>() {}.getType());
			if (bookItemList != null && bookList != null) {
				for (int i = 0; i < bookList.size(); i++) {
					for(int j = 0; j < bookItemList.size(); j++) {
						if (bookList.get(i) != null && bookList.get(i).id != null && bookList.get(i).id.equals(bookItemList.get(j).parentId)) {
							bookList.get(i).downloadedCount++;
						}
					}
				}
			}
		}
		return bookList;
	}
	
	/**
	 * A null bookId gives null; otherwise the result is a list, empty when nothing is stored.
	 */
	public static List<BookItem> getBookItemListDownloaded(Context context, String bookId) {
		List<BookItem> resultList = null;
		if (bookId == null) {
			return resultList;
		}
		String data = (String) Utils.getSharedPreferencesData(context, Constants.DOWNED_ITEM_INFO, String.class);
		resultList = new ArrayList<BookItem>();
		if (data != null && !"".equals(data)) {
			List<BookItem> bookItemList = new Gson().fromJson(data, new TypeToken<List<BookItem>>() {}.getType());
			for (BookItem bookItem : bookItemList) {
				if (bookItem != null && bookId.equals(bookItem.parentId)) {
					resultList.add(bookItem);
				}
			}
		}
		return resultList;
	}
	
}
