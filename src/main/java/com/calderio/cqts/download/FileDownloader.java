package com.calderio.cqts.download;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into saveDir under the last segment of its URL, going on from the bytes
 * already on disk, and reports the running total to the listener until done or exit().
 */
public class FileDownloader {

	private static final int TIMEOUT = 10000;

	private String downloadUrl;
	private File saveFile;
	private int fileSize;
	private volatile boolean exited;

	/**
	 * Asks the server for the file's size; throws when the file can't be reached. The file comes
	 * as one stream, whatever threadNum asks.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		HttpURLConnection conn = open(-1);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("server no response: " + conn.getResponseCode());
			}
			this.fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		if (this.fileSize <= 0) {
			throw new RuntimeException("Unkown file size");
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public void exit() {
		this.exited = true;
	}

	/**
	 * Downloads the rest of the file and returns the bytes now on disk.
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		int downloaded = saveFile.exists() ? (int) saveFile.length() : 0;
		if (downloaded > fileSize) {
			saveFile.delete();
			downloaded = 0;
		}
		if (downloaded == fileSize) {
			if (listener != null) {
				listener.onDownloadSize(downloaded);
			}
			return downloaded;
		}
		HttpURLConnection conn = open(downloaded);
		RandomAccessFile raf = null;
		InputStream in = null;
		try {
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// The server sent the whole file: start over.
				downloaded = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new RuntimeException("server no response: " + code);
			}
			raf = new RandomAccessFile(saveFile, "rw");
			raf.setLength(downloaded);
			raf.seek(downloaded);
			in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			while (!exited && (len = in.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				downloaded += len;
				if (listener != null) {
					listener.onDownloadSize(downloaded);
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (raf != null) {
				raf.close();
			}
			conn.disconnect();
		}
		return downloaded;
	}

	/** A GET of the file, from byte start on when start >= 0. */
	private HttpURLConnection open(int start) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Accept-Encoding", "identity");
		if (start >= 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		return conn;
	}
}
