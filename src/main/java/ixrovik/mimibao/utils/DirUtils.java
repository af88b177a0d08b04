package ixrovik.mimibao.utils;

import android.os.Environment;

import java.io.File;

/**
 * Public directories where the app saves files for the user.
 */
public class DirUtils {

    /**
     * The shared camera-roll directory (DCIM), created when missing; saved pictures go here so the
     * gallery shows them.
     */
    public static String getDCIMDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
