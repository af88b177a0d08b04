package com.fenrebex.sdk.download;

/**
 * What to download: key names the download (record, file name, notification), url the file.
 * finalUrl is filled in when the server redirects.
 */
public final class DownloadInfo {

    public String key;
    public String url;
    public String finalUrl;
    public String iconUrl;
    public String title;
    public boolean silent;
    public boolean ongoing;
    public String productId;
    public String channel;

    public DownloadInfo(String key, String url) {
        this.key = key;
        this.url = url;
    }
}
