package com.calderio.cqts.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds a single progress dialog; a new show dismisses the one shown before.
 */
public class MyDialog {

	public ProgressDialog mDialog;
	
	public void showWaittingDailog(Context context,String msg){
		closeWaittingDialog();
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(msg);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		mDialog.show();
	}
	
	public static void showExceptionDialog(Activity context,String title,String msg){
	}

	/**
	 * Does nothing if no dialog was ever shown.
	 */
	public void closeWaittingDialog(){
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	
	
}
