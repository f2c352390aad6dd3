/*
 * Drives the full-screen image viewer through the home and album screens in Robolectric and checks
 * what each action leaves behind: opening, swiping and closing, details, share and set-as intents,
 * rename, favourites, delete, slideshow timing, video playback and listener count. Each test seeds
 * pictures on external storage through Host, opens the viewer by tapping a tile, and then acts on
 * the viewer's toolbar menu through the menu helper. The helper methods at the end find views, run
 * menu actions and query the media store. Most of them call Host.settle before asserting, so
 * queued work has finished first.
 */
package com.selvedex.gallery.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.AlbumImagesActivity;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerPreviewTest {

    /**
     * Read once, so the pictures seeded in one test keep fixed gaps of 100 seconds between their
     * modified times.
     */
    private static final long NOW = System.currentTimeMillis();
    /**
     * The content URI prefix that the share, set-as and video intents are expected to carry; a
     * file name is appended to it.
     */
    private static final String URI = "content://com.selvedex.gallery.provider/external/DCIM/";

    /**
     * Seeds a as the newest picture and c as the oldest, so swiping forward from b lands on c.
     */
    private static GalleryHomeScreen threePictures() {
        Host.picture("DCIM/a.png", 0xff0000, NOW);
        Host.picture("DCIM/b.png", 0x00ff00, NOW - 100000);
        Host.picture("DCIM/c.png", 0x0000ff, NOW - 200000);
        return Host.startHome();
    }

    @Test
    public void tapOpensSwipeRecordsAndBackArrowOrPullCloses() {
        GalleryHomeScreen home = threePictures();
        Host.tap(home, "b.png");
        ViewPager pager = home.findViewById(R.id.demo_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals("b.png", title(home));
        swipe(pager);
        assertEquals("c.png", title(home));
        // MediaItem.getName holds the full path here, so the last recent entry is matched by its
        // ending; it is the page that was swiped to.
        ArrayList<MediaItem> recent = AppController.getRecentImages();
        assertTrue(recent.get(recent.size() - 1).getName().endsWith("DCIM/c.png"));
        home.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());

        Host.tap(home, "a.png");
        assertEquals("a.png", title(home));
        Toolbar toolbar = home.findViewById(R.id.demo_pager_toolbar);
        // The toolbar's back arrow is an ImageButton child with no id, so every ImageButton child
        // is clicked to reach it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(View.GONE, pager.getVisibility());

        Host.tap(home, "a.png");
        View pull = home.findViewById(R.id.pullBackLayout);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y=50 to half the layout's height in 20-pixel steps, with event
        // times rising, so the pull-back layout sees one drag long enough to dismiss.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= pull.getHeight() / 2; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, pull.getHeight() / 2, 0));
        // Lets the dismiss animation finish before the pager's visibility is checked.
        Host.settle();
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void detailsShowTheFileTheViewerOpenedOn() {
        GalleryHomeScreen home = threePictures();
        Host.tap(home, "a.png");
        menu(home, R.id.details);
        SlidingUpPanelLayout panel = home.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertEquals("File Name : a.png", text(home, R.id.txtFileName));
        // The size text is built with the same formatter, so this test does not depend on how
        // sizes are formatted.
        assertEquals("Size : " + MediaLoader.formatFileSize(picture("a.png").length()), text(home, R.id.txtSize));
        assertEquals("File Type : image/png", text(home, R.id.txtFileType));
        // The pictures Host seeds are expected to be 8 by 8 pixels.
        assertEquals("Resolution : 8 * 8", text(home, R.id.txtWidth));
        assertEquals("File Path : " + picture("a.png").getPath(), text(home, R.id.txtPath));
    }

    @Test
    public void shareAndSetAsOfferTheFileThroughTheProvider() {
        GalleryHomeScreen home = threePictures();
        Host.tap(home, "a.png");
        menu(home, R.id.share);
        // Sharing goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(URI + "a.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(home, R.id.setAs);
        org.robolectric.shadows.ShadowActivity.IntentForResult setAs = shadowOf(home).getNextStartedActivityForResult();
        // Set-as is started for a result with request code 1001, and its real intent is also
        // wrapped in a chooser.
        assertEquals(1001, setAs.requestCode);
        Intent attach = setAs.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse(URI + "a.png"), attach.getData());
    }

    @Test
    public void renameKeepsExtensionAndMovesTheMediaStoreEntry() {
        // A name with two dots checks that the dialog strips only the last extension: it offers
        // "x.y", and "holiday" becomes "holiday.png".
        Host.picture("DCIM/x.y.png", 0xff0000, NOW);
        GalleryHomeScreen home = Host.startHome();
        long id = mediaId("x.y.png");
        Host.tap(home, "x.y.png");
        assertEquals("x.y", rename(home, "holiday"));
        assertTrue(picture("holiday.png").exists());
        assertFalse(picture("x.y.png").exists());
        // The same media store id under the new path shows the row was moved and not deleted and
        // inserted again.
        assertEquals(id, mediaId("holiday.png"));
        assertEquals("holiday.png", title(home));
    }

    @Test
    public void renameRefusesEmptyForbiddenOrTakenNames() {
        GalleryHomeScreen home = threePictures();
        Host.tap(home, "a.png");
        // Tries in turn an empty name, a name with a dot, names with "/", ":" or "*", and "b",
        // which would collide with the existing b.png.
        for (String name : new String[]{"", "x.y", "x/y", "x:y", "x*y", "b"}) {
            rename(home, name);
            assertTrue(name, picture("a.png").exists());
        }
        // The folder still holds exactly the three seeded files, so no refused attempt left a copy
        // behind.
        assertEquals(3, picture("a.png").getParentFile().list().length);
    }

    @Test
    public void starAddsToFavouritesAndSecondTapRemoves() {
        GalleryHomeScreen home = threePictures();
        Host.tap(home, "b.png");
        menu(home, R.id.favorite);
        assertEquals("Item added to favorite list.", ShadowToast.getTextOfLatestToast());
        // The menu icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.icn_fav_selected, shadowOf(favIcon(home)).getCreatedFromResId());
        assertEquals(1, AppController.getFavImages().size());
        assertTrue(AppController.getFavImages().get(0).getName().endsWith("DCIM/b.png"));
        menu(home, R.id.favorite);
        assertEquals(R.drawable.icn_fav_outline, shadowOf(favIcon(home)).getCreatedFromResId());
        assertEquals(0, AppController.getFavImages().size());
    }

    @Test
    public void deleteAsksThenRemovesFileEntryAndItem() {
        GalleryHomeScreen home = threePictures();
        Host.tap(home, "b.png");
        // The picture is starred first, so the test can check that deleting it also removes it
        // from favourites.
        menu(home, R.id.favorite);
        menu(home, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        Host.settle();
        assertFalse(picture("b.png").exists());
        assertEquals(-1, mediaId("b.png"));
        ViewPager pager = home.findViewById(R.id.demo_pager);
        // After deleting b, the pager holds two pages and shows c, the page that followed b, with
        // c's unstarred icon.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("c.png", title(home));
        assertEquals(R.drawable.icn_fav_outline, shadowOf(favIcon(home)).getCreatedFromResId());
        assertFalse(tiles(home).contains("b.png"));
        assertEquals(2, tiles(home).size());
    }

    @Test
    public void slideShowAdvancesOnTheStoredTimeUntilTapOrBack() throws Exception {
        GalleryHomeScreen home = threePictures();
        Host.tap(home, "a.png");
        menu(home, R.id.slideShowTimeOut);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // rdo8 is expected to store 180000 ms and rdo0 3000 ms; both are checked through
        // AppController after the dialog's OK.
        dialog.findViewById(R.id.rdo8).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(180000, AppController.getSlideShowTime());
        menu(home, R.id.slideShowTimeOut);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.rdo0).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(3000, AppController.getSlideShowTime());

        ViewPager pager = home.findViewById(R.id.demo_pager);
        menu(home, R.id.slideShow);
        menu(home, R.id.slideShow);
        assertEquals(View.GONE, home.findViewById(R.id.demo_pager_toolbar).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.slideShowProgress).getVisibility());
        // Waits in real time for up to 20 rounds of 300 ms, which is 6 seconds or twice the 3000
        // ms interval, for the slideshow to leave the first page.
        for (int i = 0; i < 20 && pager.getCurrentItem() == 0; i++) {
            Thread.sleep(300);
            Host.settle();
        }
        assertEquals(1, pager.getCurrentItem());
        // Tapping the shown page stops the slideshow and brings the toolbar back.
        page(pager).findViewById(R.id.photo_full_image).performClick();
        Host.settle();
        assertEquals(View.GONE, home.findViewById(R.id.slideShowProgress).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.demo_pager_toolbar).getVisibility());
        menu(home, R.id.slideShow);
        // Back after a restart has to stop the slideshow too: after 4 seconds, longer than one
        // interval, the pager is still on page 1.
        home.onBackPressed();
        Thread.sleep(4000);
        Host.settle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void videoPagePlaysInAViewer() {
        // The video is newer than the picture, so it is the first item.
        Host.picture("DCIM/a.png", 0xff0000, NOW - 100000);
        Host.video("DCIM/v.mp4", NOW);
        GalleryHomeScreen home = Host.startHome();
        Host.tap(home, "v.mp4");
        View page = page(home.findViewById(R.id.demo_pager));
        assertEquals(View.VISIBLE, page.findViewById(R.id.icnPlayVideo).getVisibility());
        page.findViewById(R.id.photo_full_image).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.parse(URI + "v.mp4"), play.getData());
    }

    @Test
    public void albumScreenTapOpensTheViewerWithOnePageListener() throws Exception {
        GalleryHomeScreen home = threePictures();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        Host.settle();
        RecyclerView albums = home.findViewById(R.id.albumsView);
        albums.getChildAt(0).findViewById(R.id.imgAlbum).performClick();
        // Host.startNext returns the album screen that the album tile's click started.
        AlbumImagesActivity album = Host.startNext();
        Host.tap(album, "b.png");
        // Opening, closing and opening the viewer again checks that the second opening does not
        // add another page-change listener.
        album.onBackPressed();
        Host.tap(album, "b.png");
        assertEquals(View.VISIBLE, album.findViewById(R.id.demo_pager).getVisibility());
        assertEquals("b.png", title(album));
        // ViewPager's listener list is read by reflection because it is private.
        Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(album.findViewById(R.id.demo_pager))).size());
        // The album screen's viewer hides the delete action.
        assertFalse(((Toolbar) album.findViewById(R.id.demo_pager_toolbar)).getMenu().findItem(R.id.delete).isVisible());
    }

    /**
     * Seeded files live under DCIM on the emulated external storage.
     */
    private static File picture(String name) {
        return new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + name);
    }

    /**
     * Looks up the media store row whose _data column is the file's path; -1 means there is no
     * row.
     */
    private static long mediaId(String name) {
        try (Cursor c = Host.app().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data = ?", new String[]{picture(name).getPath()}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Renames the current file through the dialog; returns the name the dialog offered. */
    private static String rename(Activity a, String name) {
        menu(a, R.id.rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's whole view is the EditText, which is prefilled with the current name
        // without its extension.
        EditText input = (EditText) shadowOf(dialog).getView();
        String offered = input.getText().toString();
        input.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        return offered;
    }

    private static android.graphics.drawable.Drawable favIcon(Activity a) {
        return ((Toolbar) a.findViewById(R.id.demo_pager_toolbar)).getMenu().findItem(R.id.favorite).getIcon();
    }

    /**
     * Runs the toolbar menu item as if it had been tapped, then settles so the result is visible.
     */
    private static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.demo_pager_toolbar)).getMenu().performIdentifierAction(id, 0);
        Host.settle();
    }

    /**
     * Ten drags of a tenth of the width to the left add up to one page, so the pager moves forward
     * by one.
     */
    private static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) pager.fakeDragBy(-pager.getWidth() / 10f);
        pager.endFakeDrag();
        Host.settle();
    }

    /** The pager's page on screen. */
    private static View page(ViewPager pager) {
        // The child whose left edge equals the pager's scroll offset is the page on screen; no
        // match fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page");
    }

    private static String title(Activity a) {
        return text(a, R.id.demo_pager_title);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Children without an aspectImage view are skipped; the other tiles are read through the
     * MediaItem in their tag, whose getPath is the bare file name.
     */
    private static ArrayList<String> tiles(Activity a) {
        RecyclerView grid = a.findViewById(R.id.recyclerview_images);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View image = grid.getChildAt(i).findViewById(R.id.aspectImage);
            if (image != null) names.add(((MediaItem) image.getTag(R.id.tag_item)).getPath());
        }
        return names;
    }

}
