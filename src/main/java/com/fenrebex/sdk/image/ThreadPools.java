/*
 * Builds fixed-size pools of daemon threads named fenrebex-image-1, fenrebex-image-2, … that run
 * at the given priority. In LIFO mode the newest queued task runs first.
 */
package com.fenrebex.sdk.image;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools for image loading.
 */
final class ThreadPools {

	// Order in which waiting tasks run: oldest first, or newest first.
	enum QueueType {
		FIFO,
		LIFO
	}

	private ThreadPools() {
	}

	static Executor create(int threadCount, final int priority, QueueType queueType) {
		BlockingQueue<Runnable> queue = queueType == QueueType.LIFO
				? new LinkedBlockingDeque<Runnable>() {
					@Override
					public boolean offer(Runnable r) {
						// ThreadPoolExecutor queues tasks through offer, so routing offer to
						// offerFirst puts each new task at the head, where a free thread takes it
						// before older ones.
						return offerFirst(r);
					}
				}
				: new LinkedBlockingQueue<Runnable>();
		// The counter belongs to one pool, so each pool numbers its threads from 1.
		final AtomicInteger count = new AtomicInteger();
		// Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
		// past threadCount.
		return new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "fenrebex-image-" + count.incrementAndGet());
						// Daemon threads do not keep the JVM running.
						t.setDaemon(true);
						t.setPriority(priority);
						return t;
					}
				});
	}
}
