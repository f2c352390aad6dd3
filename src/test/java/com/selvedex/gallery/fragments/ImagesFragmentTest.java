/*
 * Exercises the home screen's photo grid: selection by long press and taps, select-all, delete,
 * move, copy into a new album, share, a camera capture, ordering under date headers, reloads,
 * fast-scroll dragging and header removal after deletes. Most tests seed through startWithMedia
 * and reach rows through tile and click, which settles after each tap. The later tests seed
 * relative to today through day and compare the whole list with rows, which binds every adapter
 * position without layout. Dialog and popup results are read from the newest shown dialog.
 */
package com.selvedex.gallery.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.MediaLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.util.Arrays.asList;

@RunWith(RobolectricTestRunner.class)
public class ImagesFragmentTest {

    /**
     * A fixed local noon, so the one-hour and one-day offsets below land on the intended days.
     */
    static final long DAY = LocalDateTime.of(2024, 5, 10, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    private GalleryHomeScreen home;
    private File a, b;

    /** Grid: [header 10 May, a, b, header 9 May, c, v]; albums Camera (a, b) and Trips (c, v). */
    private void startWithMedia() {
        // a and b keep the seeded files so tests can check their sizes and whether they still
        // exist.
        a = Host.picture("DCIM/Camera/a.png", 0xff0000, DAY);
        b = Host.picture("DCIM/Camera/b.png", 0x00ff00, DAY - 3600_000);
        Host.picture("Pictures/Trips/c.png", 0x0000ff, DAY - 86400_000);
        // 90,000,000 ms is 25 hours, so v.mp4 lands an hour before c.png on the previous day and
        // sorts after it.
        Host.video("Pictures/Trips/v.mp4", DAY - 90000_000);
        home = Host.startHome();
    }

    private RecyclerView grid() {
        return home.findViewById(R.id.recyclerview_images);
    }

    private View tile(int position) {
        // findViewHolderForAdapterPosition finds only rows that are laid out, which is why the
        // longer lists below use scrolledTile.
        return grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.aspectImage);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        // Settling after each tap lets the selection bar and dialogs update before the next
        // assertion.
        Host.settle();
    }


    /** Chooses the item with this title in the popup menu shown last. */

    /** Taps the album with this name in the album picker shown last. */
    private static void pickAlbum(String name) {
        // Only attached album rows are scanned. A name not found leaves the picker untouched, and
        // every matching row is tapped.
        RecyclerView albums = ShadowDialog.getLatestDialog().findViewById(R.id.album_recyclerView);
        for (int i = 0; i < albums.getChildCount(); i++) {
            View item = albums.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.txtTitle)).getText().toString())) {
                item.findViewById(R.id.imgAlbum).performClick();
            }
        }
        Host.settle();
    }

    private void selectTwo() {
        // Positions 1 and 2 are a.png and b.png under the first header.
        tile(1).performLongClick();
        click(tile(2));
    }

    @Test
    public void longPressStartsSelectionTapsAddOrRemoveAndCloseEndsIt() {
        startWithMedia();
        tile(1).performLongClick();
        Host.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.operationLayout).getVisibility());
        assertEquals("1 item(s)", text(R.id.txt_select_img_count));
        // The size line shows formatFileSize of the selected total, first a alone and then a plus
        // b.
        assertEquals(MediaLoader.formatFileSize(a.length()), text(R.id.txt_select_img_size));
        click(tile(2));
        assertEquals("2 item(s)", text(R.id.txt_select_img_count));
        assertEquals(MediaLoader.formatFileSize(a.length() + b.length()), text(R.id.txt_select_img_size));
        // Tapping a selected tile again removes it from the selection.
        click(tile(2));
        assertEquals("1 item(s)", text(R.id.txt_select_img_count));
        click(home.findViewById(R.id.close_action));
        assertEquals(View.GONE, home.findViewById(R.id.operationLayout).getVisibility());
        assertEquals(View.GONE, grid().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgSelected).getVisibility());
    }

    @Test
    public void selectAllMarksFilesNotHeadersAndAgainDeselects() {
        startWithMedia();
        tile(1).performLongClick();
        click(home.findViewById(R.id.btn_more));
        Host.choose("Select All");
        // Six rows minus two headers leaves four selectable files.
        assertEquals("4 item(s)", text(R.id.txt_select_img_count));
        click(home.findViewById(R.id.btn_more));
        Host.choose("Deselect All");
        // Deselect All ends selection mode entirely, hiding the bar just as close_action does.
        assertEquals(View.GONE, home.findViewById(R.id.operationLayout).getVisibility());
        assertEquals(View.GONE, grid().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgSelected).getVisibility());
    }

    @Test
    public void deleteSelectedRemovesFilesTheirEntriesAndTheEmptyHeader() {
        startWithMedia();
        selectTwo();
        click(home.findViewById(R.id.btn_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.remove));
        // The progress dialog reports files done over files chosen.
        assertEquals("2/2 Files", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtFilesInfo)).getText().toString());
        assertEquals("Files are deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists() || b.exists());
        // With a and b gone, their day header is dropped too, leaving the other header, c.png and
        // v.mp4.
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals("c.png", ((MediaItem) tile(1).getTag(R.id.tag_item)).getPath());
        assertEquals(2, new MediaLoader(Host.app()).loadAlbumMedia("", false).size());
    }

    @Test
    public void moveToAnAlbumMovesTheSelectionIntoItsFolder() {
        startWithMedia();
        tile(1).performLongClick();
        click(home.findViewById(R.id.btn_more));
        Host.choose("Move");
        pickAlbum("Trips");
        // Moving keeps the file name and places the file in the picked album's folder.
        File moved = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/a.png");
        assertTrue(moved.exists());
        assertFalse(a.exists());
        assertEquals("1/1 Files", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtFilesInfo)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // getName() on the tagged MediaItem returns the full path, while getPath() returns the
        // bare name elsewhere in these tests. The moved file still occupies row 1.
        assertEquals(moved.getPath(), ((MediaItem) tile(1).getTag(R.id.tag_item)).getName());
    }

    @Test
    public void newAlbumCreatesAFolderInPicturesAndCopiesTheSelectionThere() {
        startWithMedia();
        tile(1).performLongClick();
        click(home.findViewById(R.id.btn_more));
        Host.choose("Copy");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_add_newalbum));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        Host.find(ask.getWindow().getDecorView(), EditText.class).setText("Holiday");
        // Confirming creates Holiday under the public Pictures directory and copies into it. a
        // stays in place because this is Copy, not Move.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Holiday/a.png").exists());
        assertTrue(a.exists());
    }

    @Test
    public void shareSelectedSendsOneContentUriPerFile() {
        startWithMedia();
        selectTwo();
        click(home.findViewById(R.id.btn_share));
        Intent share = shadowOf(Host.app()).getNextStartedActivity();
        // Two selected files go out as one ACTION_SEND_MULTIPLE with content URIs in selection
        // order, so index 1 is b.png.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertTrue(uris.get(1).getPath().endsWith("/b.png"));
    }

    @Test
    public void cameraPictureInAnEmptyGalleryShowsInTheGridAndOpens() {
        home = Host.startHome();
        // From an empty gallery, the camera action starts an activity for result with an output
        // URI. Its last segment is the file name the app expects back.
        shadowOf(home).clickMenuItem(R.id.camera);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        String name = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // No camera app runs, so the test creates the picture itself under GalleryEdits before
        // delivering RESULT_OK.
        Host.picture("GalleryEdits/" + name, 0x00ff00, System.currentTimeMillis());
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Host.settle();
        assertEquals(1, grid().getAdapter().getItemCount());
        Host.tap(home, name);
        assertEquals(name, text(R.id.demo_pager_title));
    }

    @Test
    public void gridListsEveryFileNewestFirstUnderDateHeadersAndReloads() throws Exception {
        // day(n) is noon n days ago. c.png a minute before b.mp4 keeps both on day 1 with the
        // video first.
        Host.picture("DCIM/a.png", 0xff0000, day(0));
        Host.video("DCIM/b.mp4", day(1));
        Host.picture("Pictures/c.png", 0x0000ff, day(1) - 60000);
        GalleryHomeScreen home = Host.startHome();
        RecyclerView list = home.findViewById(R.id.recyclerview_images);
        // Today's header comes first, so the newest day leads and each day lists its files newest
        // first.
        assertEquals(asList(header(0), "a.png", header(1), "b.mp4", "c.png"), rows(list));

        // d.png, a minute after a.png, moves ahead of it once the list reloads.
        Host.picture("DCIM/d.png", 0x00ff00, day(0) + 60000);
        pull(home.findViewById(R.id.imageRefreshSwipe));
        Host.settle();
        assertEquals(asList(header(0), "d.png", "a.png", header(1), "b.mp4", "c.png"), rows(list));

        Host.video("DCIM/e.mp4", day(2));
        ImagesFragment.refreshHandler.sendEmptyMessage(1001);
        Host.settle();
        // e.mp4, two days back, forms a new last header group.
        assertEquals(asList(header(0), "d.png", "a.png", header(1), "b.mp4", "c.png", header(2), "e.mp4"), rows(list));
    }

    @Test
    public void draggingFastScrollThumbScrollsTheListAndShowsTheRowDate() throws Exception {
        // Ten days of three pictures give 30 tiles and 10 headers, 40 rows in all, which is enough
        // to scroll.
        for (int d = 0; d < 10; d++) {
            for (int k = 0; k < 3; k++) Host.picture("DCIM/" + d + "_" + k + ".png", 0x808080, day(d) - k * 60000);
        }
        RecyclerView list = Host.startHome().findViewById(R.id.recyclerview_images);
        RecyclerView.ItemDecoration scroller = list.getItemDecorationAt(0);
        // The fast scroller is expected as the list's first item decoration and is identified by
        // class name.
        assertEquals("FastScroller", scroller.getClass().getSimpleName());
        list.scrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Drawing onto an offscreen bitmap runs the decoration's drawing code, after which its
        // private touchBounds holds the thumb rectangle.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect thumb = (Rect) field(scroller, "touchBounds");
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY(), 0));
        // Drags half the list height down from the thumb's centre, 50 ms after the press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, thumb.centerX(), thumb.centerY() + list.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View top = list.getChildAt(0);
        // A position past 3 means the list has left the first day's header and its three tiles.
        assertTrue(list.getChildAdapterPosition(top) > 3);
        String row = rowText(top);
        // A tile name begins with its day digit, so 4_1.png maps to header(4), while a header row
        // is compared as it is. This relies on day numbers staying below 10.
        assertEquals(row.endsWith(".png") ? header(row.charAt(0) - '0') : row, field(field(scroller, "bubble"), "text"));
    }

    @Test
    public void deletingDropsTheHeadersOfDaysLeftEmpty() {
        // One picture per day for four days gives eight rows, alternating header and file.
        for (int d = 0; d < 4; d++) Host.picture("DCIM/" + d + ".png", 0x808080, day(d));
        GalleryHomeScreen home = Host.startHome();
        RecyclerView list = home.findViewById(R.id.recyclerview_images);
        assertEquals(asList(header(0), "0.png", header(1), "1.png", header(2), "2.png", header(3), "3.png"), rows(list));
        // Position 3 is 1.png and position 7 is 3.png.
        scrolledTile(list, 3).performLongClick();
        scrolledTile(list, 7).performClick();
        home.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        Host.settle();
        // Days 1 and 3 lost their only file, so their headers go too.
        assertEquals(asList(header(0), "0.png", header(2), "2.png"), rows(list));
    }

    private static View scrolledTile(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Settling after the scroll lets the row be laid out before its holder is looked up.
        Host.settle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.aspectImage);
    }

    private static long day(int daysAgo) {
        Calendar noon = Calendar.getInstance();
        // Only the hour is set; minutes and seconds keep the current time, so the result stays
        // within the same day.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.add(Calendar.DATE, -daysAgo);
        return noon.getTimeInMillis();
    }

    private static String header(int daysAgo) {
        // This default-locale pattern must match the app's header text exactly.
        return new SimpleDateFormat("EEEE, MMM dd yyyy").format(day(daysAgo));
    }

    private static String rowText(View row) {
        TextView date = row.findViewById(R.id.imagesDate);
        // Header rows carry imagesDate, while tiles are read from txtMediaName.
        return (date != null ? date : (TextView) row.findViewById(R.id.txtMediaName)).getText().toString();
    }

    /** The date of each header row and the file name of each tile, as the grid's adapter binds them. */
    private static List<String> rows(RecyclerView list) {
        // Each position gets a freshly created and bound holder, so rows off screen are included
        // without scrolling.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(rowText(row.itemView));
        }
        return rows;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field inherited from
        // a superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** What a pull on the list ends in: Robolectric runs no view animation, so the spinner's end never calls it. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
    }
}
