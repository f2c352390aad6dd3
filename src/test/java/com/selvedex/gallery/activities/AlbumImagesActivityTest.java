/*
 * Tests the album screen against files written to external storage at known times: two pictures in
 * a Camera folder, and a picture plus a video in a Trips folder. albumsTab starts home and
 * switches to its albums tab, and open taps an album and takes the activity it starts. The tests
 * then tap tiles, menus and dialogs through Host. Grid positions include date headers: both files
 * of an album fall on one calendar day and share one header row above them.
 */
package com.selvedex.gallery.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumImagesActivityTest {

    /**
     * Uses noon local time, so subtracting an hour or a day lands on predictable calendar days in
     * any time zone.
     */
    private static final long DAY = LocalDateTime.of(2024, 5, 10, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    private AlbumImagesActivity album;
    private File a, c;

    /** Camera holds a and b (10 May), Trips holds c (9 May) and a video; the albums tab of home shows both. */
    private RecyclerView albumsTab() {
        a = Host.picture("DCIM/Camera/a.png", 0xff0000, DAY);
        Host.picture("DCIM/Camera/b.png", 0x00ff00, DAY - 3600_000);
        c = Host.picture("Pictures/Trips/c.png", 0x0000ff, DAY - 86400_000);
        // 90000_000 ms is 25 hours, so the video falls on the same day as c.png, one hour earlier.
        Host.video("Pictures/Trips/v.mp4", DAY - 90000_000);
        GalleryHomeScreen home = Host.startHome();
        ((TabLayout) home.findViewById(R.id.storageTabLayout)).getTabAt(1).select();
        Host.settle();
        return home.findViewById(R.id.albumsView);
    }

    private AlbumImagesActivity open(String name) {
        RecyclerView albums = albumsTab();
        albumItem(albums, name).findViewById(R.id.imgAlbum).performClick();
        return album = Host.startNext();
    }

    /**
     * Searches only the rows currently laid out and matches the album title. It returns null when
     * no row matches.
     */
    private static View albumItem(RecyclerView albums, String name) {
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (name.equals(((TextView) albums.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString())) {
                return albums.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The position is an adapter position with headers included, and the holder must already be
     * bound, or the chained call throws.
     */
    private View tile(int position) {
        RecyclerView grid = album.findViewById(R.id.recyclerview_images);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.aspectImage);
    }

    private String text(int id) {
        return ((TextView) album.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        Host.settle();
    }



    @Test
    public void tapOnAlbumShowsItsFilesWithHeadersAndTapOnFileOpensPreview() {
        open("Trips");
        // Trips holds c.png and v.mp4 on a single day, so two files plus one header make three
        // rows.
        assertEquals("2 Items", text(R.id.txtItemCounts));
        assertEquals(3, ((RecyclerView) album.findViewById(R.id.recyclerview_images)).getAdapter().getItemCount());
        assertNotNull(((ImageView) album.findViewById(R.id.imgToolbar)).getDrawable());
        // Position 2 is the video. The pager has no headers, so the video is page 1 there.
        click(tile(2));
        assertEquals(View.VISIBLE, album.findViewById(R.id.demo_pager).getVisibility());
        assertEquals(1, ((ViewPager) album.findViewById(R.id.demo_pager)).getCurrentItem());
        assertEquals("v.mp4", text(R.id.demo_pager_title));
    }

    @Test
    public void slideshowFromAlbumMenuStartsOnTheAlbumFiles() {
        RecyclerView albums = albumsTab();
        // A minute per slide is far longer than the few seconds Host.settle lets pass, so the
        // slideshow is still running when the assertions look at it.
        AppController.setSlideShowTime(60000);
        click(albumItem(albums, "Trips").findViewById(R.id.txtMenu));
        Host.choose("Slideshow");
        album = Host.startNext();
        assertEquals(View.VISIBLE, album.findViewById(R.id.demo_pager).getVisibility());
        assertEquals(View.VISIBLE, album.findViewById(R.id.slideShowProgress).getVisibility());
        // The pager holds only the two files of Trips.
        assertEquals(2, ((ViewPager) album.findViewById(R.id.demo_pager)).getAdapter().getCount());
        // Pressing back must hide the slideshow's progress view.
        album.onBackPressed();
        assertEquals(View.GONE, album.findViewById(R.id.slideShowProgress).getVisibility());
    }

    @Test
    public void longPressStartsSelectionTapsAddOrRemoveAndCloseEndsIt() {
        open("Trips");
        // Position 1 is c.png, the newer of the two files, placed directly after the header.
        tile(1).performLongClick();
        Host.settle();
        assertEquals(View.VISIBLE, album.findViewById(R.id.operationLayout).getVisibility());
        assertEquals("1 item(s)", text(R.id.txt_select_img_count));
        click(tile(2));
        assertEquals("2 item(s)", text(R.id.txt_select_img_count));
        // Tapping a tile that is already selected removes it from the selection while selection
        // mode lasts.
        click(tile(2));
        assertEquals("1 item(s)", text(R.id.txt_select_img_count));
        click(album.findViewById(R.id.close_action));
        assertEquals(View.GONE, album.findViewById(R.id.operationLayout).getVisibility());
    }

    @Test
    public void selectAllCountsFilesAndAgainDeselects() {
        open("Trips");
        tile(1).performLongClick();
        click(album.findViewById(R.id.btn_more));
        // Select All counts only the two files, not the header row.
        Host.choose("Select All");
        assertEquals("2 item(s)", text(R.id.txt_select_img_count));
        click(album.findViewById(R.id.btn_more));
        Host.choose("Deselect All");
        // Deselecting every file ends selection mode altogether.
        assertEquals(View.GONE, album.findViewById(R.id.operationLayout).getVisibility());
    }

    @Test
    public void deleteSelectedRemovesTheFileFromTheAlbum() {
        open("Trips");
        tile(1).performLongClick();
        click(album.findViewById(R.id.btn_delete));
        // The dialog's remove view confirms the deletion.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.remove));
        assertEquals("Files are deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(c.exists());
        assertEquals("1 Items", text(R.id.txtItemCounts));
        // Only the header and v.mp4 remain.
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.recyclerview_images)).getAdapter().getItemCount());
    }

    @Test
    public void withoutLabelsAnAlbumLeftWithOneFileReloadsAndOpens() {
        // Without labels there are no header rows, so position 0 is the first file.
        AppController.setShowLabelPhotos(false);
        open("Trips");
        tile(0).performLongClick();
        click(album.findViewById(R.id.btn_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.remove));
        assertEquals("1 Items", text(R.id.txtItemCounts));
        // Starting the screen again from the same intent must load the album with its one
        // remaining file.
        album = Host.start(album.getIntent());
        assertEquals("1 Items", text(R.id.txtItemCounts));
    }

    @Test
    public void moveToAnotherAlbumReloadsThisOne() {
        open("Camera");
        // In Camera, a.png at noon comes before b.png from an hour earlier, so position 1 is
        // a.png.
        tile(1).performLongClick();
        click(album.findViewById(R.id.btn_more));
        Host.choose("Move");
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.album_recyclerView);
        // The picker lists the albums, and tapping Trips moves the selected file into that folder.
        click(albumItem(picker, "Trips").findViewById(R.id.imgAlbum));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/a.png").exists());
        assertFalse(a.exists());
        // Camera is left with b.png alone.
        assertEquals("1 Items", text(R.id.txtItemCounts));
    }

    @Test
    public void shareAfterSelectAllSendsOneContentUriPerFile() {
        open("Trips");
        tile(1).performLongClick();
        click(album.findViewById(R.id.btn_more));
        Host.choose("Select All");
        click(album.findViewById(R.id.btn_share));
        Intent share = shadowOf(Host.app()).getNextStartedActivity();
        // The two selected files go out in one multi-item send intent.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The files are shared as content URIs rather than file paths.
        assertEquals("content", uris.get(0).getScheme());
    }
}
