package com.fenrebex.sdk.image;

import android.graphics.Bitmap;

/**
 * Receives a loaded image on the thread that called ImageLoader.init. Showing the image is the
 * listener's job. Nothing is called when a load fails or is cancelled.
 */
public abstract class ImageListener {

	public abstract void onBitmapLoaded(Bitmap bitmap);

	// Gifs are handed over undecoded.
	public abstract void onGifLoaded(byte[] bytes);

	public void onVideoLoaded(String filePath) {
	}
}
