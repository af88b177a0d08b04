package com.fenrebex.sdk.download;

/**
 * One byte range of a download, fetched by one DownloadRunnable. completedSize counts the bytes
 * written from start on and is what a resumed download continues from.
 */
public final class DownloadChunk {

    public final int threadId;
    public final String taskKey;
    public final String url;
    public final long start;
    public final long end;
    public volatile long completedSize;

    public DownloadChunk(int threadId, String key, String url, long start, long end) {
        this.threadId = threadId;
        this.taskKey = key;
        this.url = url;
        this.start = start;
        this.end = end;
    }
}
