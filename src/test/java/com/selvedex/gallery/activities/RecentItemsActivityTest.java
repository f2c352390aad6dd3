/*
 * Robolectric test of the recent screen. It marks seven pictures as viewed today by paging through
 * them in the viewer, and adds one recent entry for yesterday directly. It then checks the two day
 * rows, their dates and more markers, and what a tile and the sixth slot open. The last step
 * rebinds today's row with yesterday's data to check that unused slots are hidden.
 */
package com.selvedex.gallery.activities;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecentItemsActivityTest {

    /**
     * NOW is fixed once when the class loads; DAY is one day in milliseconds.
     */
    private static final long NOW = System.currentTimeMillis(), DAY = 24 * 3600 * 1000L;

    @Test
    public void recentShowsViewedPicturesByDayNewestFirstAndOpensPreviewOrTheWholeDay() {
        // Pictures p0 to p6 are one second apart, with p0 the newest, each with its own colour of
        // 0x100000 times i.
        for (int i = 0; i < 7; i++) Host.picture("DCIM/p" + i + ".png", 0x100000 * i, NOW - i * 1000);
        File earlier = Host.picture("DCIM/y.png", 0x0000ff, NOW - DAY);
        GalleryHomeScreen home = Host.startHome();
        // The yesterday entry goes straight into the recent list, with its fields set as shown and
        // a modified time one day back.
        MediaItem viewedYesterday = new MediaItem();
        viewedYesterday.setName(earlier.getPath());
        viewedYesterday.setPath("y.png");
        viewedYesterday.setModifiedTime(NOW - DAY);
        AppController.addRecentImage(viewedYesterday);

        RecyclerView photos = home.findViewById(R.id.recyclerview_images);
        // Position 1 opens p0, as the title check shows.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.aspectImage).performClick();
        Host.settle();
        ViewPager pager = home.findViewById(R.id.demo_pager);
        assertEquals("p0.png", title(home));
        // Paging through all seven marks each one as viewed today.
        for (int i = 1; i < 7; i++) pager.setCurrentItem(i);
        Host.settle();
        home.onBackPressed();
        home.findViewById(R.id.recentLinear).performClick();
        RecentItemsActivity recent = Host.startNext();

        RecyclerView days = recent.findViewById(R.id.recyclerView);
        // One row for today and one for yesterday. Today holds seven pictures and shows its more
        // marker, while yesterday, with a single picture, hides it.
        assertEquals(2, days.getAdapter().getItemCount());
        View today = days.findViewHolderForAdapterPosition(0).itemView;
        View yesterday = days.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(Host.day(System.currentTimeMillis()), text(today, R.id.imagesDate));
        assertEquals(View.VISIBLE, today.findViewById(R.id.txtMore).getVisibility());
        assertEquals(Host.day(NOW - DAY), text(yesterday, R.id.imagesDate));
        assertEquals(View.GONE, yesterday.findViewById(R.id.txtMore).getVisibility());

        today.findViewById(R.id.aspectImage0).performClick();
        Host.settle();
        // The first slot of today shows p6, the last picture paged to.
        assertEquals("p6.png", title(recent));
        // The sixth slot opens the whole day in the detail screen, titled with today's date and
        // listing all 7 pictures.
        today.findViewById(R.id.aspectImage5).performClick();
        RecentImageDetailActivity detail = Host.startNext();
        assertEquals(Host.day(System.currentTimeMillis()), detail.getSupportActionBar().getTitle());
        assertEquals(7, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Rebinding today's row with yesterday's data, a single picture, must leave its second
        // slot invisible.
        days.getAdapter().onBindViewHolder(days.findViewHolderForAdapterPosition(0), 1);
        assertEquals(View.INVISIBLE, today.findViewById(R.id.aspectImage1).getVisibility());
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.demo_pager_title)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

}
