/*
 * Maps image URLs to files in a per-app picture directory and reads those files back as bytes.
 * getDiskCacheDir picks the external files directory when external storage is mounted and the
 * internal cache directory otherwise, and creates the picture folder if it is missing.
 * getCacheFile names each entry by the Md5Utils.md5 of its URL inside that folder. The context
 * given to the constructor is kept in a package field so ImageLoadTask can rebuild the same paths.
 */
package com.fenrebex.sdk.image;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fenrebex.sdk.utils.IoUtils;
import com.fenrebex.sdk.utils.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DiskCache {
	Context context;
	private final String diskCacheName = "keydot_DiskCache";

	public DiskCache(Context context) {
		this.context = context;
	}

	/**
	 * Returns the empty string when context is null or the chosen root is null, since
	 * getExternalFilesDir can return null.
	 */
	static String getDiskCacheDir(Context context) {
		String tempPath = "";

		if (null != context) {
			File rootDirectory = null;
			String directoryName = "";
			if (isExternalStorageMounted()) {
				directoryName = "picture";
				// Both branches end at <root>/LKSDKDownload/picture; they differ only in where the
				// root ends and the subfolder begins.
				rootDirectory = context.getExternalFilesDir("LKSDKDownload");
			} else {
				rootDirectory = context.getCacheDir();
				directoryName = "LKSDKDownload/picture";
			}
			if (null != rootDirectory) {

				// create sub directory LKSDKDownload/picture
				File temp = new File(rootDirectory.getAbsolutePath()
						+ File.separator + directoryName);
				if (!temp.exists()) {
					// The folder is created as a side effect of asking for the path, so every
					// lookup also makes sure it exists.
					temp.mkdirs();
				}
				tempPath = rootDirectory.getAbsolutePath() + File.separator
						+ directoryName;
			}
		}

		return tempPath;
	}

	static boolean isExternalStorageMounted() {
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED));
	}

	public final File getCacheFile(String url) {
		// file inside directory : LKSDKDownload/picture
		File cacheFile = null;
		if (!TextUtils.isEmpty(url)) {
			// create MD5 code from url
			String md5_url = Md5Utils.md5(url);
			// ImageLoadTask rebuilds this same directory and digest by hand when it reads or
			// writes an entry, so both name the same file.
			cacheFile = new File(getDiskCacheDir(context), md5_url);
		}
		return cacheFile;
	}

	/**
	 * Returns null if the file can't be opened or read, and an empty array for a zero-length file.
	 */
	static byte[] readFileBytes(File file) {
		byte[] b = null;
		int length = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
		byte[] buffer = new byte[2048];
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);

			while ((length = fis.read(buffer)) >= 0) {
				out.write(buffer, 0, length);
			}

			b = out.toByteArray();
		} catch (IOException e) {
		} finally {
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly(fis);
		}

		return b;
	}
}
