/*
 * Robolectric tests of the home screen. They cover billing restore, the exit dialog, tab and media
 * counts, the blurred header picture, the lock screen start, the list options dialog and the
 * toggle for showing names. Store is a fake billing service that the shadow application binds in
 * place of the store. Each homeOwning call starts a fresh home screen, which asks that service for
 * purchases and records the result in AppController.
 */
package com.selvedex.gallery.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.request.RequestOptions;
import com.selvedex.gallery.views.LockView.LockScreenActivity;
import java.io.File;
import java.lang.reflect.Field;
import jp.wasabeef.glide.transformations.BlurTransformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class GalleryHomeScreenTest {

    /** The store, answering that the user owns these subscriptions with this purchase data. */
    private static class Store extends IInAppBillingService.Stub {
        /**
         * Parallel lists: the purchase data at index i belongs to the item at index i.
         */
        final ArrayList<String> items, data;

        Store(ArrayList<String> items, ArrayList<String> data) {
            this.items = items;
            this.data = data;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return owned;
        }
    }

    /** Opens the home screen again with the store answering that the user owns the given items. */
    private static GalleryHomeScreen homeOwning(String[] items, String... data) {
        // The shadow application answers a bind with this intent by connecting to the fake Store,
        // so the home screen started next talks to it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Store"),
                new Store(new ArrayList<>(Arrays.asList(items)), new ArrayList<>(Arrays.asList(data))));
        return Host.start(new Intent(Host.app(), GalleryHomeScreen.class));
    }

    @Test
    public void billingRestoreStoresWhatTheStoreAnswers() {
        GalleryHomeScreen home = Host.startHome();
        assertFalse(AppController.isSubscribed());
        assertEquals(View.VISIBLE, home.findViewById(R.id.purchasePlansLinear).getVisibility());
        // The purchase data is JSON. The subscription type and the purchase time asserted below
        // are the values expected from this answer.
        home = homeOwning(new String[]{"remove_ads_1_month"}, "{\"productId\":\"remove_ads_1_month\",\"purchaseTime\":1500000000000}");
        assertTrue(AppController.isSubscribed());
        assertEquals("remove_ads_1_month", AppController.getSubscriptionType());
        assertEquals(1500000000000L, AppController.getPurchaseTime());
        assertEquals(View.GONE, home.findViewById(R.id.purchasePlansLinear).getVisibility());
    }

    @Test
    public void restoreMatchesOwnedIdsAgainstTheRemoveAdsPlans() {
        Host.install();
        // Owning only an id that is not a remove-ads plan leaves the user unsubscribed.
        homeOwning(new String[]{"premium_theme"}, "{\"purchaseTime\":1}");
        assertFalse(AppController.isSubscribed());
        // The upper-case plan id still matches and is stored in lower case, and the purchase time
        // comes from the data entry paired with it, which is 2.
        homeOwning(new String[]{"premium_theme", "REMOVE_ADS_12MONTHS"}, "{\"purchaseTime\":1}", "{\"purchaseTime\":2}");
        assertTrue(AppController.isSubscribed());
        assertEquals("remove_ads_12months", AppController.getSubscriptionType());
        assertEquals(2, AppController.getPurchaseTime());
        // Data that is not JSON turns the subscription off and clears the stored type.
        homeOwning(new String[]{"remove_ads_6_months"}, "unreadable");
        assertFalse(AppController.isSubscribed());
        assertEquals("", AppController.getSubscriptionType());
    }

    @Test
    public void backAsksBeforeExitUnlessAdFree() {
        GalleryHomeScreen home = Host.startHome();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The exit dialog's ad container holds no views here.
        assertEquals(0, ((ViewGroup) exit.findViewById(R.id.adContainer)).getChildCount());
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        // Once subscribed, back finishes the activity at once, with no dialog.
        AppController.setSubscribed(true);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeShowsTabsCountsAndLatestPictureBlurredLocksAndStaysWithAdsWhenUnpaid() throws Exception {
        long now = System.currentTimeMillis();
        // The red picture is the newest of the three, so the header blur must load it.
        File latest = Host.picture("DCIM/Camera/new.png", 0xff0000, now);
        Host.picture("Pictures/old.png", 0x00ff00, now - 60000);
        Host.video("Movies/clip.mp4", now - 120000);
        AppController.setLockEnabled(true);
        // Subscribed is set before start, yet the final check expects false after a start with no
        // store reporting a plan.
        AppController.setSubscribed(true);
        GalleryHomeScreen home = Host.startHome();
        TabLayout tabs = home.findViewById(R.id.storageTabLayout);
        assertEquals("Photos", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Albums", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertEquals("All", shown(home, R.id.txtSelection));
        assertEquals("2 Photos | 1 Videos", shown(home, R.id.txtItemCounts));
        // 2 pictures and 1 video, in 3 albums: DCIM/Camera, Pictures and Movies.
        assertEquals("2 1 3", shown(home, R.id.txt_images_count) + " " + shown(home, R.id.txt_video_count) + " " + shown(home, R.id.txt_albums_count));

        ImageView toolbar = home.findViewById(R.id.imgToolbar);
        assertNotNull(toolbar.getDrawable());
        View header = home.findViewById(R.id.header);
        // The header fills its parent, and the toolbar image is sized to the header's height.
        assertEquals(header.getHeight(), ((View) header.getParent()).getHeight());
        assertEquals(header.getHeight(), toolbar.getHeight());
        // The view's tag holds the image request, and reflection reads its private model, the
        // newest picture's path, and its options, which carry a blur transform for Bitmap.
        assertEquals(latest.getPath(), field(toolbar.getTag(), "model"));
        assertTrue(((RequestOptions) field(toolbar.getTag(), "requestOptions")).getTransformations().get(Bitmap.class) instanceof BlurTransformation);

        // With the lock enabled, starting home also starts the lock screen with Type set to
        // Unlock.
        Intent lock = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("Unlock", lock.getStringExtra("Type"));
        assertFalse(AppController.isSubscribed());
    }

    @Test
    public void listingOptionsOpenWithStoredChoicesApplyReshapesGridAndMenuTogglesNames() {
        long now = System.currentTimeMillis();
        Host.video("DCIM/b.mp4", now);
        Host.video("DCIM/a.mp4", now - 86400000L);
        Host.picture("DCIM/c.png", 0xff0000, now - 60000);
        // The stored choices show only photos in 5 columns, so of the three files only c.png is
        // counted.
        AppController.setFilterPhotos("photos");
        AppController.setMediaGridColumns(5);
        GalleryHomeScreen home = Host.startHome();
        assertEquals("Photos 1 Photos", shown(home, R.id.txtSelection) + " " + shown(home, R.id.txtItemCounts));
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.listSettings, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens with the stored choices checked, and the labelling switch is on.
        for (int id : new int[]{R.id.rdoPhotos, R.id.rdoDate, R.id.rdoDescending, R.id.rdo5, R.id.switchLabeling}) {
            assertTrue(((CompoundButton) dialog.findViewById(id)).isChecked());
        }
        // Picks videos, sort by name ascending and 2 columns, turns the labelling switch off by
        // clicking it, then applies.
        for (int id : new int[]{R.id.rdoVideos, R.id.rdoName, R.id.rdoAscending, R.id.rdo2, R.id.switchLabeling, R.id.btnApply}) {
            dialog.findViewById(id).performClick();
        }
        Host.settle();
        // The choices are stored as these lower-case words, and labels are off.
        assertEquals("videos name asc 2 false", AppController.getFilterPhotos() + " " + AppController.getSortPhotos() + " "
                + AppController.getSortPhotosOrder() + " " + AppController.getMediaGridColumns() + " " + AppController.isShowLabelPhotos());
        assertEquals("Videos 2 Videos", shown(home, R.id.txtSelection) + " " + shown(home, R.id.txtItemCounts));
        TabLayout tabs = home.findViewById(R.id.storageTabLayout);
        // Leaving the Photos tab and returning keeps the videos filter.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        assertEquals("Videos 2 Videos", shown(home, R.id.txtSelection) + " " + shown(home, R.id.txtItemCounts));
        RecyclerView list = home.findViewById(R.id.recyclerview_images);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Sorted by name ascending, with names hidden because labelling was turned off.
        assertEquals("a.mp4 b.mp4 ", names(list, View.GONE));

        // Each use of the menu action flips whether the names show, and the list keeps its order.
        menu.performIdentifierAction(R.id.action_display_names, 0);
        Host.settle();
        assertEquals("a.mp4 b.mp4 ", names(list, View.VISIBLE));
        menu.performIdentifierAction(R.id.action_display_names, 0);
        Host.settle();
        assertEquals("a.mp4 b.mp4 ", names(list, View.GONE));
    }

    /** The names on the grid's rows, each checked to show as given. */
    private static String names(RecyclerView list, int visibility) {
        // Each name is followed by a space, so the result ends with one.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtMediaName);
            assertEquals(visibility, name.getVisibility());
            names.append(name.getText()).append(' ');
        }
        return names.toString();
    }

    private static String shown(GalleryHomeScreen home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, and
        // throws if the field is missing.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
