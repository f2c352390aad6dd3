/*
 * Bitmap helpers for the saturation screen. They decode a file as ARGB_8888, resize it to fit a
 * 1000-pixel box, apply a saturation colour matrix to a mutable copy, and write a PNG back to a
 * path, recycling the written bitmap.
 */
package com.evbenex.saturation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

class BitmapUtils {

    /**
     * Returns false if opening or compressing fails. The bitmap is recycled once compress
     * returns, so callers must not use it after this call.
     */
    static Boolean saveBitmap(String path, Bitmap bmp) {

        boolean isBitmapSaved = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            isBitmapSaved = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (Exception e) {
            // Any exception leaves the result false, including the NullPointerException a null bmp
            // raises at compress.
            isBitmapSaved = false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }

        return isBitmapSaved;
    }

    // Scales the bitmap to fit within 1000x1000, keeping its aspect ratio
    static Bitmap scaleToFit(Bitmap bitmap) {

        // Example: a 4000x2000 image gives ratios 0.25 and 0.5, so the smaller, 0.25, yields
        // 1000x500. A 500x250 image gives 2.0 and 4.0, so it is enlarged to 1000x500.
        final float ratioX = 1000 / (float) bitmap.getWidth();
        final float ratioY = 1000 / (float) bitmap.getHeight();
        final float scale = Math.min(ratioX, ratioY);

        return Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    static Bitmap decodeFile(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(path, options);
    }

    static Bitmap adjustSaturation(Bitmap bitmap, float saturation) {

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        // The filter is applied by drawing the copy onto its own canvas. Saturation 0 gives
        // greyscale and 1 leaves colours unchanged.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(result);
        c.drawBitmap(result, 0, 0, paint);

        return result;
    }
}
