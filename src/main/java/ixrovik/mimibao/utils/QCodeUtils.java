/*
 * Builds QR code bitmaps with ZXing, draws a logo into the centre of a code, turns views into
 * bitmaps, writes a bitmap as a PNG under the external storage root and decodes an image file back
 * into a bitmap. Every method is a static helper with no shared state, so they chain by passing
 * bitmaps: a code from generateBitmap can go through addLogo and then saveImageToGallery.
 */
package ixrovik.mimibao.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：二维码生成工具类
 */
public class QCodeUtils {
    /**
     * @param content 需要生成二维码的内容
     * @return 返回生成二维码的图片
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        // The hint sets UTF-8 as the character set, so non-ASCII content such as Chinese text is
        // encoded as UTF-8 bytes.
        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            // ZXing fits the modules and its default quiet zone to the requested size, and the
            // loop below reads exactly width by height cells of the matrix.
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so cell (x, y) goes to index y * width + x;
                    // with width 3, cell (1, 2) lands at index 7. Set modules become 0, which
                    // shows as black once stored as RGB_565, and all other cells become white.
                    if (encode.get(x, y)) {
                        pixels[y * width + x] = 0;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // Offset 0 and a stride of width match that row-major layout; RGB_565 keeps no alpha,
            // so the bitmap is fully opaque.
            Bitmap createBitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
            return createBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when encoding throws WriterException, so callers get null and must check
        // for it.
        return null;
    }

    /**
     * Same pixel conversion as generateBitmap, but the matrix comes from MyQRCodeWriter, so the
     * placement of the code in the bitmap follows that writer.
     */
    public static Bitmap generateBitmapNoWhite(String content, int width, int height) {
        MyQRCodeWriter qrCodeWriter = new MyQRCodeWriter();
        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (encode.get(x, y)) {
                        pixels[y * width + x] = 0;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap createBitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
            return createBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * @param bm   生成的二维码图片
     * @param logo 需要添加到二维码中的logo
     * @return 返回添加好logo的二维码
     * @Description 二维码中心添加logo图片，必须把二维码弄成FFFFFF白色
     */
    public static Bitmap addLogo(Bitmap bm, Bitmap logo) {
        int bmpWidth = bm.getWidth();
        int bmpHeight = bm.getHeight();

        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        // The result is a new ARGB_8888 bitmap the size of the code, so the input bitmap is left
        // as it is and transparent parts of the logo show the code beneath.
        Bitmap newbmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(bm, 0, 0, null);// 在 0，0坐标开始画入 src
        cv.save(); // 保存
        // 计算缩放比例
        float scaleWidth = 1;
        float scale = 1;
        // The divisor doubles until the logo fits within a fifth of each side, using integer
        // division for the bound. For a 500 by 500 code and a 300 by 300 logo the bound is 100:
        // 300 and 150 are too big and 75 fits, so scale ends at 4 and the logo is drawn at a
        // quarter of its size.
        while ((logoWidth / scale > bmpWidth / 5 || logoHeight / scale > bmpHeight / 5)) {
            scale *= 2;
        }
        scaleWidth = (float) (1.0 / scale);
        // 缩放图片动作
        cv.scale(scaleWidth, scaleWidth, bmpWidth / 2, bmpHeight / 2);
        cv.drawBitmap(logo, (bmpWidth - logoWidth) / 2, (bmpHeight - logoHeight) / 2, null);
        cv.restore();// 恢复画布状态
        return newbmp;
    }

    /**
     * @param view 任意View
     * @return View绘制缓存的副本，缓存为空时返回null
     * @Description 从View的绘制缓存中获取图片
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        final boolean drawingCacheEnabled = true;
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        view.buildDrawingCache(drawingCacheEnabled);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {

            // The cache is copied before caching is switched off, so the returned bitmap does not
            // share the view's cache bitmap; when no cache can be built the method returns null
            // and caching stays enabled.
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }


    public static Bitmap getBitmapFromView(View view) {
        // Measuring with UNSPECIFIED in both directions lets the view take the size its content
        // wants, and the layout at 0,0 applies that size before the cache is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        // Unlike getCacheBitmapFromView, this returns the view's cache bitmap itself rather than a
        // copy and leaves caching enabled.
        return drawingCache;
    }


    /**
     * @param context     Context
     * @param bmp         要保存的图片
     * @param imgFileName 文件名称
     * @param isToast     是否弹出保存成功的吐丝
     * @return 返回文件
     * @Description 保存图片到本地
     */
    public static File saveImageToGallery(Context context, Bitmap bmp, String imgFileName, boolean isToast) throws IOException {
        //首先创建图片保存的文件夹
        File appDir = new File(Environment.getExternalStorageDirectory(), "qCode");
        // mkdir creates only this one folder, directly under the external storage root.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        //接着创建图片
        String fileName = imgFileName + ".png";
        File file = new File(appDir, fileName);
        // An existing file with the same name is not rewritten: the method skips writing, posts
        // the already-saved toast when isToast is set and returns the existing file.
        if (!file.exists()) {
            // An IOException from createNewFile reaches the caller, while exceptions raised while
            // writing below are only printed and the file is still returned.
            file.createNewFile();

            try {
                FileOutputStream fos = new FileOutputStream(file);

                // PNG is lossless, so the quality value 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (isToast) {
                // The toast is posted to the main thread, so the calling thread goes on to return
                // the file.
                new Handler(Looper.getMainLooper()).post(() -> ToastUtils.show(context, "图片保存成功"));
                // The media scanner broadcast is sent only inside the isToast branch, so a save
                // with isToast false does not announce the file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
                }
            }
        } else {
            if (isToast) {
                new Handler(Looper.getMainLooper()).post(() -> ToastUtils.show(context, "图片已经保存过了"));
            }
        }
        return file;
    }


    /**
     * @param path sdcard目录下的路径
     * @return 返回sdcard中的图片
     * @Description 获取sdcard中的图片
     */
    public static Bitmap getSDCardImg(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // RGB_565 uses two bytes per pixel instead of four; decodeFile returns null when the file
        // cannot be read or decoded.
        Bitmap bit = BitmapFactory.decodeFile(path, opt);
        return bit;
    }
}
