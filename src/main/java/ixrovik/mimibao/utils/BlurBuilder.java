package ixrovik.mimibao.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

/**
 * Frosted background for the "send" dialog: MainActivity takes a snapshot of its window (below the
 * status bar) before showing ChooseSendTypeFragment, which shows a blurred copy of it behind its
 * content. Surface-backed views such as the map are not drawn into the snapshot.
 */
public class BlurBuilder {

    /**
     * The snapshot is shrunk by this factor before blurring; the ImageView scales it back up.
     */
    private static final float BITMAP_SCALE = 0.125f;
    private static final int BLUR_RADIUS = 4;
    private static final int BLUR_PASSES = 3;

    private static Bitmap snapshot;
    private static boolean blurFlag;

    /**
     * Draws the activity's window into a bitmap and keeps it, without the status bar strip.
     */
    public static void snapShotWithoutStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            snapshot = null;
            return;
        }
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = Math.max(0, Math.min(frame.top, height - 1));
        try {
            Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(full));
            snapshot = Bitmap.createBitmap(full, 0, statusBarHeight, width, height - statusBarHeight);
            if (snapshot != full) {
                full.recycle();
            }
        } catch (OutOfMemoryError e) {
            snapshot = null;
        }
    }

    /**
     * A blurred, down-scaled copy of the last snapshot for imageView, or null when there is no
     * snapshot; isBlurFlag() tells which.
     */
    public static Bitmap blur(ImageView imageView) {
        blurFlag = false;
        if (snapshot == null || snapshot.isRecycled()) {
            return null;
        }
        int w = Math.max(1, Math.round(snapshot.getWidth() * BITMAP_SCALE));
        int h = Math.max(1, Math.round(snapshot.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(snapshot, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < BLUR_PASSES; i++) {
            blurLines(pixels, tmp, h, w, w, 1);
            blurLines(tmp, pixels, w, h, 1, w);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        blurFlag = true;
        return small;
    }

    /**
     * Whether the last blur() produced a picture.
     */
    public static boolean isBlurFlag() {
        return blurFlag;
    }

    /**
     * Box blur along `lines` lines of `len` pixels; pixel j of line l is at l * lineStep + j * pixStep.
     */
    private static void blurLines(int[] in, int[] out, int lines, int len, int lineStep, int pixStep) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int j = 0; j < len; j++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                int end = Math.min(len - 1, j + BLUR_RADIUS);
                for (int k = Math.max(0, j - BLUR_RADIUS); k <= end; k++) {
                    int c = in[base + k * pixStep];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + j * pixStep] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
