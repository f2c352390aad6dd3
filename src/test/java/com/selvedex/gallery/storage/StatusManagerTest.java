/*
 * Lists a status folder with StatusManager and checks which entries count as media and in what
 * order. It then saves one status and checks existsInSaverDir before and after, and that saving
 * fails once the source file is gone. The folder is empty at first, so the first load returns an
 * empty list.
 */
package com.selvedex.gallery.storage;

import android.os.Environment;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.models.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatusManagerTest {

    /**
     * Path of the status folder relative to external storage.
     */
    private static final String STATUSES = "WhatsApp/Media/.Statuses/";

    @Test
    public void listsOnlyPicturesAndVideosNewestFirstAndKnowsWhatIsSaved() throws IOException {
        Host.install();
        StatusManager statuses = new StatusManager(Host.app());
        assertTrue(statuses.loadStatuses().isEmpty());

        long now = System.currentTimeMillis();
        Host.picture(STATUSES + "old.png", 0xff0000, now - 5000);
        Host.video(STATUSES + "new.mp4", now);
        // A folder named like a picture, a name containing ".nomedia" and a text file are all
        // expected to be left out of the listing.
        Host.picture(STATUSES + "folder.png/inner.png", 0x00ff00, now);
        Host.picture(STATUSES + "x.nomedia.png", 0x00ff00, now);
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), STATUSES + "notes.txt"))) {
            w.write("text");
        }
        List<MediaItem> listed = statuses.loadStatuses();
        List<String> names = new ArrayList<>();
        for (MediaItem item : listed) names.add(item.getPath());
        // Only the video and the real picture are listed, the newer one first.
        assertEquals(Arrays.asList("new.mp4", "old.png"), names);

        assertFalse(statuses.existsInSaverDir("old.png"));
        assertTrue(statuses.saveStatus(listed.get(1)));
        assertTrue(statuses.existsInSaverDir("old.png"));
        assertFalse(statuses.existsInSaverDir("new.mp4"));
        // getName holds the full path, so this deletes the source file of new.mp4 before it is
        // saved.
        new File(listed.get(0).getName()).delete();
        assertFalse(statuses.saveStatus(listed.get(0)));
    }
}
