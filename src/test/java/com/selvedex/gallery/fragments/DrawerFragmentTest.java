/*
 * Opens the home screen's drawer and taps each row, checking the toast, dialog or intent it
 * produces. Home closes the drawer, and rate and about lead to the store page and a contact mail.
 * The remaining rows start their activities, with settings started for a result.
 */
package com.selvedex.gallery.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.Settings.GallerySettings;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.activities.RecentImageDetailActivity;
import com.selvedex.gallery.activities.RecentItemsActivity;
import com.selvedex.gallery.activities.WhatsAppStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    /**
     * Returns the next started activity, or null when the row started none. The queue is consumed
     * as it is read.
     */
    private static Intent tap(GalleryHomeScreen home, int rowId) {
        home.findViewById(rowId).performClick();
        Host.settle();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        GalleryHomeScreen home = Host.startHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        Host.settle();
        tap(home, R.id.homeLinear);
        assertEquals("Home", ShadowToast.getTextOfLatestToast());
        // Choosing home only closes the drawer and shows a toast.
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        Intent store = tap(home, R.id.rateUsLinear);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.selvedex.gallery"), store.getData());

        tap(home, R.id.aboutUsLinear);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());
        about.findViewById(R.id.btn_contactus).performClick();
        Intent mail = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipient is read from R.string.contactus_email, so the test follows whatever that
        // resource holds.
        assertArrayEquals(new String[]{home.getString(R.string.contactus_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertEquals(GallerySettings.class.getName(), tap(home, R.id.settingsLinear).getComponent().getClassName());
        // Settings is started for a result, so it also appears in the activity's for-result record
        // with request code 274.
        assertEquals(274, shadowOf(home).getNextStartedActivityForResult().requestCode);
        assertEquals(WhatsAppStatusActivity.class.getName(), tap(home, R.id.whatsAppStatusListener).getComponent().getClassName());
        assertEquals(RecentItemsActivity.class.getName(), tap(home, R.id.recentLinear).getComponent().getClassName());
        // The favourites row opens RecentImageDetailActivity.
        assertEquals(RecentImageDetailActivity.class.getName(), tap(home, R.id.favouritesLinear).getComponent().getClassName());
    }
}
