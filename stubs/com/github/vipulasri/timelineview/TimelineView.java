// Stand-in for TimelineView (com.github.vipulasri.timelineview, not served here): a timeline's marker,
// a filled circle on a vertical line.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    /**
     * The attrs are passed on but not read, so line and marker colours and the marker size are
     * fixed, unlike the library's TimelineView, which takes them from XML.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(x, 0, x, getHeight(), paint);
        paint.setColor(0xFF3F51B5);
        canvas.drawCircle(x, y, Math.min(x, 10 * density), paint);
    }
}
