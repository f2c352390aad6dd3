/*
 * Shows a single-choice list of slideshow effects with the saved choice preselected, stores the
 * chosen index in preferences on each tap and notifies an optional listener. The confirm callback
 * may show an interstitial through the shared ad manager.
 */
package com.selvedex.gallery.utils;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvedex.gallery.R;
import com.selvedex.gallery.ads.AdManager;

public class SlideshowEffectDialog {
    Context context;
    private int initialIndex = 0;
    int selectedIndex = -1;
    /**
     * May be null; selections are then still saved, just without notification.
     */
    OnEffectChangedListener listener;
    private final AdManager adManager;

    public SlideshowEffectDialog(Context context) {
        this.context = context;
        adManager = AdManager.getInstance(context);
    }

    private int getSavedEffect() {
        //returns saved position of the item
        return AppController.getSlideshowEffect();
    }

    public void showEffectDialog() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.effectdialogtitle)
                .items(R.array.imageside_effects)
                .itemsCallbackSingleChoice(getSavedEffect(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        //saving the position of the selected item
                        AppController.setSlideshowEffect(position);
                        // Saving happens before the listener runs, so a listener reading the
                        // effect from preferences sees the new choice.
                        if (listener != null) listener.onEffectChanged();
                        // Returning true accepts the tap as the new selection.
                        return true;
                    }
                }).positiveText(R.string.choose).show();

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Any failure from the ad call is swallowed so confirming cannot crash.
                try {

                    if (adManager != null) {
                        adManager.showInterstitialRandomly(5);
                    }

                } catch (Exception e) {
                    // ignored
                }
            }
        });
    }

    /**
     * Interface for receiving callbacks when the user changes the effect.
     */
    public interface OnEffectChangedListener {
        void onEffectChanged();
    }
}
