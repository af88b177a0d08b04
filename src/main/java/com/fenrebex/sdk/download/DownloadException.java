package com.fenrebex.sdk.download;

/**
 * A download failure, told apart by code and subCode:
 * 1_13 file not an apk and under 300 KB; 2_21 no download directory, 2_22 under 200 MB free,
 * 2_23 directory not writable; 3_31 HTTP 404, 3_32 other HTTP status, 3_33 too many redirects;
 * 4_41 / 4_42 network error while fetching the file info (Wi-Fi / other); 5_51 file not
 * allocated; 7_0 unexpected error (see error); 9_42 network error while reading a chunk.
 */
public final class DownloadException extends Exception {

    public final int code;
    public final int subCode;
    // Text for an HTTP status failure, or null.
    public String message;
    // The unexpected exception behind code 7, or null.
    public Throwable error;

    public DownloadException(int code, int subCode) {
        super(code + "_" + subCode);
        this.code = code;
        this.subCode = subCode;
    }
}
