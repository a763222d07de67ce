/*
 * Installs itself as the default uncaught exception handler, keeps the previous handler, and on a
 * crash sends a text report through NetWorkUtil before passing the crash on.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把异常信息提交到服务器（exception!push.do），再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a second init call storing this handler as its own successor, which would
		// make it recurse.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		final String report = report(ex);
		// The report goes out on a separate thread, and the crashing thread waits at most 5000 ms,
		// so a slow network cannot hold the process forever.
		Thread sender = new Thread(new Runnable() {
			@Override
			public void run() {
				NetWorkUtil.getInstance(context).putCatchException(report);
			}
		});
		sender.start();
		try {
			sender.join(5000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, then still hands the crash on.
			Thread.currentThread().interrupt();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 版本、设备与堆栈 */
	String report(Throwable ex) {
		StringWriter sw = new StringWriter();
		sw.append("version=").append(FileUtil.getVersion()).append('\n')
				.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(" android ").append(Build.VERSION.RELEASE).append('\n');
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
