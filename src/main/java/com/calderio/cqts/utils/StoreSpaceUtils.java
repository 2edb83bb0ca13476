package com.calderio.cqts.utils;

import android.os.Environment;

public class StoreSpaceUtils {

	/**
	 * Path of the external storage, or null when none is mounted.
	 */
	public static String getDefaultPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}
}
