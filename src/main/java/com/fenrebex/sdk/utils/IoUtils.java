package com.fenrebex.sdk.utils;

import java.io.Closeable;

public final class IoUtils {

    private IoUtils() {
    }

    // Closes c if it is not null, ignoring any failure.
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
        }
    }
}
