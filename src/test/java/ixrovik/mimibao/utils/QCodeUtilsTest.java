package ixrovik.mimibao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR poster of a packet (CreateCodeActivity) must scan back to the packet's link. */
@RunWith(RobolectricTestRunner.class)
public class QCodeUtilsTest {

    /** The text a QR code scanner reads from bitmap. */
    public static String scan(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    @Test
    public void qrCodeScansBackToItsText() throws Exception {
        String link = "https://server.example/share?packetId=42&名=红包";
        assertEquals(link, scan(QCodeUtils.generateBitmap(link, 300, 300)));
    }

    @Test
    public void codeWithoutQuietZoneStartsAtTheEdge() throws Exception {
        // 210 px is 10 px a module for a 21-module code: the plain code has a white margin, the other none
        assertEquals(0xffffffff, QCodeUtils.generateBitmap("packet 7", 210, 210).getPixel(0, 0));
        assertNotEquals(0xffffffff, QCodeUtils.generateBitmapNoWhite("packet 7", 210, 210).getPixel(0, 0));
    }
}
