// Stand-in for AndroidCommons' Views helper (A. Vasilkov), not served here: inflating a layout into a
// parent and reading a view's layout params, typed as the caller needs.
package com.alexvasilkov.android.commons.ui;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Views {
    private Views() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(ViewGroup parent, @LayoutRes int layoutId) {
        return (T) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewGroup.LayoutParams> T getParams(View view) {
        return (T) view.getLayoutParams();
    }
}
