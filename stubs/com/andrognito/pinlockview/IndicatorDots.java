// Stand-in for PinLockView's IndicatorDots (com.andrognito.pinlockview, not served here): a row of
// PIN_LENGTH dots, as many of them filled as digits entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private int filled;

    /**
     * The attrs are passed on but not read, so dot size and colours are fixed, whereas the
     * library's IndicatorDots takes them from its XML attributes.
     */
    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot = 14 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFF607D8B);
        paint.setStrokeWidth(dot / 8);
    }

    void setFilled(int count) {
        filled = count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (dot * (2 * PinLockView.PIN_LENGTH - 1)), widthMeasureSpec),
                resolveSize((int) dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - dot * (2 * PinLockView.PIN_LENGTH - 1)) / 2;
        float radius = dot / 2 - paint.getStrokeWidth();
        for (int i = 0; i < PinLockView.PIN_LENGTH; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + dot * (2 * i) + dot / 2, getHeight() / 2f, radius, paint);
        }
    }
}
