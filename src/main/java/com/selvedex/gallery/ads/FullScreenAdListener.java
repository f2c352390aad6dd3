package com.selvedex.gallery.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Listener for the full-screen (interstitial) ad; subclasses override the events they need.
 */
public class FullScreenAdListener extends AdListener {

    protected final Context context;

    public FullScreenAdListener(Context context) {
        this.context = context;
    }
}
