/*
 * Checks the static lists and settings kept by AppController: that the running application is its
 * instance, that a grid setting lands in the "settings" preferences, and how the recent and
 * favourite lists add and remove entries. Paths are stored in MediaItem's name field.
 */
package com.selvedex.gallery.utils;

import android.content.Context;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.models.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void onCreateSetsUpTheSettingsPreferencesEveryScreenReads() {
        assertSame(Host.app(), AppController.getInstance());
        AppController.setMediaGridColumns(5);
        // The column count is stored under "media_grid" in the preferences file named "settings".
        assertEquals(5, Host.app().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("media_grid", 0));
    }

    @Test
    public void recentListHasNoDuplicatesAndKeepsTheNewestHundred() throws Exception {
        AppController.addRecentImage(item("/p/a.png"));
        AppController.addRecentImage(item("/p/b.png"));
        AppController.addRecentImage(item("/p/A.PNG"));
        // Adding "/p/A.PNG" replaces "/p/a.png" because paths match without regard to case; the
        // new entry goes to the end.
        assertEquals(Arrays.asList("/p/b.png", "/p/A.PNG"), names(AppController.getRecentImages()));
        AppController.removeRecentImage("/P/B.png");
        assertEquals(Arrays.asList("/p/A.PNG"), names(AppController.getRecentImages()));
        for (int i = 0; i < 120; i++) {
            AppController.addRecentImage(item("/p/" + i + ".png"));
        }
        ArrayList<String> recent = names(AppController.getRecentImages());
        assertEquals(100, recent.size());
        // After the removal one entry is left, and 120 more make 121. Keeping the newest 100 drops
        // "/p/A.PNG" and 0 to 19, so the list runs from 20 to 119.
        assertEquals("/p/20.png", recent.get(0));
        assertEquals("/p/119.png", recent.get(99));
    }

    @Test
    public void favouritesAreStoredAndRemovedByPath() throws Exception {
        AppController.setFavImages(new ArrayList<>(Arrays.asList(item("/p/a.png"), item("/p/b.png"))));
        // Removal also matches paths without regard to case, and an unknown path leaves the list
        // as it was.
        AppController.removeFavImage("/P/A.png");
        assertEquals(Arrays.asList("/p/b.png"), names(AppController.getFavImages()));
        AppController.removeFavImage("/p/none.png");
        assertEquals(Arrays.asList("/p/b.png"), names(AppController.getFavImages()));
    }

    private static MediaItem item(String path) {
        MediaItem item = new MediaItem();
        item.setName(path);
        return item;
    }

    private static ArrayList<String> names(ArrayList<MediaItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (MediaItem item : items) names.add(item.getName());
        return names;
    }
}
