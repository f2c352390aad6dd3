/*
 * Seeds five pictures and videos in three folders at fixed times, indexes them, and checks
 * MediaLoader's albums, folder exclusion, grouping by day and type filter and sort order. The
 * filter and sort choices are set through AppController before loadAlbumMedia is called.
 */
package com.selvedex.gallery.utils;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.models.AlbumItem;
import com.selvedex.gallery.models.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaLoaderTest {

    /**
     * 20000 days in milliseconds, far enough from the epoch that subtracting hours or days stays
     * positive. The seeded times are: a at DAY, b 1 hour earlier, c 1 day earlier, v 25 hours
     * earlier and m 3 days earlier.
     */
    private static final long DAY = 86400_000L * 20000;
    private MediaLoader loader;

    @Before
    public void media() {
        Host.picture("DCIM/Camera/a.png", 0xff0000, DAY);
        Host.picture("DCIM/Camera/b.png", 0x00ff00, DAY - 3600_000);
        Host.picture("Pictures/Trips/c.png", 0x0000ff, DAY - 86400_000);
        Host.video("Pictures/Trips/v.mp4", DAY - 90000_000);
        Host.video("Movies/m.mp4", DAY - 3 * 86400_000);
        Host.install();
        loader = new MediaLoader(Host.app());
    }

    private static String names(ArrayList<AlbumItem> albums) {
        StringBuilder s = new StringBuilder();
        for (AlbumItem album : albums) s.append(album.getBucketName()).append(' ').append(album.getCount()).append(';');
        return s.toString();
    }

    private static String files(ArrayList<MediaItem> items) {
        StringBuilder s = new StringBuilder();
        for (MediaItem item : items) s.append(item.getPath()).append(';');
        return s.toString();
    }

    @Test
    public void bucketsListEachFolderOnceNewestFirstWithItsCount() {
        // Camera holds a and b, Trips holds c and v, and Movies holds m; albums are ordered by
        // their newest item.
        assertEquals("Camera 2;Trips 2;Movies 1;", names(loader.getAlbums()));
        assertEquals(3, loader.getAlbumCount());
    }

    @Test
    public void excludedFolderLeavesPicturesAndVideosOfTheGridAndTheAlbums() {
        // Index 1 is the Trips album; its bucket id, turned into a string, is what gets excluded.
        String trips = "" + loader.getAlbums().get(1).getBucketId();
        AppController.addExcludedFolder(trips);
        assertEquals("a.png;b.png;m.mp4;", files(loader.loadAlbumMedia("", true)));
        assertEquals("Camera 2;Movies 1;", names(loader.getAlbums()));
        // Loading the excluded album by its own id still returns its items.
        assertEquals("c.png;v.mp4;", files(loader.loadAlbumMedia(trips, false)));
    }

    @Test
    public void groupByDateGroupsByModifiedDayInInputOrderNewestOfEachDayFirst() {
        assertEquals(0, loader.groupByDate(null).size());
        assertEquals(0, loader.groupByDate(new ArrayList<>()).size());
        ArrayList<MediaItem> viewed = new ArrayList<>();
        String[] names = {"a", "b", "c", "d", "e"};
        int[][] dayHour = {{1, 9}, {1, 15}, {2, 8}, {2, 12}, {2, 20}};
        for (int i = 0; i < names.length; i++) {
            MediaItem item = new MediaItem();
            item.setPath(names[i]);
            // GregorianCalendar months count from 0, so 2 is March; the items go in oldest first.
            item.setModifiedTime(new java.util.GregorianCalendar(2024, 2, dayHour[i][0], dayHour[i][1], 0).getTimeInMillis());
            viewed.add(item);
        }
        java.util.LinkedHashMap<String, ArrayList<MediaItem>> days = loader.groupByDate(viewed);
        // Days keep the order in which they first appear in the input, while each day's items come
        // out newest first.
        assertEquals("[Friday, Mar 01 2024, Saturday, Mar 02 2024]", days.keySet().toString());
        assertEquals("b;a;", files(days.get("Friday, Mar 01 2024")));
        assertEquals("e;d;c;", files(days.get("Saturday, Mar 02 2024")));
    }

    @Test
    public void loadAlbumMediaKeepsTheFilteredTypesInTheChosenOrder() {
        // By default items are sorted by modified time, newest first, and both types are included.
        assertEquals("a.png;b.png;c.png;v.mp4;m.mp4;", files(loader.loadAlbumMedia("", true)));
        AppController.setFilterPhotos("photos");
        assertEquals("a.png;b.png;c.png;", files(loader.loadAlbumMedia("", true)));
        AppController.setFilterPhotos("videos");
        assertEquals("v.mp4;m.mp4;", files(loader.loadAlbumMedia("", true)));
        AppController.setFilterPhotos("all");
        AppController.setSortPhotosOrder("asc");
        assertEquals("m.mp4;v.mp4;c.png;b.png;a.png;", files(loader.loadAlbumMedia("", true)));
        AppController.setSortPhotos("name");
        // Sorting by name with ascending order orders by file name, so m.mp4 comes before v.mp4.
        assertEquals("a.png;b.png;c.png;m.mp4;v.mp4;", files(loader.loadAlbumMedia("", true)));
        AppController.setSortPhotosOrder("desc");
        assertEquals("v.mp4;m.mp4;c.png;b.png;a.png;", files(loader.loadAlbumMedia("", true)));
    }
}
