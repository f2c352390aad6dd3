/*
 * Robolectric test of the excluded-folders screen, reached from the home menu through the settings
 * screen. It excludes one album before start, removes that entry, undoes the removal and removes
 * it again. It then checks that leaving the screen reloads the home grid and the albums tab.
 * withText finds the snackbar's UNDO button by its label.
 */
package com.selvedex.gallery.activities;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.Settings.GallerySettings;
import com.selvedex.gallery.models.AlbumItem;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExcludedFoldersScreenTest {

    /**
     * Depth-first search through the view tree for a TextView whose text equals the given string
     * exactly. It returns the first match or null.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void removingAFolderFromTheListUndoAndLeavingReloadsTheTabs() {
        // Two pictures in separate folders, timestamped 10 and 5 days after the epoch.
        Host.picture("DCIM/Camera/a.png", 0xff0000, 10 * 86400_000L);
        File trips = Host.picture("Pictures/Trips/c.png", 0x0000ff, 5 * 86400_000L).getParentFile();
        Host.install();
        // The album at index 1 is the Trips folder, as the row's name and path checks below
        // confirm, and its bucket id is stored as the excluded entry.
        AlbumItem album = new MediaLoader(Host.app()).getAlbums().get(1);
        AppController.addExcludedFolder("" + album.getBucketId());
        GalleryHomeScreen home = Host.startHome();
        RecyclerView grid = home.findViewById(R.id.recyclerview_images);
        // With Trips excluded, the photo grid's adapter counts 2 entries.
        assertEquals(2, grid.getAdapter().getItemCount());

        shadowOf(home).clickMenuItem(R.id.action_settings);
        Host.<GallerySettings>startNext().findViewById(R.id.excludefolder).performClick();
        ExcludedFoldersScreen screen = Host.startNext();
        RecyclerView list = screen.findViewById(R.id.excludeFolderRecycler);
        View row = list.getChildAt(0);
        assertEquals("Trips", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals(trips.getPath(), ((TextView) row.findViewById(R.id.txtPath)).getText().toString());

        row.findViewById(R.id.imgCancel).performClick();
        // Posted work on the main looper runs before the adapter count and the stored exclusions
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(Collections.emptyList(), AppController.getExcludedFolders());
        // Undo must restore both the row and the stored bucket id.
        withText(screen.getWindow().getDecorView(), "UNDO").performClick();
        Host.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppController.getExcludedFolders().contains("" + album.getBucketId()));

        View cancel = list.getChildAt(0).findViewById(R.id.imgCancel);
        // The cancel view is clicked twice, and leaving with back must still reload home so that
        // the grid counts 4 entries and the albums tab 2.
        cancel.performClick();
        cancel.performClick();
        screen.onBackPressed();
        Host.settle();
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.albumsView)).getAdapter().getItemCount());
    }
}
