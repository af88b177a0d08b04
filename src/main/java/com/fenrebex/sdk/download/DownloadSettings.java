package com.fenrebex.sdk.download;

import android.content.Context;

/**
 * Where and how downloads are stored. maxRetry is how often fetching the file info is retried
 * after a network error (3 seconds apart).
 */
public final class DownloadSettings {

    public Context context;
    public DownloadDatabase database;
    public int threadCount = 2;
    public String downloadDir;
    public int maxRetry = 3;

    public DownloadSettings(Context context, String downloadDir) {
        this.context = context;
        this.downloadDir = downloadDir;
        this.database = new DownloadDatabase(context);
    }
}
