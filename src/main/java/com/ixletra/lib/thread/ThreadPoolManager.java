/*
 * Lazily created holder of an eight-thread fixed pool and a single-thread executor.
 * PreviewFrameCallBack runs its decode tasks on the single thread, one after another.
 */
package com.ixletra.lib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	ExecutorService fixedThreadPool;
	ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	private static ThreadPoolManager instance = null;
	private final int threadPoolSize = 8;

	public ThreadPoolManager() {
		fixedThreadPool = Executors.newFixedThreadPool(threadPoolSize);
	}

	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}

		return instance;
	}

	public ExecutorService getSingleThreadExecutor() {
		// A new executor is made only if the field is null; an executor that has been shut down is
		// returned as it is.
		if (singleThreadExecutor == null) {
			singleThreadExecutor = Executors.newSingleThreadExecutor();
		}

		return singleThreadExecutor;
	}
}
