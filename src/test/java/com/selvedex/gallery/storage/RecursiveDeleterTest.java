/*
 * Deletes a file and a folder through RecursiveDeleter and checks the order of progress callbacks,
 * that both are gone from disk, and that the recent and favourite lists in AppController no longer
 * hold the deleted picture. It then removes one media store row directly with deleteMediaEntry.
 */
package com.selvedex.gallery.storage;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RecursiveDeleterTest {

    @Test
    public void deletesFilesAndFoldersWithTheirStoreEntriesAndListEntries() {
        File a = Host.picture("DCIM/Camera/a.png", 0xff0000, 3000_000);
        File x = Host.picture("DCIM/Old/x.png", 0x00ff00, 2000_000);
        File c = Host.picture("Pictures/c.png", 0x0000ff, 1000_000);
        Host.install();
        // With the default newest-first order, index 0 is a.png, which is then put in both the
        // recent and favourite lists.
        ArrayList<MediaItem> indexed = new MediaLoader(Host.app()).loadAlbumMedia("", false);
        AppController.addRecentImage(indexed.get(0));
        AppController.setFavImages(new ArrayList<>(indexed.subList(0, 1)));
        ArrayList<String> events = new ArrayList<>();
        RecursiveDeleter deleter = new RecursiveDeleter((file, total, done, cancelled) -> events.add(file.getName() + " " + done + "/" + total));

        deleter.deleteAll(new ArrayList<>(Arrays.asList(a.getPath(), x.getParent())));
        // The total counts the two top-level paths; the folder's file x.png and then the folder
        // Old itself are both reported as the second.
        assertEquals(Arrays.asList("a.png 1/2", "x.png 2/2", "Old 2/2"), events);
        assertFalse(a.exists() || x.getParentFile().exists());
        assertEquals(0, AppController.getRecentImages().size());
        assertEquals(0, AppController.getFavImages().size());
        // The store's delete of a row takes its file with it, so a gone file shows the row was deleted.
        deleter.deleteMediaEntry(c);
        assertFalse(c.exists());
    }
}
