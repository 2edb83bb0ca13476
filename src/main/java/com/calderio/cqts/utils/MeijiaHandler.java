/*
 * Dispatches messages by code on its Looper's thread: code 1 reflectively calls a public
 * loadData(Object) on the tag object, 2 shows a toast, 3 and 4 open and close a waiting dialog,
 * and 100 hands a page result to the list view. RunTaskThread sends 2, 3 and 4 to it around its
 * work.
 */
package com.calderio.cqts.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calderio.cqts.beans.ResultData;
import com.calderio.cqts.view.CommonListView;
import com.calderio.cqts.view.MyDialog;

import java.lang.reflect.Method;

public class MeijiaHandler extends Handler {

	private Context mContext;
	private Object mTagObj;
	private MyDialog myDialog;
	/**
	 * When false, codes 3 and 4 do nothing, so no dialog is opened or closed.
	 */
	private boolean misSHow=true;
	private CommonListView clView;
	
	public MeijiaHandler(Context mContext, Object mTagObj) {
		// The no-argument Handler constructor binds to the calling thread's Looper, so the toast
		// and dialog run on whichever thread built this.
		super();
		this.mContext = mContext;
		this.mTagObj = mTagObj;
	}
	public MeijiaHandler(Context mContext, Object mTagObj,CommonListView clView) {
		super();
		this.mContext = mContext;
		this.mTagObj = mTagObj;
		this.clView = clView;
	}

	public void setShowDialog(boolean misSHow) {
		this.misSHow = misSHow;
	}
	// 1: 数据回调, 2: 无网络, 3: 显示等待框, 4: 关闭等待框, 100: 下一页回调
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			try {
				// getMethod finds only public methods, inherited ones included; a missing or
				// throwing loadData is printed and otherwise ignored.
				Method mothod = mTagObj.getClass().getMethod("loadData", Object.class);
				if (mothod != null) {
					mothod.invoke(mTagObj,msg.obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			Utils.showToast(mContext, msg.obj == null ? "世界最远的距离就是没有网络!"
					: msg.obj.toString());
			break;
		case 3:
			if(misSHow){
				// Only the latest dialog is stored, so a code 4 closes just that one.
				myDialog = new MyDialog();
				myDialog.showWaittingDailog(mContext, "努力加载中...");
			}
			break;
		case 4:
			if(misSHow){
				if(myDialog != null){
					myDialog.closeWaittingDialog();
				}
				myDialog = null;
			}
			break;
		case 100:
			if (clView != null) {
				// msg.obj must be a ResultData or the cast throws; its list and next page go to
				// the list view together with this handler and the tag object.
				ResultData<?> result = (ResultData<?>) msg.obj;
				clView.setContext(result.list,this,mTagObj,result.nextPage);
			}
			break;
		}
	}
}
