/*
 * Robolectric test of the favourites screen. It marks a picture as a favourite from the home
 * screen's viewer, then opens the favourites screen from home, checks that it lists just that
 * picture, and taps it to open the viewer.
 */
package com.selvedex.gallery.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecentImageDetailActivityTest {

    @Test
    public void favouritesRowListsPicturesMarkedInPreviewAndTapOpensPreview() {
        long now = System.currentTimeMillis();
        Host.picture("DCIM/f.png", 0xff0000, now);
        Host.picture("DCIM/g.png", 0x00ff00, now - 1000);
        GalleryHomeScreen home = Host.startHome();
        RecyclerView photos = home.findViewById(R.id.recyclerview_images);
        // The tile at adapter position 2 is g.png, as the final title check confirms.
        photos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.aspectImage).performClick();
        Host.settle();
        ((Toolbar) home.findViewById(R.id.demo_pager_toolbar)).getMenu().performIdentifierAction(R.id.favorite, 0);
        // The toast text confirms the favourite was stored.
        assertEquals("Item added to favorite list.", ShadowToast.getTextOfLatestToast());
        // Back closes the viewer, so the favourites link on home can be clicked.
        home.onBackPressed();
        home.findViewById(R.id.favouritesLinear).performClick();
        RecentImageDetailActivity favourites = Host.startNext();

        assertEquals("Favorite Items", favourites.getSupportActionBar().getTitle());
        RecyclerView grid = favourites.findViewById(R.id.recyclerView);
        // Only the one marked picture is listed.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aspectImage).performClick();
        Host.settle();
        assertEquals("g.png", ((TextView) favourites.findViewById(R.id.demo_pager_title)).getText().toString());
    }
}
