package com.selvedex.gallery.utils;

import android.content.Context;

/**
 * Constructed by SearchActivity, which calls nothing on it (its list comes from MediaLoader).
 */
public class GalleryHelper {

    public GalleryHelper(Context context) {
    }
}
