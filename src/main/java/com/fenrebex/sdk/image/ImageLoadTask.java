/*
 * Resolves one URL to a bitmap, GIF bytes or a video file path, then posts the result to the
 * listener on the handler's thread, or on the engine's executor when there is no handler. run
 * holds the engine's per-URL lock while it loads, so a second task for the same URL waits and can
 * then find what the first one stored. Each loader checks the disk cache first, downloads on a
 * miss by following 301/302 redirects recursively, and writes to a .tmp file that is renamed into
 * place. A load stops early with LoadCancelledException when the target view's reference is
 * cleared or the engine has bound the view to a different key.
 */
package com.fenrebex.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.fenrebex.sdk.download.FileWriter;
import com.fenrebex.sdk.utils.AppContext;
import com.fenrebex.sdk.utils.IoUtils;
import com.fenrebex.sdk.utils.Md5Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

final class ImageLoadTask implements Runnable {
	private final Handler handler;
	final ImageLoaderEngine engine;
	private final ImageLoaderConfig config;
	final String uri;
	/**
	 * The key the view was bound to when the task was created; if the engine later reports a
	 * different key, the view was reused and this load is dropped.
	 */
	private final String memoryKey;
	final ImageAware imageAware;
	final ImageListener listener;
	/**
	 * The engine shares one lock per URL. run locks it and releases it in finally.
	 */
	private ReentrantLock loadLock;
	private final boolean video = false;

	ImageLoadTask(ImageLoaderEngine engine, Handler handler, String uri,
			ImageAware imageAware, String memoryKey, ImageListener listener,
			ReentrantLock loadLock) {
		this.engine = engine;
		this.handler = handler;
		this.config = engine.configuration;
		this.uri = uri;
		this.memoryKey = memoryKey;
		this.imageAware = imageAware;
		this.listener = listener;
		this.loadLock = loadLock;
		this.socketFactory = ImageLoadTask.createSslContext().getSocketFactory();
	}
	
	private SSLSocketFactory socketFactory;
	
	/**
	 * Returns null for any status other than 200, 301 or 302, for a redirect without a Location
	 * header, and when BitmapFactory can't decode the body. Each hop has its own 5 s connect
	 * timeout and 5 s read timeout.
	 */
	private Bitmap downloadBitmap(String url) throws IOException {
		Bitmap bm = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			int status = conn.getResponseCode();
			if (HttpURLConnection.HTTP_MOVED_TEMP == status
					|| HttpURLConnection.HTTP_MOVED_PERM == status) {
				String redirectUrl = conn.getHeaderField("Location");
				if (!TextUtils.isEmpty(redirectUrl)) {
					// The redirect opens a new connection, and this connection is still closed by
					// finally once the recursive call returns.
					return downloadBitmap(redirectUrl);
				}
			} else if (status == 200) {
				if (conn instanceof HttpsURLConnection) {
					((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
					((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
				}
				
				is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(is);
			}
		} finally {
			IoUtils.closeQuietly(is);
			if (null != conn) {
				conn.disconnect();
			}
		}
		
		return bm;
	}
	
	/**
	 * Writes a 200 body into filePath from offset 0. The same path is returned even when the
	 * status was neither 200 nor a usable redirect, so loadVideoFile checks the file with
	 * MediaPlayer instead of trusting the return value.
	 */
	private String downloadVideo(String url, String filePath) throws IOException {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileWriter file = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			int status = conn.getResponseCode();
			if (HttpURLConnection.HTTP_MOVED_TEMP == status
					|| HttpURLConnection.HTTP_MOVED_PERM == status) {
				String redirectUrl = conn.getHeaderField("Location");
				if (!TextUtils.isEmpty(redirectUrl)) {
					return downloadVideo(redirectUrl, filePath);
				}
			} else if (status == 200) {
				if (conn instanceof HttpsURLConnection) {
					((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
					((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
				}
				
				file = new FileWriter(filePath, "rwd");
				file.seek(0);
				is = conn.getInputStream();

				byte[] buffer = new byte[4096];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					file.write(buffer, 0, length);
				}
				file.finish();
			}
		} finally {
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(file);
			if (null != conn) {
				conn.disconnect();
			}
		}
		
		return filePath;
	}
	
	/**
	 * Hands each check to HttpsURLConnection's default verifier.
	 */
	private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	/**
	 * Uses the same status and redirect handling as downloadBitmap but keeps the raw body bytes
	 * without decoding them. run passes these bytes to onGifLoaded.
	 */
	private byte[] downloadGif(String url) throws IOException {
		byte[] by = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			conn.connect();
			int status = conn.getResponseCode();
			if (HttpURLConnection.HTTP_MOVED_TEMP == status
					|| HttpURLConnection.HTTP_MOVED_PERM == status) {
				String redirectUrl = conn.getHeaderField("Location");
				if (!TextUtils.isEmpty(redirectUrl)) {
					return downloadGif(redirectUrl);
				}
			} else if (status == 200) {
				if (conn instanceof HttpsURLConnection) {
					((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
					((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
				}
				
				is = conn.getInputStream();
				
				out = new ByteArrayOutputStream(2048);
				byte[] buffer = new byte[1024];
				int length;

				while ((length = is.read(buffer)) >= 0) {
					out.write(buffer, 0, length);
				}

				by = out.toByteArray();
			}
		} finally {
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly(is);
			if (null != conn) {
				conn.disconnect();
			}
		}

		return by;
	}
	
	/**
	 * With no handler, callbacks run on the engine's executor rather than on a Looper thread.
	 */
	private static void post(Runnable runnable, Handler handler, ImageLoaderEngine engine) {
		if (handler == null) {
			engine.execute(runnable);
		} else {
			handler.post(runnable);
		}
	}
	
	/**
	 * Null key managers, trust managers and random make JSSE use the installed defaults. Returns
	 * null if getInstance or init throws.
	 */
	private static SSLContext createSslContext() {
		SSLContext ctx = null;
		
		try {
			ctx = SSLContext.getInstance("SSL");
			ctx.init(null, null, null);
		} catch (NoSuchAlgorithmException e) {
		} catch (KeyManagementException e) {
		}
		
		return ctx;
	}
	
	/**
	 * Looks for a non-empty .kd file, then a .play file, in <root>/LKSDKDownload/.video, named by
	 * the URL digest. On a miss it downloads to .tmp, keeps the file only if MediaPlayer can open
	 * it, and renames it to .kd. Returns the path, or null after a failure.
	 */
	private String loadVideoFile() throws LoadCancelledException {
		
		String videoMd5 = Md5Utils.md5(uri);
		// get directory : LKSDKDownload/.video
		Context context = config.diskCache.context;
		File rootDirectory = null;
		String tempPath = "";
		if (null != context) {
			String directoryName = "";
			if (DiskCache.isExternalStorageMounted()) { // app's external files directory
				rootDirectory = context.getExternalFilesDir("LKSDKDownload");
				directoryName = ".video";
			} else { // app's cache directory
				rootDirectory = context.getCacheDir();
				directoryName = "LKSDKDownload/.video";
			}
			if (null != rootDirectory) {

				File temp = new File(rootDirectory.getAbsolutePath() + File.separator
						+ directoryName);
				if (!temp.exists()) {
					temp.mkdirs();
				}
				tempPath = rootDirectory.getAbsolutePath() + File.separator + directoryName; // LKSDKDownload/.video
			}
		}
		File keyDotVideoFile = new File(tempPath, videoMd5 + ".kd"); // LKSDKDownload/.video/***.kd
		File playVideoFile = new File(tempPath, videoMd5 + ".play"); // LKSDKDownload/.video/***.play
		
		String filePath = null;
		// A zero-length file counts as missing, so an empty leftover is downloaded again.
		if (keyDotVideoFile != null && keyDotVideoFile.exists() && keyDotVideoFile.length() > 0) {
			throwIfCancelled();
			filePath = keyDotVideoFile.getAbsolutePath();
		} else if (playVideoFile != null && playVideoFile.exists() && playVideoFile.length() > 0) {
			throwIfCancelled();
			filePath = playVideoFile.getAbsolutePath();
		}
		
		if (TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(tempPath, videoMd5 + ".tmp"); // LKSDKDownload/.video/***.tmp
				String tempFilePath = file.getAbsolutePath();
				downloadVideo(uri, tempFilePath);
				// MediaPlayer.create returns null when it can't prepare the file, and that is the
				// only validity check here. The duration is turned into whole seconds, for example
				// 65400 ms becomes "65".
				MediaPlayer mp = MediaPlayer.create(AppContext.get(), Uri.parse(tempFilePath));
				String duration = "";
				if (mp != null) {
					duration = mp.getDuration()/1000 + "";
					mp.release();
				}
				if (TextUtils.isEmpty(duration)) {
					file.delete();
					new StringBuilder().append("getVideoDuring [")
						.append(uri).append("] fail");
					notifyFailure("download video fail");
					return null;
				}
				// If the rename fails, the temp file is deleted and filePath stays null, so null
				// is returned without a failure notification.
				if (!file.renameTo(keyDotVideoFile)) {
					new StringBuilder().append("download video from server [")
						.append(uri).append("] rename fail");
					file.delete();
				} else {
					filePath = keyDotVideoFile.getAbsolutePath();
					new StringBuilder().append("download video from server [")
						.append(uri).append("] success");

					AppContext.notifyMediaScan(filePath);
				}
			} catch (Exception e) {
				notifyFailure("download pic fail");
				return null;
			}
		} else {
			new StringBuilder().append("get video from disk success [")
					.append(uri).append("]");
		}

		return filePath;
	}
	
	/**
	 * Thread.interrupted clears the interrupt flag as it tests it. The placeholder is posted only
	 * when the task is neither interrupted nor cancelled, so a reused view isn't reset for another
	 * URL's failure.
	 */
	private void notifyFailure(String errInfo) {
		if (!Thread.interrupted() && !isCancelled()) {
			post(new Runnable() { public final void run() {
				imageAware.showPlaceholder();
			}}, handler, engine);
		}
	}
	/**
	 * A disk hit is decoded straight from the digest-named file. On a miss or a failed decode, the
	 * image is downloaded, saved to disk and put into MemoryCache under the URL.
	 */
	private Bitmap loadBitmap() throws LoadCancelledException {
		// Try to load image from disk cache
		Bitmap bitmap = null;

		File cacheFile = config.diskCache.getCacheFile(this.uri);
		// The existence check uses getCacheFile, and the file actually decoded is rebuilt from the
		// same directory and digest, so both refer to the same entry.
		if (null != cacheFile && cacheFile.exists() && cacheFile.length() > 0) {
			throwIfCancelled();
			DiskCache diskCache = config.diskCache;
			if (!TextUtils.isEmpty(this.uri)) {
				File diskFile = new File(DiskCache.getDiskCacheDir(diskCache.context),
						Md5Utils.md5(this.uri));
				if (diskFile.exists()) {
					bitmap = BitmapFactory.decodeFile(diskFile.getAbsolutePath());
				}
			}
		}

		if (null == bitmap) {
			try {
				// download from server
				bitmap = downloadBitmap(uri);
				if (null != bitmap) {
					// save in disk cache through a temporary file
					DiskCache diskCache = config.diskCache;
					File diskFile = new File(DiskCache.getDiskCacheDir(diskCache.context),
							Md5Utils.md5(this.uri));
					// Writing to <digest>.tmp and then renaming stops a half-written file from
					// being read as a cache hit by a later load.
					File tempFile = new File(diskFile.getAbsolutePath() + ".tmp");
					BufferedOutputStream out = null;
					boolean saved = false;
					try {
						out = new BufferedOutputStream(new FileOutputStream(tempFile), 32768);
						// A case-insensitive suffix check picks the format. For example
						// "photo.png" becomes "PHOTO.PNG" and selects PNG, while "photo.webp"
						// falls through to JPEG. Both are written at quality 100.
						Bitmap.CompressFormat format = this.uri.toUpperCase(Locale.getDefault()).endsWith("PNG")
								? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
						saved = bitmap.compress(format, 100, out);
					} catch (FileNotFoundException e) {
						// handled by the failure branch below
					} catch (Throwable t) {
						IoUtils.closeQuietly(out);
						tempFile.delete();
						// Other throwables close the stream and remove the temp file, then
						// propagate to the outer catch, which reports an Exception as a failure.
						throw t;
					}
					IoUtils.closeQuietly(out);
					// A failed compress or rename only loses the disk copy; the downloaded bitmap
					// is still cached in memory and returned.
					if (saved && tempFile.renameTo(diskFile)) {
						new StringBuilder().append("save pic to disk success [")
							.append(uri).append("]");
					} else {
						tempFile.delete();
						new StringBuilder().append("save pic to disk fail [")
							.append(uri).append("]");
					}
					// The key is uri, which equals memoryKey for tasks built by
					// ImageLoader.displayImage, so run's MemoryCache.get(memoryKey) finds it
					// later.
					MemoryCache.put(this.uri, bitmap);
					return bitmap;
				} else {
					new StringBuilder().append("download image from server [")
					.append(uri).append("] fail");
					notifyFailure("download pic fail");
					return null;
				}
			} catch (Exception e) {
				notifyFailure("download pic fail");
			}
		} else {
			new StringBuilder().append("get image from disk success [")
					.append(uri).append("]");
		}

		return bitmap;
	}
	
	/**
	 * Works like loadBitmap but for raw bytes. A disk hit is read with DiskCache.readFileBytes,
	 * and a miss goes to downloadGif and a .tmp file renamed into place. There is no memory cache
	 * step.
	 */
	private byte[] loadGif() throws LoadCancelledException {
		byte[] b = null;
		File cacheFile = config.diskCache.getCacheFile(this.uri);
		if (null != cacheFile && cacheFile.exists() && cacheFile.length() > 0) {
			throwIfCancelled();
			DiskCache diskCache = config.diskCache;
			if (!TextUtils.isEmpty(this.uri)) {
				File diskFile = new File(DiskCache.getDiskCacheDir(diskCache.context),
						Md5Utils.md5(this.uri));
				if (diskFile.exists()) {
					b = DiskCache.readFileBytes(diskFile);
				}
			}
		}

		if (null == b) {
			throwIfCancelled();
			try {
				b = downloadGif(uri);
				if (null != b) {
					// save in disk cache through a temporary file
					DiskCache diskCache = config.diskCache;
					File diskFile = new File(DiskCache.getDiskCacheDir(diskCache.context),
							Md5Utils.md5(this.uri));
					File tempFile = new File(diskFile.getAbsolutePath() + ".tmp");
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(tempFile);
						// The bytes are returned even when the disk write fails, so a storage
						// error never costs the caller the image.
						out.write(b);
					} catch (IOException e) {
						new StringBuilder().append("save gif to disk fail [")
							.append(uri).append("]");
						tempFile.delete();
						IoUtils.closeQuietly(out);
						return b;
					} catch (Throwable t) {
						new StringBuilder().append("save gif to disk fail [")
							.append(uri).append("]");
						tempFile.delete();
						IoUtils.closeQuietly(out);
						throw t;
					}
					if (!tempFile.renameTo(diskFile)) {
						new StringBuilder().append("save gif to disk fail [")
							.append(uri).append("]");
						tempFile.delete();
					} else {
						new StringBuilder().append("save gif to disk success [")
							.append(uri).append("]");
					}
					IoUtils.closeQuietly(out);
					return b;
				} else {
					new StringBuilder().append("download gif bytes from server [")
					.append(uri).append("] fail");
					notifyFailure("download gif fail");
					return null;
				}
			} catch (Exception e) {
				notifyFailure("download gif fail");
			}
		} else {
			new StringBuilder().append("get gif bytes from disk success [")
					.append(uri).append("]");
		}
		
		return b;
	}

	/**
	 * Called before and after slow work, so a result for a view that has been collected or rebound
	 * is dropped instead of delivered.
	 */
	private void throwIfCancelled() throws LoadCancelledException {
		throwIfCollected();
		throwIfKeyChanged();
	 }
	
	private void throwIfCollected() throws LoadCancelledException {
		if (isCollected()) {
			throw new LoadCancelledException();
		}
	}
	
	private boolean isCollected() {
		return imageAware.isReferenceCleared();
	}
	
	private void throwIfKeyChanged() throws LoadCancelledException {
		if (isKeyChanged()) {
			throw new LoadCancelledException();
		}
	}
	
	private boolean isKeyChanged() {
		String currentCacheKey = engine.getKey(imageAware);
		// memoryKey must be non-null here; ImageLoader.displayImage passes the non-empty URI.
		return !memoryKey.equals(currentCacheKey);
	}
	
	/**
	 * Same checks without throwing; notifyFailure uses it to decide whether to show a placeholder.
	 */
	final boolean isCancelled() {
		return isCollected() || isKeyChanged();
	}
	
	final class LoadCancelledException extends Exception {
		private LoadCancelledException() {
		}
	}

	public final void run() {
		if (this.loadLock.isLocked()) {
			new StringBuilder().append("Image already is loading. Waiting... [")
				.append(this.uri).append("]");
		}
		
		// A second task for the same URL blocks here until the first releases the lock, then reads
		// whatever that task stored in memory or on disk.
		this.loadLock.lock();
		Bitmap bitmap = null;
		String videoFilePath = null;
		byte[] b = null;
		boolean isGif = false;
		try {
			throwIfCancelled();
			
			if (this.video) {
				videoFilePath = this.loadVideoFile();
				if (TextUtils.isEmpty(videoFilePath))
					return;
			} else {
				// The case-insensitive .gif suffix test matches ImageLoader.isGif, so both sides
				// agree on which URLs bypass the memory cache.
				isGif = !TextUtils.isEmpty(uri)
						&& uri.toLowerCase(Locale.getDefault()).endsWith(".gif");
				if (isGif) {
					b = this.loadGif();
					if (null == b) {
						return;
					}
				} else {
					bitmap = MemoryCache.get(this.memoryKey);
					// A recycled bitmap counts as a miss and is loaded again.
					if ((bitmap == null || bitmap.isRecycled())) {
						bitmap = this.loadBitmap();
						if (null == bitmap) {
							return;
						}
					}
				}
			}

			// Checked again because the view may have been rebound during the download. A
			// cancelled result is not delivered, but it stays in the disk and memory caches.
			throwIfCancelled();
			
			if (Thread.interrupted()) {
				throw new LoadCancelledException();
			}
		} catch (LoadCancelledException e) {
			// Returning inside try still runs finally, so the lock is released on every exit,
			// including the early returns after a failed load.
			return;
		} finally {
			this.loadLock.unlock();
		}
		
		// Delivery is posted after the lock is released, so the listener runs outside the per-URL
		// lock.
		if (this.video) {
			final String filePath = videoFilePath;
			post(new Runnable() {public final void run() {
				ImageLoadTask.this.listener.onVideoLoaded(filePath);
			}}, handler, this.engine);
		} else {
			final boolean gif = isGif;
			final Bitmap btmap = bitmap;
			final byte[] barr = b;
			post(new Runnable() { public final void run() {
				if (gif) {
					ImageLoadTask.this.listener.onGifLoaded(barr);
				}else {
					ImageLoadTask.this.listener.onBitmapLoaded(btmap);
				}
			}}, handler, this.engine);
		}
	}
}
