/*
 * Runs a tag object's public no-argument initData on a worker thread and reports through the
 * handler: code 2 when there is no network, otherwise code 3 before the call and code 4 after it.
 */
package com.calderio.cqts.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

public class RunTaskThread extends Thread {

	private Context mContext;
	private Handler mHandler;
	private Object tagObj;

	public RunTaskThread(Context mContext, Handler mHandler,
			Object tagObj) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.tagObj = tagObj;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		// 判断网络
		if (!Utils.isNetworkConnected(mContext)) {
			msg.what = 2;
			msg.sendToTarget();
		} else {
			if (tagObj != null) {
				try {
					Method mothod = tagObj.getClass()
							.getMethod("initData", null);
					if (mothod != null) {
						// 显示等待框
						msg = mHandler.obtainMessage();
						msg.what = 3;
						msg.sendToTarget();
						// If initData throws, the catch skips code 4, so the waiting dialog opened
						// by code 3 stays up.
						mothod.invoke(tagObj, null);
						// 关闭等待框
						msg = mHandler.obtainMessage();
						msg.what = 4;
						msg.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
