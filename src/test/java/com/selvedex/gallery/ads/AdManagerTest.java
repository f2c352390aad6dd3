/*
 * Checks AdManager's interstitial and rating prompts from the home screen. The interstitial loads
 * only while the user is not subscribed, and the settings banner stays hidden with no ad
 * delivered. The rating dialog shows at random about one call in six until the user taps through
 * to the store.
 */
package com.selvedex.gallery.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.Settings.GallerySettings;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private static InterstitialAd interstitial(AdManager ads) throws Exception {
        // Reads the private interstitialAd field by reflection, so renaming that field breaks this
        // test.
        Field field = AdManager.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(ads);
    }

    @Test
    public void adsAreAskedForOnlyWhileNotAdFreeAndNoAnswerBreaksAnything() throws Exception {
        GalleryHomeScreen home = Host.startHome();
        InterstitialAd interstitial = interstitial(AdManager.getInstance(home));
        assertTrue(interstitial.isLoading());
        shadowOf(home).clickMenuItem(R.id.listSettings);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnApply).performClick();
        Host.settle();
        GallerySettings settings = Host.start(new Intent(home, GallerySettings.class));
        assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());

        // Subscribing goes through a static AppController call. After settling, the interstitial
        // is no longer loading.
        AppController.setSubscribed(true);
        Host.settle();
        assertFalse(interstitial.isLoading());
        settings = Host.start(new Intent(home, GallerySettings.class));
        assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void ratingShowsAboutOneTimeInSixUntilTheUserRates() {
        AdManager ads = AdManager.getInstance(Host.startHome());
        int before = ShadowDialog.getShownDialogs().size();
        // With a one-in-six chance, 600 calls average 100 shows with a standard deviation near
        // 9.1. The 50 to 150 window leaves more than five deviations on either side, so random
        // failures are very unlikely.
        for (int i = 0; i < 600; i++) ads.maybeShowRating(6);
        int shown = ShadowDialog.getShownDialogs().size() - before;
        assertTrue("shown " + shown, shown > 50 && shown < 150);

        // Tapping rate opens the app's own store page and records that the dialog was acted on,
        // after which no further calls show it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rating).performClick();
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.selvedex.gallery"), store.getData());
        assertTrue(AppController.isRateUsDialogOpened());
        before = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 100; i++) ads.maybeShowRating(6);
        assertEquals(before, ShadowDialog.getShownDialogs().size());
    }
}
