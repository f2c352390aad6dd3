/*
 * Subclasses the gestures library's image view without adding behaviour, keeping the constructors
 * used from code and from layout inflation.
 */
package com.selvedex.gallery.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable image of the full-screen pager.
 */
public class GestureImageView extends com.alexvasilkov.gestures.views.GestureImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
