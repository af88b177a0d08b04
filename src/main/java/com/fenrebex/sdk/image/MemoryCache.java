package com.fenrebex.sdk.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide bitmap cache keyed by uri, holding up to an eighth of the heap and dropping the
 * least recently used bitmaps first.
 */
public final class MemoryCache {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public MemoryCache() {
	}

	public static Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	public static void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}
