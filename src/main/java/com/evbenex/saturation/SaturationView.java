package com.evbenex.saturation;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the bitmap with a saturation colour filter as a preview; the bitmap itself is unchanged.
 */
public class SaturationView extends ImageView {

    // The factor ColorMatrix.setSaturation takes: 1 leaves the colours as they are, 0 is grey
    private float saturation = 1f;

    public SaturationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Takes 0..100; 100 is the unchanged picture
    public void setSaturation(float value) {
        saturation = value / 100f;
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public float getSaturation() {
        return saturation;
    }
}
