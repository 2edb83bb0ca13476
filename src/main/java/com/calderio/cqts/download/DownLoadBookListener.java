/*
 * Receives book download progress and completion, reported by list position and download id.
 */
package com.calderio.cqts.download;

public interface DownLoadBookListener {
    public void onProgressChange(int position, String currentPercent, int currentProgress, String downId);
	public void downloadFinish(int position,String downId);
}
