/*
 * Downloads one file per instance on a background thread and reports progress to the UI through a
 * Handler. Callers set the context, URL and listeners with setDownLoadParam or setCharacterParam,
 * then call downloadStart. downloadStart builds the request URL and a local path under PATH_DIR
 * and, if external storage is mounted, starts a DownloadTask. The task creates a FileDownloader
 * with 3 as its last argument, stores the file size, and sends each size update as a PROCESSING
 * message. The handler turns the update into a percent, calls whichever listeners are set, and on
 * reaching the full size reports completion and shows a toast.
 */
package com.calderio.cqts.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calderio.cqts.R;
import com.calderio.cqts.utils.Constants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownLoadManager {
	
	public static final String PATH_DIR = Constants.SAVE_PATH + "/tushus/";
	public static final int DOWNLOAD_START = 1;
	public static final int DOWNLOAD_STOP = 2;

	private static final int PROCESSING = 1;
	private static final int FAILURE = -1;

	private Context mContext;
	private DownloadTask task;
	private String mUrl;
	private ProgressBar mProgressBar;
	private DownLoadBookListener mDownLoadBookListener;
	private DownLoadCharacterListener mDownLoadCharacterListener;
	private int mListPosition;
	private int mCharacterPosition;
	/**
	 * Written on the worker thread before downloading starts and read by the handler to compute
	 * the percent.
	 */
	private int mFileSize;
	private String mCurrentPercent;
	private int mCurrentSize;
	private String mFilePath;
	private String mDownId;
	private String mId;
	// 下载状态，默认为停止
	private int mDownStatus = DOWNLOAD_STOP;

	public int getDownStatus() {
		return mDownStatus;
	}

	public void setDownLoadParam(Context context, DownLoadBookListener downLoadListener, ProgressBar pBar, String url, String id) {
		this.mContext = context;
		this.mProgressBar = pBar;
		this.mDownLoadBookListener = downLoadListener;
		this.mUrl = url;
		this.mDownId = id;
	}

	public void setListPosition(int position) {
		this.mListPosition = position;
	}

	public void setCharacterParam(Context context, DownLoadCharacterListener downCharacterListener, String url, String id) {
		this.mContext = context;
		this.mDownLoadCharacterListener = downCharacterListener;
		this.mUrl = url;
		this.mId = id;
	}

	public void clearDownLoadBookListener() {
		this.mDownLoadBookListener = null;
	}

	public void clearDownLoadCharacterListener() {
		this.mDownLoadCharacterListener = null;
	}

	public void setCharacterPosition(int position) {
		this.mCharacterPosition = position;
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that creates the
	 * manager; listener calls, progress-bar updates and toasts run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROCESSING:
				// 更新进度
				int size = msg.getData().getInt("size");
				float num = 0;
				int result = 0;
				// The percent is computed only when the size is known. For example, 512000 of
				// 2048000 gives 0.25, so result is 25 and mCurrentPercent is "25%". Otherwise the
				// previous percent stays and result is 0.
				if (mFileSize > 0) {
					num = (float) size / (float) mFileSize;
					result = (int) (num * 100);// 下载百分比值
					mCurrentPercent = result + "%";
					mCurrentSize = result;
				}
				if (mDownLoadBookListener != null) {
					mDownLoadBookListener.onProgressChange(mListPosition, mCurrentPercent, result, mDownId);
				}
				if (mDownLoadCharacterListener != null) {
					mDownLoadCharacterListener.onProgressChange(mCharacterPosition, mCurrentPercent, result, mDownStatus, mId);
				}

				// 已完成下载
				if (size == mFileSize) {
					if (mDownLoadBookListener != null) {
						mDownLoadBookListener.downloadFinish(mListPosition, mDownId);
					}
					if (mDownLoadCharacterListener != null) {
						// The second argument tells the character listener whether a book listener
						// also received downloadFinish.
						mDownLoadCharacterListener.downloadFinish(mCharacterPosition, mDownLoadBookListener != null, mFilePath, mId);
					}
					if (mProgressBar != null) {
						mProgressBar.setProgress(mFileSize);
					}
					Toast.makeText(mContext.getApplicationContext(), R.string.download_success, Toast.LENGTH_SHORT).show();
				}
				break;
			case FAILURE:
				// Only failure resets the status here; a finished download leaves it at
				// DOWNLOAD_START.
				mDownStatus = DOWNLOAD_STOP;
				Toast.makeText(mContext.getApplicationContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void downloadStop() {
		this.mDownStatus = DOWNLOAD_STOP;
		exit();
	}

	public void downloadStart() {
		String urlStr = mUrl;
		this.mDownStatus = DOWNLOAD_START;
		String fileName = urlStr.substring(urlStr.lastIndexOf('/') + 1);// 获取文件名称
		try {
			fileName = URLEncoder.encode(android.net.Uri.decode(fileName), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The last path segment is encoded once (spaces as %20) so the request URL and the local
		// file name agree.
		urlStr = urlStr.substring(0, urlStr.lastIndexOf("/") + 1) + fileName;

		// 判断SD卡是否存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 存放的路径
			File savDir = new File(PATH_DIR);
			// Set before the thread starts, so it is ready when downloadFinish passes it to the
			// character listener.
			mFilePath = PATH_DIR + fileName;
			// 启动下载
			download(urlStr, savDir);
		} else {
			// 提示用户进行SD卡检查
			Toast.makeText(mContext.getApplicationContext(), R.string.sdcard_txt, Toast.LENGTH_LONG).show();
		}
	}

	private void exit() {
		if (task != null) {
			task.exit();
		}
	}

	/**
	 * Replaces the task reference, so a later exit reaches only the newest task.
	 */
	private void download(String path, File savDir) {
		task = new DownloadTask(path, savDir);
		new Thread(task).start(); // 新开线程去下载文件
	}

	public String getUrl() {
		return this.mUrl;
	}

	public String getCurrentPercent() {
		return this.mCurrentPercent;
	}

	public int getCurrentSize() {
		return this.mCurrentSize;
	}

	/**
	 * Returns the progress bar's value, or 0 without a bar; this class sets the bar only at
	 * completion, to mFileSize.
	 */
	public int getCurrentProgress() {
		if (this.mProgressBar != null) {
			return this.mProgressBar.getProgress();
		}
		return 0;
	}

	private final class DownloadTask implements Runnable {
		
		private String path;
		private File saveDir;
		private FileDownloader loader;
		// A stop that comes while the loader is still being made.
		private volatile boolean stopped;
		
		/**
		 * Runs on the worker thread; sending the size as a Message moves all UI work onto the
		 * handler's thread.
		 */
		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			// 读取已下载大小
			@Override
			public void onDownloadSize(int size) {
				Message msg = new Message();
				msg.what = PROCESSING;
				msg.getData().putInt("size", size);
				handler.sendMessage(msg);
			}
		};

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		/**
		 * The flag is set first, so run sees a stop that arrives before loader is assigned; a
		 * running loader is told to exit as well.
		 */
		public void exit() {
			stopped = true;
			if (loader != null) {
				loader.exit();
			}
		}

		@Override
		public void run() {
			try {
				// 实例化一个文件下载器
				loader = new FileDownloader(mContext.getApplicationContext(), path, saveDir, 3);
				// A stop that arrived while the loader was being built ends the task before any
				// download begins.
				if (stopped) {
					return;
				}
				// Stored before download starts, so the handler has the total when the first
				// progress message arrives.
				mFileSize = loader.getFileSize();// 获取文件的大小
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including in setup, is reported as a toast and stops the download.
				handler.sendMessage(handler.obtainMessage(FAILURE));// 发送一条信息
			}
		}
	}
}
