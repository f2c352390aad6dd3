/*
 * A pill-shaped text label: white text over a dark rounded rectangle, with PADDING (12, passed
 * through FastScroller.dpToPx) on every side. setText stores the string and invalidates, and both
 * intrinsic sizes are measured from that current text, so a caller sets the text before sizing the
 * bounds. Alpha and colour filter go to both paints.
 */
package app.recyclerview.fastscroll;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * The rounded label drawn beside the thumb. Its intrinsic size follows the text.
 */
class BubbleDrawable extends Drawable {
    private static final int PADDING = FastScroller.dpToPx(12);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String text = "";

    BubbleDrawable() {
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(FastScroller.dpToPx(16));
        backgroundPaint.setColor(0xFF424242);
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    /**
     * Shortens the text with an ellipsis so that the whole bubble, padding included, fits in
     * maxWidth.
     */
    public String ellipsize(float maxWidth, String text) {
        // The result is only returned; this.text is unchanged until the caller passes it to
        // setText. For example, if PADDING were 30 px, a maxWidth of 200 leaves 140 px for the
        // text.
        return TextUtils.ellipsize(text, textPaint, maxWidth - 2 * PADDING, TextUtils.TruncateAt.END).toString();
    }

    @Override
    public int getIntrinsicWidth() {
        // The text starts at left + PADDING in draw, so one PADDING on each side matches it.
        return (int) textPaint.measureText(text) + 2 * PADDING;
    }

    @Override
    public int getIntrinsicHeight() {
        // The ascent is negative, so descent minus ascent is the full line height.
        return (int) (textPaint.descent() - textPaint.ascent()) + 2 * PADDING;
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Half the height gives fully round ends.
        float radius = rect.height() / 2;
        // The clip is undone by restore, so it does not reach later drawing on the same canvas.
        canvas.save();
        // The bounds grow while the bubble unfolds, so the text is clipped to them.
        canvas.clipRect(getBounds());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // This centres the glyph box vertically: with ascent -30, descent 8 and centerY 50, the
        // baseline is 50 - (-22 / 2) = 61.
        float baseline = rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(text, rect.left + PADDING, baseline, textPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, and setAlpha can fade the whole label.
        return PixelFormat.TRANSLUCENT;
    }
}
