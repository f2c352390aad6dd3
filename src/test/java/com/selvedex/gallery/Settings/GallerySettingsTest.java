/*
 * Drives the settings screen the way a user would, then checks both the values stored in
 * AppController and their effect on a home screen. Settings is reached either through the home
 * menu or by starting it directly. Each dialog is taken as the latest one shown, edited with key
 * presses or clicks, then confirmed or cancelled. Host.settle after each step lets looper work and
 * background tasks finish before the assertions run.
 */
package com.selvedex.gallery.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GallerySettingsTest {

    private static GallerySettings openSettings(GalleryHomeScreen home) {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Fails if the home screen starts settings with any request code other than 274.
        assertEquals(274, started.requestCode);
        return Host.start(started.intent);
    }

    private static Dialog openGridDialog(GallerySettings settings) {
        settings.findViewById(R.id.media_grid).performClick();
        Host.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Drags a grid bar as the user would, by steps of one column. */
    private static void drag(Dialog dialog, int barId, int steps) {
        SeekBar bar = dialog.findViewById(barId);
        // DPAD keys move a SeekBar by its key increment, which is one step for a maximum of 5.
        // Each press therefore changes the count by one, and presses beyond either end are clamped
        // by the bar.
        int key = steps > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        for (int i = 0; i < Math.abs(steps); i++) bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private static int span(GalleryHomeScreen home, int listId) {
        // The span count of the grid's layout manager is the number of columns the list shows.
        return ((GridLayoutManager) ((RecyclerView) home.findViewById(listId)).getLayoutManager()).getSpanCount();
    }

    @Test
    public void gridDialogSetsColumnsThatTheHomeGridsShowAtOnce() {
        GalleryHomeScreen home = Host.startHome();
        Dialog dialog = openGridDialog(openSettings(home));
        // The default media count is 3, which reads as raw progress 2.
        assertEquals(3 - 1, ((SeekBar) dialog.findViewById(R.id.material_media_seekbar)).getProgress()); // count - 1 underneath
        drag(dialog, R.id.material_media_seekbar, 2);
        // The media bar goes from 3 to 5, and the album bar from its starting 3 to 4.
        drag(dialog, R.id.material_album_seekbar, 1);
        dialog.findViewById(R.id.btn_set).performClick();
        Host.settle();
        assertFalse(dialog.isShowing());
        assertEquals(5, AppController.getMediaGridColumns());
        assertEquals(4, AppController.getAlbumGridColumns());
        // The same home instance must already show the new spans, with no restart.
        assertEquals(5, span(home, R.id.recyclerview_images));
        assertEquals(4, span(home, R.id.albumsView));
    }

    @Test
    public void gridDialogReportsWholeColumnsFromOneToSix() {
        AppController.setMediaGridColumns(4);
        AppController.setAlbumGridColumns(4);
        GallerySettings settings = Host.start(new Intent(Host.app(), GallerySettings.class));
        Dialog dialog = openGridDialog(settings);
        // Nine steps down from 4 stop at 1, and nine steps up stop at 6.
        drag(dialog, R.id.material_media_seekbar, -9);
        drag(dialog, R.id.material_album_seekbar, 9);
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel keeps the stored 4 even though the bars were moved.
        assertEquals(4, AppController.getMediaGridColumns());
        // On a reopened dialog the same drags reach both ends, 1 and 6, whatever values it starts
        // from.
        dialog = openGridDialog(settings);
        drag(dialog, R.id.material_media_seekbar, -9);
        drag(dialog, R.id.material_album_seekbar, 9);
        dialog.findViewById(R.id.btn_set).performClick();
        assertEquals(1, AppController.getMediaGridColumns());
        assertEquals(6, AppController.getAlbumGridColumns());
    }

    @Test
    public void slideshowEffectDialogShowsTheStoredEffectAndChooseStoresTheChoice() {
        AppController.setSlideshowEffect(1);
        GallerySettings settings = openSettings(Host.startHome());
        settings.findViewById(R.id.slideshow_animation).performClick();
        Host.settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's selected index equals the stored effect number.
        assertEquals(1, dialog.getSelectedIndex());
        // Tapping the row at adapter position 3 and then the positive button stores 3.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(3).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle();
        assertEquals(3, AppController.getSlideshowEffect());
    }

    @Test
    public void fastScrollerSwitchStoresTheSettingTheGridsRead() {
        GalleryHomeScreen home = Host.startHome();
        assertTrue(hasFastScroller(home));
        openSettings(home).findViewById(R.id.fastscroller_switch).performClick();
        assertFalse(AppController.isFastScrollerEnabled());
        // A newly started home screen must build its grid without the fast scroller.
        assertFalse(hasFastScroller(Host.start(new Intent(Host.app(), GalleryHomeScreen.class))));
    }

    private static boolean hasFastScroller(GalleryHomeScreen home) {
        RecyclerView list = home.findViewById(R.id.recyclerview_images);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // Matches the decoration by its simple class name, so the test needs no reference to
            // its class.
            if (list.getItemDecorationAt(i).getClass().getSimpleName().equals("FastScroller")) return true;
        }
        return false;
    }
}
