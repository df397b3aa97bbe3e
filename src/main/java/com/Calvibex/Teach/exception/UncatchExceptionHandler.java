/*
 * Wraps whatever default uncaught-exception handler is installed when it is constructed, logs each
 * throwable and then hands it on. Creating it does not install it.
 */
package com.Calvibex.Teach.exception;

import android.content.Context;
import android.util.Log;

import com.Calvibex.Teach.CatchExcep;

/**
 * 全局未捕获异常处理器：记下崩溃日志，再交给原来的默认处理器（没有时结束程序）。
 */
public class UncatchExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UncatchException";

	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public UncatchExceptionHandler(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// 重复安装时不要一层套一层
		if (old instanceof UncatchExceptionHandler) {
			old = ((UncatchExceptionHandler) old).previous;
		}
		previous = old;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		// With no previous handler, a context that is not a CatchExcep gets only the log line.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		} else if (context instanceof CatchExcep) {
			((CatchExcep) context).finishActivity();
		}
	}
}
