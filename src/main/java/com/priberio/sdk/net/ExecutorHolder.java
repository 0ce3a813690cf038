/*
 * Lazily created holder of a fixed pool of eight worker threads, which ServerApi uses to run its
 * network calls off the calling thread.
 */
package com.priberio.sdk.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
	private static ExecutorHolder instance = null;
	private final int poolSize = 8;
	ExecutorService threadPool;
	ExecutorService singleThreadExecutor = Executors
			.newSingleThreadExecutor();

	public ExecutorHolder() {
		threadPool = Executors.newFixedThreadPool(poolSize);
	}

	public static ExecutorHolder getInstance() {
		if (instance == null) {
			instance = new ExecutorHolder();
		}
		return instance;
	}

	public ExecutorService getThreadPool() {
		// Recreates the pool with the same size if the field was cleared.
		if (threadPool == null)
			threadPool = Executors.newFixedThreadPool(poolSize);
		return threadPool;

	}

}
