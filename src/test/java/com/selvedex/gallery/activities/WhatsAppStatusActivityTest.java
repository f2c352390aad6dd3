/*
 * Drives WhatsAppStatusActivity, opened through the home screen's whatsAppStatusListener view,
 * against status files seeded under STATUSES and saved copies under StatusSaver. Each test reaches
 * the two pager tabs through page and grid and picks tiles by adapter position, where position 0
 * is a date header in these fixtures. Results are read from dialogs, toasts, the saver folder and
 * MediaStore. Background copies and deletes are waited on through toast, which settles repeatedly
 * until the closing toast appears.
 */
package com.selvedex.gallery.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.models.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppStatusActivityTest {

    /**
     * DAY is 24 × 3600 × 1000 = 86,400,000 ms. NOW is taken once when the class loads, so every
     * seeded file shares one reference time.
     */
    private static final long NOW = System.currentTimeMillis(), DAY = 24 * 3600 * 1000L;
    /**
     * Relative path under external storage where the seeded status files are placed.
     */
    private static final String STATUSES = "WhatsApp/Media/.Statuses/";
    /**
     * Expected data of the intent fired when no app is installed to launch.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.whatsapp";

    @Test
    public void statusesTabListsStatusesUnderDateHeadersOrShowsEmptyViewOpeningStore() {
        GalleryHomeScreen home = Host.startHome();
        // No statuses exist yet, so the first tab shows its empty view.
        View empty = page(open(home), 0);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noDataLayout).getVisibility());
        empty.findViewById(R.id.btnOpenWhatsApp).performClick();
        assertEquals(STORE, shadowOf(Host.app()).getNextStartedActivity().getDataString());

        // The files are seeded after the first activity is open, so a second open is needed to see
        // them.
        statuses();
        WhatsAppStatusActivity a = open(home);
        assertTrue(((TextView) a.findViewById(R.id.txtItemCounts)).getText().toString().startsWith("1) Open WhatsApp"));
        TabLayout tabs = a.findViewById(R.id.whatsAppTabLayout);
        assertEquals("Saved Statuses", tabs.getTabAt(1).getText().toString());
        assertEquals(2, tabs.getTabCount());
        assertEquals(View.GONE, page(a, 0).findViewById(R.id.noDataLayout).getVisibility());
        // a.png and c.mp4 fall on NOW's day, newest first, and b.png two days back gets its own
        // header. That gives five rows for three files.
        assertEquals(Arrays.asList(Host.day(NOW), "a.png", "c.mp4", Host.day(NOW - 2 * DAY), "b.png"), rows(grid(a, 0)));
    }

    @Test
    public void tapPreviewsInDownloadModeAndDownloadSavesOnce() {
        statuses();
        WhatsAppStatusActivity a = open(Host.startHome());
        // Position 1 is a.png, the first file under the top header.
        tile(grid(a, 0), 1).performClick();
        Host.settle();
        Toolbar toolbar = a.findViewById(R.id.demo_pager_toolbar);
        assertEquals(View.VISIBLE, a.findViewById(R.id.demo_pager).getVisibility());
        assertTrue(toolbar.getMenu().findItem(R.id.download).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.delete).isVisible());
        // In status preview the toolbar offers download, not delete.
        toolbar.getMenu().performIdentifierAction(R.id.download, 0);
        assertEquals("a.png downloaded successfully.", alert());
        File saved = new File(Environment.getExternalStorageDirectory(), "StatusSaver/a.png");
        assertTrue(saved.exists());
        // The copy must be registered in MediaStore with this description, and exactly once.
        try (Cursor c = Host.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "_data = ? AND description = 'edited_from_gallery'", new String[]{saved.getPath()}, null)) {
            assertEquals(1, c.getCount());
        }
        // A second download of the same file finds the saved copy and only warns.
        toolbar.getMenu().performIdentifierAction(R.id.download, 0);
        assertEquals("a.png is downloaded already. Go to saved whatsApp Statuses tab to check.", alert());
    }

    @Test
    public void selectAllThenDownloadSelectedCopiesEveryStatus() {
        statuses();
        WhatsAppStatusActivity a = open(Host.startHome());
        // A long press enters selection mode and shows operationLayout.
        tile(grid(a, 0), 1).performLongClick();
        Host.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.operationLayout).getVisibility());
        choose(a, "Select All");
        // Select All counts the three files but not the two headers. The select-all text reads
        // Items(s) while a single tap reads Item(s), and both must match the app's strings
        // exactly.
        assertEquals("3 Items(s)", a.selectCountText.getText().toString());
        choose(a, "Deselect All");
        assertFalse(((MediaItem) tile(grid(a, 0), 1).getTag(R.id.tag_item)).isHidden());
        choose(a, "Select All");
        choose(a, "Download Selected");
        toast("Selected statuses downloaded successfully.");
        String[] saved = new File(Environment.getExternalStorageDirectory(), "StatusSaver").list();
        Arrays.sort(saved);
        assertEquals(Arrays.asList("a.png", "b.png", "c.mp4"), Arrays.asList(saved));
        // The newest shown dialog is the progress dialog, which must be dismissed once the copy
        // ends.
        Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertEquals("Downloading...", ((TextView) progress.findViewById(R.id.txtTitle)).getText().toString());
        assertFalse(progress.isShowing());
        // After the download a tap counts one item, so the earlier selection of three is not
        // carried over.
        tile(grid(a, 0), 1).performClick();
        assertEquals("1 Item(s)", a.selectCountText.getText().toString());
    }

    @Test
    public void savedTabListsSaverFolderWhenShownPreviewsAndDeletesSelected() {
        // s.png exists before the activity opens and t.png only after it, yet both must appear. So
        // the saved tab reads its folder when it is shown rather than at activity start.
        Host.picture("StatusSaver/s.png", 0xff0000, NOW);
        WhatsAppStatusActivity a = open(Host.startHome());
        Host.picture("StatusSaver/t.png", 0x00ff00, NOW - 1000);
        ((ViewPager) a.findViewById(R.id.whatsAppPager)).setCurrentItem(1);
        Host.settle();
        RecyclerView grid = grid(a, 1);
        // Both saved files share NOW's day, so one header precedes them.
        assertEquals(Arrays.asList(Host.day(NOW), "s.png", "t.png"), rows(grid));
        tile(grid, 2).performClick();
        Host.settle();
        Toolbar toolbar = a.findViewById(R.id.demo_pager_toolbar);
        assertEquals("t.png", ((TextView) a.findViewById(R.id.demo_pager_title)).getText().toString());
        // Saved-file preview hides download and offers favorite instead.
        assertFalse(toolbar.getMenu().findItem(R.id.download).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.favorite).isVisible());

        // A long press on s.png then a tap on t.png selects both saved files for deletion.
        tile(grid, 1).performLongClick();
        tile(grid, 2).performClick();
        Host.settle();
        a.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        toast("Files are deleted successfully.");
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "StatusSaver").list().length);
        // With the folder empty, the saved tab switches to its empty view.
        assertEquals(View.VISIBLE, page(a, 1).findViewById(R.id.noDataLayout).getVisibility());
        // Leaving and returning to the saved tab makes it re-read the folder and pick up u.png.
        Host.picture("StatusSaver/u.png", 0x0000ff, NOW);
        ((ViewPager) a.findViewById(R.id.whatsAppPager)).setCurrentItem(0);
        ((ViewPager) a.findViewById(R.id.whatsAppPager)).setCurrentItem(1);
        Host.settle();
        tile(grid(a, 1), 1).performClick();
        // The count restarts at one, without the two deleted files.
        assertEquals("1 Item(s)", a.selectCountText.getText().toString());
    }

    @Test
    public void toolbarActionOpensWhatsAppOrItsStorePage() throws Exception {
        WhatsAppStatusActivity a = open(Host.startHome());
        // With nothing installed to launch, the menu action falls back to the STORE page.
        shadowOf(a).clickMenuItem(R.id.whatsApp);
        assertEquals(STORE, shadowOf(Host.app()).getNextStartedActivity().getDataString());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a main/launcher activity for the package makes the same action start that
        // activity instead.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        shadowOf(a).clickMenuItem(R.id.whatsApp);
        assertEquals(whatsApp, shadowOf(Host.app()).getNextStartedActivity().getComponent());
    }

    private static void statuses() {
        Host.picture(STATUSES + "a.png", 0xff0000, NOW);
        Host.video(STATUSES + "c.mp4", NOW - 1000);
        Host.picture(STATUSES + "b.png", 0x00ff00, NOW - 2 * DAY);
    }

    private static WhatsAppStatusActivity open(GalleryHomeScreen home) {
        // Each call clicks again and takes the newly started activity, so calling it twice yields
        // two separate instances.
        home.findViewById(R.id.whatsAppStatusListener).performClick();
        return Host.startNext();
    }

    private static View page(Activity a, int i) {
        // The fragment's view exists only once the pager has built that page. That is why the
        // saved tab is selected and settled before grid(a, 1) is used.
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.whatsAppPager)).getAdapter()).getItem(i).getView();
    }

    private static RecyclerView grid(Activity a, int i) {
        return page(a, i).findViewById(R.id.demo_grid);
    }

    private static View tile(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so this works only
        // for visible positions.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.aspectImage);
    }

    /** Each row's header text or file name. */
    private static List<String> rows(RecyclerView grid) {
        // Scrolling to each position and idling the main looper lets the row be laid out before
        // its holder is looked up. Header rows have no aspectImage and are read from imagesDate
        // instead.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            View image = row.findViewById(R.id.aspectImage);
            rows.add(image == null ? ((TextView) row.findViewById(R.id.imagesDate)).getText().toString()
                    : ((MediaItem) image.getTag(R.id.tag_item)).getPath());
        }
        return rows;
    }


    /** Lets the background copy or delete finish, until the toast that ends it shows. */
    private static void toast(String text) {
        // Runs up to ten settle rounds. The assertion after the loop fails with the last toast
        // text if the expected one never came.
        for (int i = 0; i < 10 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) Host.settle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String alert() {
        // Reads the message of the newest dialog, which the download action uses for both the
        // success notice and the already-saved notice.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Opens the selection bar's "more" popup and picks the entry with that title. */
    private static void choose(Activity a, String title) {
        a.findViewById(R.id.btn_more).performClick();
        // Settling first lets the popup appear before Host.choose looks for the entry.
        Host.settle();
        Host.choose(title);
    }
}
