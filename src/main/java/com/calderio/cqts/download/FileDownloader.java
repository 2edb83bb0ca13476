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

	private File saveFile;
	private int fileSize;
	private int downloaded;
	private HttpURLConnection conn;
	private volatile boolean exited;

	/**
	 * Asks the server for the file from the bytes on disk on; its answer gives the file's size,
	 * and download() reads the rest from the same answer. Throws when the file can't be reached.
	 * The file comes as one stream, whatever threadNum asks.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws Exception {
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		this.downloaded = saveFile.exists() ? (int) saveFile.length() : 0;
		conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
		int code = conn.getResponseCode();
		// "bytes 100-199/200", or "bytes */200" when nothing is left (416)
		String range = conn.getHeaderField("Content-Range");
		if (code == HttpURLConnection.HTTP_OK) {
			// The server sent the whole file: start over.
			downloaded = 0;
			fileSize = conn.getContentLength();
		} else if ((code == HttpURLConnection.HTTP_PARTIAL || code == 416) && range != null) {
			fileSize = Integer.parseInt(range.substring(range.lastIndexOf('/') + 1));
		} else {
			conn.disconnect();
			throw new RuntimeException("server no response: " + code);
		}
		if (this.fileSize <= 0) {
			conn.disconnect();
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
		RandomAccessFile raf = null;
		InputStream in = null;
		try {
			if (downloaded >= fileSize) {
				if (listener != null) {
					listener.onDownloadSize(fileSize);
				}
				return fileSize;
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
}
