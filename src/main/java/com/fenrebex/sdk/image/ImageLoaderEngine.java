package com.fenrebex.sdk.image;

import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs load tasks and remembers which uri each target expects, so a task whose target moved on to
 * another uri can tell it was cancelled.
 */
final class ImageLoaderEngine {

	final ImageLoaderConfig configuration;
	// Keyed by the view (or by the target itself when it has none), held weakly.
	private final Map<Object, String> cacheKeys = Collections
			.synchronizedMap(new WeakHashMap<Object, String>());
	private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();

	ImageLoaderEngine(ImageLoaderConfig configuration) {
		this.configuration = configuration;
	}

	void prepareDisplay(ImageAware imageAware, String memoryCacheKey) {
		cacheKeys.put(target(imageAware), memoryCacheKey);
	}

	void cancelDisplay(ImageAware imageAware) {
		cacheKeys.remove(target(imageAware));
	}

	String getKey(ImageAware imageAware) {
		return cacheKeys.get(target(imageAware));
	}

	ReentrantLock getLoadLock(String uri) {
		synchronized (uriLocks) {
			ReentrantLock lock = uriLocks.get(uri);
			if (lock == null) {
				lock = new ReentrantLock();
				uriLocks.put(uri, lock);
			}
			return lock;
		}
	}

	void submit(ImageLoadTask task) {
		configuration.taskExecutor.execute(task);
	}

	void execute(Runnable runnable) {
		configuration.executor.execute(runnable);
	}

	// Two wrappers of one view share its entry, so a newer display cancels an older one.
	private static Object target(ImageAware imageAware) {
		if (imageAware instanceof ImageViewAware) {
			View view = ((ImageViewAware) imageAware).viewRef.get();
			if (view != null) {
				return view;
			}
		}
		return imageAware;
	}
}
