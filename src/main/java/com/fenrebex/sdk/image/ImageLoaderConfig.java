/*
 * Holds the executors and the disk cache the loader uses, copied from a Builder; the builder's
 * thread count, priority, queue type and memory cache are not copied into it.
 */
package com.fenrebex.sdk.image;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Settings of the ImageLoader: taskExecutor runs the loads, executor delivers results when there
 * is no Handler.
 */
final class ImageLoaderConfig {

	final Executor executor;
	final Executor taskExecutor;
	final DiskCache diskCache;

	ImageLoaderConfig(Builder builder, byte unused) {
		executor = builder.executor;
		taskExecutor = builder.taskExecutor;
		diskCache = builder.diskCache;
	}

	static final class Builder {
		Context context;
		Executor executor;
		Executor taskExecutor;
		int threadCount = 3;
		int threadPriority = Thread.NORM_PRIORITY - 2;
		ThreadPools.QueueType queueType = ThreadPools.QueueType.FIFO;
		DiskCache diskCache;
		MemoryCache memoryCache;

		Builder(Context context) {
			// Keeps the application context when there is one, and falls back to the given context
			// when getApplicationContext returns null.
			Context app = context.getApplicationContext();
			this.context = app != null ? app : context;
		}
	}
}
