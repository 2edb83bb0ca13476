package com.calderio.cqts.play;

/** 
 * 播放监听器
 */
public interface PlayListener {

	/**
	 * 播放结束回调接口
	 */
	public void playFinish();
}
