package com.fenrebex.sdk.download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes into a file at any offset (mode as for RandomAccessFile: "rw", "rwd", ...).
 */
public final class FileWriter extends RandomAccessFile {

    public FileWriter(String path, String mode) throws FileNotFoundException {
        super(path, mode);
    }

    // Forces what was written to the storage device.
    public void flush() throws IOException {
        getFD().sync();
    }

    // Ends the file at the current position, dropping any older content after it.
    public void finish() throws IOException {
        setLength(getFilePointer());
        flush();
    }
}
