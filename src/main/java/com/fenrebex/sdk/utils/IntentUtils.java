package com.fenrebex.sdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * An intent that opens file (an APK goes to the installer), shared through the FileProvider
     * of authority from Android N on. With a null file the intent carries no data.
     */
    public static Intent createFileIntent(File file, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (file != null) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = LKFileProvider.getUriForFile(AppContext.get(), authority, file);
            } else {
                uri = Uri.fromFile(file);
            }
            String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "*/*";
            intent.setDataAndType(uri, type);
        }
        return intent;
    }
}
