/*
 * Seeds three media files with falling timestamps and opens SearchActivity over the home screen.
 * It checks that the list starts with every file newest first, narrows to names containing the
 * typed text regardless of case, returns to all files on empty text, and opens the preview on a
 * tap. Each row's file is read back through the MediaItem tagged on its image view.
 */
package com.selvedex.gallery.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.models.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void listsAllMediaFiltersByNameIgnoringCaseAndTapOpensPreview() {
        long now = System.currentTimeMillis();
        Host.picture("DCIM/Cat.png", 0xff0000, now);
        Host.picture("DCIM/dog.png", 0x00ff00, now - 1000);
        Host.video("Movies/catvid.mp4", now - 2000);
        GalleryHomeScreen home = Host.startHome();
        SearchActivity search = Host.start(new Intent(home, SearchActivity.class));
        RecyclerView results = search.findViewById(R.id.searchList);
        EditText field = search.findViewById(R.id.edtSearch);
        // Order follows the timestamps: Cat.png now, dog.png a second earlier, catvid.mp4 two
        // seconds earlier.
        assertEquals(Arrays.asList("Cat.png", "dog.png", "catvid.mp4"), names(results));
        // Upper-case CAT still matches Cat.png and the start of catvid.mp4, but not dog.png.
        field.setText("CAT");
        Host.settle();
        assertEquals(Arrays.asList("Cat.png", "catvid.mp4"), names(results));
        field.setText("");
        Host.settle();
        assertEquals(3, names(results).size());
        field.setText("vid");
        Host.settle();
        // Only catvid.mp4 contains vid, so adapter position 0 is that file.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aspectImage).performClick();
        Host.settle();
        assertEquals("catvid.mp4", ((TextView) search.findViewById(R.id.demo_pager_title)).getText().toString());
    }

    private static List<String> names(RecyclerView results) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, which covers all three rows here; a longer list would
        // need scrolling first.
        for (int i = 0; i < results.getChildCount(); i++) {
            View image = results.getChildAt(i).findViewById(R.id.aspectImage);
            // getPath() on the tagged MediaItem gives the bare file name, as the expected lists
            // show.
            names.add(((MediaItem) image.getTag(R.id.tag_item)).getPath());
        }
        return names;
    }
}
