/*
 * Checks two BitmapUtils helpers under Robolectric's native graphics mode, so real pixels are read
 * back: the saturation adjustment, and the fitting of a bitmap's longer side to 1000 pixels.
 */
package com.evbenex.saturation;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    @Test
    public void saturationFactorGreysAtZeroAndKeepsColoursAtOne() {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        int grey = BitmapUtils.adjustSaturation(red, 0f).getPixel(1, 1);
        // At factor 0, red, green and blue must be equal, giving a grey, though the test does not
        // fix which grey.
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));
        assertEquals(Color.RED, BitmapUtils.adjustSaturation(red, 1f).getPixel(1, 1));
        // The source bitmap must still be red afterwards, so the adjustment has to leave its input
        // untouched.
        assertEquals(Color.RED, red.getPixel(1, 1));
    }

    @Test
    public void scaleToFitFitsTheLongerSideTo1000KeepingTheRatio() {
        Bitmap wide = BitmapUtils.scaleToFit(Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888));
        assertEquals(1000, wide.getWidth());
        assertEquals(250, wide.getHeight());
        // Small bitmaps are scaled up too: the 20-pixel side becomes 1000, a factor of 50, and 10
        // × 50 gives a width of 500.
        Bitmap small = BitmapUtils.scaleToFit(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        assertEquals(500, small.getWidth());
        assertEquals(1000, small.getHeight());
    }
}
