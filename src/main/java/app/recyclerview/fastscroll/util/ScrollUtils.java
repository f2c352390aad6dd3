package app.recyclerview.fastscroll.util;

import android.util.DisplayMetrics;

public class ScrollUtils {
    /**
     * Milliseconds needed to scroll one pixel, the same speed LinearSmoothScroller uses (25ms per
     * inch at 160dpi).
     */
    public static float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 25f / displayMetrics.densityDpi;
    }
}
