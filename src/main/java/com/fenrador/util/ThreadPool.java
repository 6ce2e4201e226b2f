/*
 * Runs tasks in the background on one shared pool of four daemon threads, which do not keep the
 * JVM from exiting.
 */
package com.fenrador.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固定大小的后台线程池
 */
public class ThreadPool {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "fenrador-pool");
		t.setDaemon(true);
		return t;
	});

	public static void execute(Runnable task) {
		POOL.execute(task);
	}
}
