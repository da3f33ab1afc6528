/*
 * Passes info messages to Log.i only while the private static enabled flag, false by default, is
 * true.
 */
package com.drasalin.safetyme.util;

import android.util.Log;

public class Logger {
	// 控制日志是否打开
	private static boolean enabled;

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}
}
