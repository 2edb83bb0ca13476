package com.calderio.cqts.download;

/** 
 * 下载进度监听器
 */
public interface DownloadProgressListener {  
	/** 
	 * 当前下载的文件大小回调 
	 * @param downSize 下载长度 
	 */  
	public void onDownloadSize(int downSize);
}
