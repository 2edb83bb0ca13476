/*
 * Receives character download progress with its status, and completion with the file path and
 * whether a book listener was also set.
 */
package com.calderio.cqts.download;

public interface DownLoadCharacterListener {
    public void onProgressChange(int position, String currentPercent, int currentProgress, int downStatus, String id);
	public void downloadFinish(int position, boolean hasBookListener, String filePath, String id);
}
