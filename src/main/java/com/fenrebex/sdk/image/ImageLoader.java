/*
 * One process-wide ImageLoader builds a configuration, an engine and a Handler on the first init
 * call. Each display request then either gets an immediate memory-cache hit or becomes an
 * ImageLoadTask submitted to the engine. init must come before any display call, otherwise
 * checkConfiguration throws IllegalStateException. The Handler belongs to the thread that called
 * init, so callbacks posted by tasks run on that thread's Looper.
 */
package com.fenrebex.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class ImageLoader {
	private static volatile ImageLoader instance;
	private final String tag = "LK_ImageLoader";
	private ImageLoaderConfig configuration;
	private ImageLoaderEngine engine;
	private Handler handler;
	private ImageListener defaultListener = new ImageListener() {
		@Override
		public final void onBitmapLoaded(Bitmap b) {
		}

		@Override
		public final void onGifLoaded(byte[] b) {

		}
	};

	private ImageLoader() {
	}

	/**
	 * Double-checked locking; the field is volatile so other threads see a fully built instance.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}
	
	private static boolean isGif(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase(Locale.getDefault()).endsWith(".gif");
	}

	private void checkConfiguration() {
		if (configuration == null) {
			throw new IllegalStateException(
					"ImageLoader must be init with configuration before using");
		}
	}

	/**
	 * Only the first call has an effect; later calls, even with another context, keep the first
	 * configuration. Executors and caches are filled only where the fresh Builder left them null.
	 */
	public final synchronized void init(Context context) {
		if (configuration == null) {
			ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(
					context);

			if (builder.executor == null) {
				builder.executor = ThreadPools.create(builder.threadCount,
						builder.threadPriority, builder.queueType);
			}
			if (builder.taskExecutor == null) {
				builder.taskExecutor = ThreadPools.create(builder.threadCount,
						builder.threadPriority, builder.queueType);
			}
			if (builder.diskCache == null) {
				builder.diskCache = new DiskCache(builder.context);
			}
			if (builder.memoryCache == null) {
				builder.memoryCache = new MemoryCache();
			}

			ImageLoaderConfig config = new ImageLoaderConfig(builder, (byte) 0);

			engine = new ImageLoaderEngine(config);
			configuration = config;
			// new Handler() binds to the calling thread's Looper and throws if that thread has
			// none, so init has to run on a Looper thread.
			handler = new Handler();
		}
	}

	/**
	 * Like displayImage, but the view may be null: then the image is only handed to the listener
	 * and the load is never cancelled by a view change.
	 */
	public final void loadImage(String uri, View view, ImageListener listener) {
		displayImage(uri, view != null ? new ImageViewAware(view) : new ImageAware() {
			@Override
			public void showPlaceholder() {
			}

			@Override
			public boolean isReferenceCleared() {
				return false;
			}
		}, listener);
	}

	public final void displayImage(String uri, View imageView,
			ImageListener imageListener) {
		this.displayImage(uri, new ImageViewAware(imageView), imageListener);
	}

	public final void displayImage(String uri, ImageAware imageAware,
			ImageListener listener) {
		checkConfiguration();

		// get listener
		if (null == listener) {
			listener = defaultListener;
		}
		// An empty URI cancels any pending load for the view and shows the placeholder without
		// calling the listener.
		if (TextUtils.isEmpty(uri)) {
			engine.cancelDisplay(imageAware);
			imageAware.showPlaceholder();
			return;
		}
		
		// This runs before the cache lookup and before the task is created. The task later
		// compares engine.getKey(imageAware) with the uri it receives as memoryKey.
		engine.prepareDisplay(imageAware, uri);
		
		if (!isGif(uri)) {
			// gifs are not kept in the memory cache
			Bitmap bmp = MemoryCache.get(uri);
			if (bmp != null && !bmp.isRecycled()) {
				new StringBuilder().append("get image from memory cache [")
					.append(uri).append("]");
				// A memory hit is delivered synchronously on the caller's thread rather than
				// through the Handler, and no task is created.
				engine.cancelDisplay(imageAware);
				imageAware.showPlaceholder();
				listener.onBitmapLoaded(bmp);
				return;
			}
		}

		// uri serves as both the load URL and the memory key. The lock comes from
		// engine.getLoadLock(uri), so tasks for the same URL run one after another.
		ImageLoadTask task = new ImageLoadTask(engine, handler, uri,
				imageAware, uri, listener,
				engine.getLoadLock(uri));
		engine.submit(task);
	}
}
