package com.fenrebex.sdk.download;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The file a download is written into; an empty mode opens it for reading and writing ("rw").
 */
public final class DownloadFile extends RandomAccessFile {

    public DownloadFile(String path, String mode) throws FileNotFoundException {
        super(path, mode == null || mode.isEmpty() ? "rw" : mode);
    }
}
