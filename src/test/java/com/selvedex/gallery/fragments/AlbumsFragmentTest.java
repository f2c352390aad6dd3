/*
 * Seeds two folders, Camera with two pictures and Trips with a picture and a video, then opens the
 * albums tab of the home screen. It checks album tiles, counts and order, reloads through
 * refreshHandler and the swipe listener, and folder exclusion. albumsTab must run first in each
 * test because it also sets home.
 */
package com.selvedex.gallery.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumsFragmentTest {

    /**
     * A fixed local noon keeps every seeded timestamp away from midnight, so day boundaries do not
     * depend on when the test runs.
     */
    private static final long DAY = LocalDateTime.of(2024, 5, 10, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    private GalleryHomeScreen home;

    private RecyclerView albumsTab() {
        Host.picture("DCIM/Camera/a.png", 0xff0000, DAY);
        Host.picture("DCIM/Camera/b.png", 0x00ff00, DAY - 3600_000);
        Host.picture("Pictures/Trips/c.png", 0x0000ff, DAY - 86400_000);
        Host.video("Pictures/Trips/v.mp4", DAY - 90000_000);
        home = Host.startHome();
        ((TabLayout) home.findViewById(R.id.storageTabLayout)).getTabAt(1).select();
        // Settling lets the albums tab load before the list is returned.
        Host.settle();
        return home.findViewById(R.id.albumsView);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }


    @Test
    public void albumsTabListsFoldersNewestFirstAndReloads() throws Exception {
        RecyclerView albums = albumsTab();
        // Albums are ordered by their newest file: Camera's a.png at DAY beats Trips's c.png,
        // which is a day earlier.
        assertEquals("2 Albums", ((TextView) home.findViewById(R.id.txtItemCounts)).getText().toString());
        assertEquals(2, albums.getChildCount());
        assertEquals("Camera", text(albums.getChildAt(0), R.id.txtTitle));
        assertEquals("Trips", text(albums.getChildAt(1), R.id.txtTitle));
        // A folder's count includes videos, so Trips counts its picture and its video.
        assertEquals("2 items", text(albums.getChildAt(1), R.id.txtCount));
        assertNotNull(((ImageView) albums.getChildAt(0).findViewById(R.id.imgAlbum)).getDrawable());

        Host.picture("Pictures/New/n.png", 0xffffff, DAY + 86400_000);
        // The message is delivered straight to the fragment's static handler, which reloads the
        // list.
        AlbumsFragment.refreshHandler.sendEmptyMessage(1001);
        Host.settle();
        assertEquals("New", text(albums.getChildAt(0), R.id.txtTitle));

        Host.picture("Pictures/Newer/n.png", 0xffffff, DAY + 2 * 86400_000);
        // The swipe listener sits in SwipeRefreshLayout's private mListener field and is called
        // directly instead of simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.albumRefreshSwipe))).onRefresh();
        Host.settle();
        // New and Newer join Camera and Trips, for four albums in all.
        assertEquals(4, albums.getAdapter().getItemCount());
        assertEquals("Newer", text(albums.getChildAt(0), R.id.txtTitle));

        // A folder holding only a video still becomes an album and leads when its file is the
        // newest.
        Host.video("Movies/Clips/m.mp4", DAY + 3 * 86400_000);
        AlbumsFragment.refreshHandler.sendEmptyMessage(1001);
        Host.settle();
        assertEquals("Clips", text(albums.getChildAt(0), R.id.txtTitle));
    }

    @Test
    public void excludeFolderRemovesItsTileAndItsMediaFromThePhotosGrid() {
        RecyclerView albums = albumsTab();
        View trips = albums.getChildAt(1);
        trips.findViewById(R.id.txtMenu).performClick();
        Host.settle();
        ListView menu = Host.find(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), ListView.class);
        assertEquals("Exclude folder", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);
        Host.settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the main looper is idled here, so the removal has started but not finished when the
        // next taps arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // taps on the tile while it is being removed do nothing
        trips.findViewById(R.id.imgAlbum).performClick();
        trips.findViewById(R.id.txtMenu).performClick();
        // No new popup opens, and the earlier menu popup is already dismissed.
        assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
        Host.settle();
        assertEquals(1, albums.getAdapter().getItemCount());
        // The excluded entry resolves back to the Trips album name through MediaLoader.
        assertEquals("Trips", MediaLoader.getAlbumInfo(Host.app(), AppController.getExcludedFolders().get(0)).get("name"));

        ImagesFragment.refreshHandler.sendEmptyMessage(1001);
        Host.settle();
        // Three rows remain in the photos grid: Camera's day header plus a.png and b.png. Trips's
        // files and their header are gone.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recyclerview_images)).getAdapter().getItemCount());
    }
}
