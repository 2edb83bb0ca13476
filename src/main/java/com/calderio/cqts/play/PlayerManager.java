/*
 * Keeps a play history as a JSON list of Book under Constants.PLAY_INFO in shared preferences,
 * with the most recent book at index 0. Each method reads the whole string, decodes it with Gson,
 * edits the list and writes the whole list back. addBook moves or inserts a book at the front, and
 * updateBookProgress writes progress into that front entry. getRecentBook and startRecentPlay use
 * the front entry to open the detail screen, fetching book 1 when no history exists.
 */
package com.calderio.cqts.play;

import android.content.Context;
import android.content.Intent;

import com.calderio.cqts.activity.BookDetailActivity;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** 
 * 播放管理
 */
public class PlayerManager {

	/**
	 * 添加到播放记录
	 */
	public static void addBook(Context context, Book book) {
		// Books without an id or url are not recorded.
		if (book != null && book.id != null && book.url != null) {
			String recentBook = (String) Utils.getSharedPreferencesData(context, Constants.PLAY_INFO, String.class);
			List<Book> bookList = null;
			if (recentBook != null && !"".equals(recentBook)) {
				//已存在列表
				bookList = new Gson().fromJson(recentBook, new TypeToken<List<Book>>(){}.getType());
				if (bookList != null && bookList.size() > 0) {
					for (int i = 0; i < bookList.size(); i++) {
						if (bookList.get(i) != null) {
							// Moves a match to the front, so [A,B,C] adding B gives [B,A,C]. With
							// no match, the new book goes in front once the last index is reached,
							// so adding D gives [D,A,B,C]. Breaking right after the edit keeps the
							// loop from running over the changed list.
							if (book.id.equals(bookList.get(i).id)) {// 当前已存在
								// remove掉原有的数据，重新添加。
								bookList.remove(i);
								bookList.add(0, book);
								break;
							} else {
								if (i == bookList.size() - 1) {// 遍历到最后依然不存在，则直接添加。
									bookList.add(0, book);
									break;
								}
							}
						}
					}
				} else {
					bookList = new ArrayList<Book>();
					bookList.add(book);
				}
			} else {
				//未第一次播放
				bookList = new ArrayList<Book>();
				bookList.add(book);
			}
			Utils.saveSharedPreferences(context, Constants.PLAY_INFO, new Gson().toJson(bookList));
		}
	}
	
	/**
	 * 删除播放记录
	 */
	public static void deleteBook(Context context, Book book) {
		if (book != null && book.id != null) {
			String recentBook = (String) Utils.getSharedPreferencesData(context, Constants.PLAY_INFO, String.class);
			if (recentBook != null && !"".equals(recentBook)) {
				//已存在播放记录
				List<Book> bookList = null;
				bookList = new Gson().fromJson(recentBook, new TypeToken<List<Book>>(){}.getType());
				if (bookList != null) {
					for (int i = 0; i < bookList.size(); i++) {
						// Removes only the first entry with that id, and saves only when one was
						// found.
						if (bookList.get(i) != null && book.id.equals(bookList.get(i).id)) {// 当前已存在
							bookList.remove(i);
							Utils.saveSharedPreferences(context, Constants.PLAY_INFO, new Gson().toJson(bookList));
							break;
						}
					}
				}
			}
		}	
	}
	
	/**
	 * 更新播放进度
	 */
	public static void updateBookProgress(Context context, int progess) {
		String recentBook = (String) Utils.getSharedPreferencesData(context, Constants.PLAY_INFO, String.class);
		List<Book> bookList = null;
		if (recentBook != null && !"".equals(recentBook)) {
			bookList =  new Gson().fromJson(recentBook, new TypeToken<List<Book>>(){}.getType());
			if (bookList != null && bookList.size() > 0) {
				// Index 0 holds the playing book only when addBook was called for it. The progress
				// value passed from pause is in milliseconds.
				Book tempBok = bookList.get(0);//0位置的就是当前播放的
				tempBok.progress = progess;
				Utils.saveSharedPreferences(context, Constants.PLAY_INFO, new Gson().toJson(bookList));
			}
		}
	}
	
	/**
	 * 获取播放记录列表
	 */
	public static List<Book> getBookList(Context context) {
		String recentBook = (String) Utils.getSharedPreferencesData(context, Constants.PLAY_INFO, String.class);
		List<Book> bookList = null;
		if (recentBook != null && !"".equals(recentBook)) {
			bookList = new Gson().fromJson(recentBook, new TypeToken<List<Book>>(){}.getType());
		}
		// Returns null, not an empty list, when nothing is stored.
		return bookList;
	}
	
	/**
	 * 获取最近播放的记录详情
	 */
	public static Book getRecentBook(Context context) {
		Book book = null;
		String recentBook = (String) Utils.getSharedPreferencesData(context, Constants.PLAY_INFO, String.class);
		List<Book> bookList = null;
		
		if (recentBook != null && !"".equals(recentBook)) {
			bookList =  new Gson().fromJson(recentBook, new TypeToken<List<Book>>(){}.getType());
		} 
		
		if (bookList != null && bookList.size() > 0) {
			book = bookList.get(0);
		} else {
			// Any failure while fetching the fallback book is printed, and the method then returns
			// null.
			try {
				//无播放记录，默认播放第一章
				book = ClientTools.getInstance().getBookDetail("1", Constants.user == null ? "" : Constants.user.userid);// 获取第一章内容
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return book;
	}
	
	/**
	 * 播放最近的播放记录
	 */
	public static void startRecentPlay(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BookDetailActivity.class);
		
		Book book = PlayerManager.getRecentBook(context);
		if (book == null) {
			Utils.showToast(context, "\u6700\u8fd1\u65e0\u64ad\u653e\u7ae0\u8282");
		} else {
			// Calls getRecentBook again rather than reusing book, so preferences are read twice;
			// without history, the fallback fetch also runs twice.
			intent.putExtra("book", PlayerManager.getRecentBook(context));
			intent.putExtra(BookDetailActivity.FLAG_DETAIL, BookDetailActivity.PLAY_INDEX);
			Utils.startActivity(context, intent);
		}
	}
}
