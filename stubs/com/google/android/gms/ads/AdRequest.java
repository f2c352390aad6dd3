// Stand-in for Google Mobile Ads' AdRequest: there is no ad server here, so every request is answered
// "no fill" (ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Runs the "no fill" answer on the main thread a second later, as a server's answer would come.
     * Not at once: AdManager asks for a new interstitial on every failure, and an answer posted with no
     * delay would keep the main looper busy for ever.
     */
    static void answerNoFill(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, 1000);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
