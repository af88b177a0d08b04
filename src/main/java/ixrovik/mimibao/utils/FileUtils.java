/*
 * Saves a network picture by streaming an HTTP GET into a new file, asking the media scanner to
 * index it, and reporting the outcome with a toast posted to the main thread. On any exception the
 * partly written file is deleted. createTmpFile only makes the empty target file for a camera
 * capture. extension, toast and closeQuietly serve the download path.
 */
package ixrovik.mimibao.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: saving a picture from the network, and the temporary file a camera capture is
 * written to.
 */
public class FileUtils {

    /**
     * Downloads url into dir and adds it to the media store, then toasts the result. Blocking: call
     * it from a worker thread.
     */
    public static void downloadFile(Context context, String url, String dir) {
        // The application context is used because the toast is posted later and must not hold on
        // to the calling activity.
        final Context appContext = context.getApplicationContext();
        // Declared outside try, so catch can delete the file and finally can close the streams.
        File file = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // For example, ".../a.PNG?w=100" saved at millis 1557127757362 becomes
            // "IMG_1557127757362.png".
            file = new File(folder, "IMG_" + System.currentTimeMillis() + extension(url));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, such as 404 or 304, goes to catch, so no empty picture is
            // kept.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // Scanning makes the gallery list the new file; no callback is needed, so both last
            // arguments are null.
            MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
            toast(appContext, "图片已保存至" + file.getParent());
        } catch (Exception e) {
            e.printStackTrace();
            // file is set as soon as the name is built, so a failure before any byte is written
            // still tries to delete it.
            if (file != null) {
                file.delete();
            }
            toast(appContext, "图片保存失败");
        } finally {
            // Streams close before disconnect, and each close is attempted even if the other is
            // null.
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Creates an empty "IMG_yyyyMMdd_HHmmss*.jpg" in the app's external Pictures folder (cache folder
     * when external storage is unavailable) for the camera to write into.
     */
    public static File createTmpFile(Context context) throws IOException {
        // getExternalFilesDir returns null when external storage is unavailable.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // createTempFile adds random characters between the name and ".jpg", so two captures in
        // the same second still get different files.
        return File.createTempFile(name, ".jpg", dir);
    }

    /**
     * ".png" / ".gif" / ".webp" / ".jpeg" when the url's path ends so, else ".jpg".
     */
    private static String extension(String url) {
        String path = url;
        // The query is cut off so that "x.png?w=100" is still seen as ending in ".png".
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String ext : new String[]{".png", ".gif", ".webp", ".jpeg"}) {
            if (lower.endsWith(ext)) {
                return ext;
            }
        }
        return ".jpg";
    }

    private static void toast(final Context context, final String text) {
        // Posting to the main looper lets the toast be shown from the worker thread that
        // downloads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
