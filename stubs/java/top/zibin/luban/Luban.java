// Stand-in for the Luban image compression library (not served here): only the members this app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses images into JPEG files in the app's cache: the image is scaled down so its longer
 * side is at most 1280 px, turned upright from its EXIF orientation and saved at quality 60.
 * Files under 100 KB, and files that are not images, are returned unchanged.
 */
public class Luban {

    private static final int IGNORE_BELOW_BYTES = 100 * 1024;
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context mContext;
    private final List<String> mPaths = new ArrayList<>();

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<String> paths) {
        mPaths.addAll(paths);
        return this;
    }

    /** Compresses every loaded image, on the calling thread, and returns the files in order. */
    public List<File> get() throws IOException {
        File dir = new File(mContext.getCacheDir(), "luban_disk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        List<File> result = new ArrayList<>();
        for (int i = 0; i < mPaths.size(); i++) {
            File source = new File(mPaths.get(i));
            File target = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
            result.add(compress(source, target));
        }
        return result;
    }

    private File compress(File source, File target) throws IOException {
        if (source.length() < IGNORE_BELOW_BYTES) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return source;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // This stub halves the sample size while the longer side stays at or above 1280 px, then
        // scales down to that cap. Luban instead picks its sample size from the long side and
        // aspect ratio by its own thresholds and sets no fixed cap.
        while (longer / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return source;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation(source));
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FileOutputStream out = new FileOutputStream(target);
        try {
            upright.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            if (upright != bitmap) {
                upright.recycle();
            }
            bitmap.recycle();
        }
        return target;
    }

    private static int rotation(File source) {
        try {
            int orientation = new ExifInterface(source.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
