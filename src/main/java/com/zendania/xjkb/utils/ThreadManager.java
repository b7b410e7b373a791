/*
 * Gives the whole app one thread pool, created on first use. Callers queue Runnables through
 * execute and can drop a queued one with cancel.
 */
package com.zendania.xjkb.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for the app's background work.
 */
public class ThreadManager {
	private static ThreadManager instance = new ThreadManager();
	private ThreadPool threadPool;

	public static ThreadManager getInstance() {
		return instance;
	}

	public synchronized ThreadPool getThreadPool() {
		if (threadPool == null) {
			// 3 core threads, at most 5 in total, and idle extra threads end after 5000 ms. The
			// queue has no bound, so once the 3 core threads are busy new tasks wait in the queue.
			threadPool = new ThreadPool(3, 5, 5000L);
		}
		return threadPool;
	}

	public static class ThreadPool {
		private final ThreadPoolExecutor executor;

		private ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
			executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
					TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}

		public void execute(Runnable runnable) {
			// A null task is ignored instead of being passed to the executor.
			if (runnable != null) {
				executor.execute(runnable);
			}
		}

		/** Removes the task if it has not started yet. */
		public void cancel(Runnable runnable) {
			if (runnable != null) {
				executor.getQueue().remove(runnable);
			}
		}
	}
}
