package com.fenrebex.sdk.download;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved state of one download (a row of DownloadDatabase with its chunks). path is the file
 * being written (".tmp" until complete), totalSize the server's file size (below 1 if unknown).
 */
public final class DownloadRecord {

    // What DownloadTask does with a record it finds at start.
    public enum RecordState {
        Status_start,
        Status_continue,
        Status_install,
        Status_open
    }

    public String key;
    public String url;
    public String path;
    public long totalSize;
    public long downloaded;
    public int progress;
    public String packageName;
    public String redirectUrl;
    public int state;
    public int startSent;
    public int completeSent;
    public List<DownloadChunk> chunks = new ArrayList<>();
    // Set to stop the chunks of this download; not saved.
    public volatile boolean stopped;
    private String entryKey;

    public DownloadRecord(String url, String key) {
        this.url = url;
        this.key = key;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }
}
