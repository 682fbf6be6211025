/*
 * Writes debug-level messages to Android's log under one fixed tag.
 */
package com.brabelio.lib.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "brabelio";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
