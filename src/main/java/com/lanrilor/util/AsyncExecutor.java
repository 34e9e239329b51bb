package com.lanrilor.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doBackgroundTask on a worker thread, then doForegroundTask on the UI thread with the
 * Message it returned.
 */
public abstract class AsyncExecutor {

	/**
	 * Values for Message.what.
	 */
	public static final int OK = 1;

	public static final int FAIL = 0;

	/**
	 * Threads are created as needed with no upper limit, and idle ones are reused.
	 */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

	public abstract Message doBackgroundTask();

	public abstract void doForegroundTask(Message msg);

	public void execute() {
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				final Message msg = doBackgroundTask();
				// doForegroundTask always runs on the main thread with this Message, whether or
				// not its caller is still shown.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						doForegroundTask(msg);
					}
				});
			}
		});
	}
}
