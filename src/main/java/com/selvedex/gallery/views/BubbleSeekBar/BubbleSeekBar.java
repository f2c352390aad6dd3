/*
 * Shifts a platform SeekBar by one so that it reads as a column count from 1 to 6. The bar
 * underneath runs 0..5. The constructor's change listener adds MIN before it forwards a value,
 * setProgress subtracts MIN, and onDraw paints the shifted value on the thumb. getProgress is not
 * overridden, so it still returns the raw value, one lower than the count.
 */
package com.selvedex.gallery.views.BubbleSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over the grid column count: its progress is the count itself, from 1 to 6, and the
 * count is drawn on the thumb. The platform bar underneath holds count minus 1.
 */
public class BubbleSeekBar extends SeekBar {

    private static final int MIN = 1, MAX = 6;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A maximum of 5 gives six positions, 0..5, one for each column count.
        setMax(MAX - MIN);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Both arguments carry the same whole count, so raw 0 is reported as 1 and raw
                    // 5 as 6.
                    listener.onProgressChanged(progress + MIN, progress + MIN);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Sets the column count; values outside 1..6 are clamped.
     */
    @Override
    public synchronized void setProgress(int progress) {
        // A count of 4 becomes raw 3. The platform bar clamps the raw value to 0..5, and that
        // clamping is what keeps counts in 1..6.
        super.setProgress(progress - MIN);
    }

    public void setOnProgressChangedListener(ProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect thumb = getThumb().getBounds();
        textPaint.setTextSize(thumb.height() * 0.6f);
        float x = getPaddingLeft() - getThumbOffset() + thumb.exactCenterX();
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline by
        // half the text height and centres the digit on the thumb.
        float y = getPaddingTop() + thumb.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(getProgress() + MIN), x, y, textPaint);
    }

    public static class ProgressChangedListener {

        public void onProgressChanged(int progress, float progressFloat) {
        }
    }
}
