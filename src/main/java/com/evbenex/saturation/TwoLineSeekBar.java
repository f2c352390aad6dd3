package com.evbenex.saturation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar drawn as two lines: the full range, and over it the part from the start
 * value to the current value, which ends in the thumb. Dragging moves the value in steps.
 */
public class TwoLineSeekBar extends View {

    public interface SeekChangeListener {
        // value is the current value, step the step it moves by
        void onSeekChanged(float value, float step);

        // Called when the finger is lifted
        void onSeekStopped(float value, float step);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float min, max, start, step, value;
    private SeekChangeListener listener;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 4);
        reset();
    }

    // Back to the range 0..100 with the value at 0
    public void reset() {
        setSeekRange(0, 100, 0, 1f);
    }

    // The value is set to start without a callback
    public void setSeekRange(float min, float max, float start, float step) {
        this.min = min;
        this.max = max;
        this.start = start;
        this.step = step;
        value = start;
        invalidate();
    }

    // Clamps to the range and rounds to the step; onSeekChanged is called when the value changes
    public void setValue(float newValue) {
        newValue = min + Math.round((Math.max(min, Math.min(max, newValue)) - min) / step) * step;
        if (newValue == value) return;
        value = newValue;
        invalidate();
        if (listener != null) listener.onSeekChanged(value, step);
    }

    public void setOnSeekChangeListener(SeekChangeListener listener) {
        this.listener = listener;
    }

    private float left() {
        return getPaddingLeft() + radius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - radius;
    }

    private float xOf(float v) {
        return left() + (v - min) / (max - min) * (right() - left());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(xOf(start), y, xOf(value), y, paint);
        canvas.drawCircle(xOf(value), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setValue(min + (event.getX() - left()) / (right() - left()) * (max - min));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onSeekStopped(value, step);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
