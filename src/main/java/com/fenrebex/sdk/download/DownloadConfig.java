package com.fenrebex.sdk.download;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the chunks of downloads: executor runs each DownloadRunnable, maxRetryCount is how often a
 * chunk is retried after a network error (3 seconds apart), progressRecorder saves chunk progress.
 */
public final class DownloadConfig {

    public DownloadSettings settings;
    public Executor executor;
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
    public int maxRetryCount = 3;
    public DownloadDatabase progressRecorder;

    public DownloadConfig(DownloadSettings settings) {
        this.settings = settings;
        this.progressRecorder = settings.database;
        this.executor = Executors.newCachedThreadPool();
    }
}
