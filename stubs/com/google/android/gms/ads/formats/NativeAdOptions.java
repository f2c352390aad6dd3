// Stand-in for Google Mobile Ads' NativeAdOptions: no options apply, as no native ad is ever loaded.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
