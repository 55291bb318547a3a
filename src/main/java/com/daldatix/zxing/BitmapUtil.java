/*
 * Renders text as a black-on-white QR code bitmap at least 400 pixels square, one pixel per matrix
 * cell.
 */
package com.daldatix.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码生成
 */
public class BitmapUtil {

    private static final int QR_SIZE = 400;

    public static Bitmap createQRCode(String content) throws WriterException {
        // Text the encoder cannot fit into a QR code makes this throw WriterException.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are laid out row by row at index y * width + x, matching the stride width passed
        // to setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
