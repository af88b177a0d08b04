/*
 * Encodes QR codes through ZXing's QRCodeWriter, forcing a zero margin on top of whatever hints
 * the caller passes.
 */
package ixrovik.mimibao.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * A QR code writer that leaves out the white quiet zone around the code.
 */
public class MyQRCodeWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {
        // A fresh map is filled, so a null or unmodifiable caller map still works and is never
        // changed.
        Map<EncodeHintType, Object> noMargin = new EnumMap<>(EncodeHintType.class);
        if (hints != null) {
            noMargin.putAll(hints);
        }
        // Put after putAll, so it overrides any MARGIN the caller gave.
        noMargin.put(EncodeHintType.MARGIN, 0);
        return new QRCodeWriter().encode(contents, format, width, height, noMargin);
    }
}
