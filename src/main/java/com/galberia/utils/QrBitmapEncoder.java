package com.galberia.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws the text of a ZXing encode intent as a black-on-white barcode. It reads the extras the
 * ZXing app's encode screen takes: ENCODE_DATA (the text) and ENCODE_FORMAT (a BarcodeFormat
 * name, QR_CODE when absent). The image is a square of 7/8 of the screen's shorter side.
 */
public class QrBitmapEncoder {

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public QrBitmapEncoder(Context context, Intent intent) {
        contents = intent.getStringExtra("ENCODE_DATA");
        String formatName = intent.getStringExtra("ENCODE_FORMAT");
        format = formatName == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(formatName);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dimension = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 8;
    }

    /**
     * The barcode, or null when there is no text or the format cannot hold it.
     */
    public Bitmap encodeAsBitmap() {
        if (contents == null || contents.length() == 0) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension);
        } catch (WriterException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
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
