/*
 * Pushes a view's content below the status bar on KitKat and later by adding the bar's height to
 * its top padding, optionally growing the view's height by the same amount.
 */
package com.selvedex.gallery.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtils {

    public static void applyStatusBarPadding(View view, boolean extendHeight) {
        if (isKitKatOrLater()) {
            // Adding status bar height to the top padding
            int h = getStatusBarHeight(view.getContext());
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h,
                    view.getPaddingRight(), view.getPaddingBottom());
            if (extendHeight) {
                ViewGroup.LayoutParams lp = com.alexvasilkov.android.commons.ui.Views.getParams(view);
                // Adding to a wrap_content or match_parent height, which are negative constants,
                // yields a small fixed pixel height instead.
                lp.height += h;
            }
        }
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimenSize(context, "status_bar_height");
    }

    private static int getSystemDimenSize(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // If the platform has no such resource, getIdentifier returns 0 and the height is 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

}
