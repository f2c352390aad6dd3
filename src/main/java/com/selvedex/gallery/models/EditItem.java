package com.selvedex.gallery.models;

import com.selvedex.gallery.R;

/**
 * The edit tools. name() is the label shown under the tool's icon.
 */
public enum EditItem {
    SATURATION(R.drawable.ic_saturation);

    public final int iconRes;

    EditItem(int iconRes) {
        this.iconRes = iconRes;
    }
}
