/*
 * A grid of whatever list the starting code put in the static images field, titled from the
 * "title" extra. A tap outside selection opens ImagePagerPreview on that index, and Back closes
 * that viewer before it leaves the screen.
 */
package com.selvedex.gallery.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.selvedex.gallery.R;
import com.selvedex.gallery.adapters.MediaGridAdapter;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.preview.ImagePagerPreview;
import com.selvedex.gallery.utils.AppController;

import java.util.ArrayList;

/**
 * A grid of the pictures the starter puts in images (a day's recents or the favourites), titled
 * with the "title" extra; a tap opens the preview on that picture.
 */
public class RecentImageDetailActivity extends AppCompatActivity {
    /**
     * The static list must be filled before this screen starts. It is read by setItems in onCreate
     * and again on every tap, so each tap uses the list as it stands then.
     */
    public static ArrayList<MediaItem> images;
    private ImagePagerPreview previewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_image_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If the "title" extra is absent, getStringExtra returns null.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(v -> finish());

        previewHelper = new ImagePagerPreview(this, false, false);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, AppController.getMediaGridColumns()));
        // The position is used as an index into images, so it matches only while the adapter's
        // order equals the list's order. Taps made while selecting open nothing.
        MediaGridAdapter adapter = new MediaGridAdapter((position, isSelection) -> {
            if (!isSelection) {
                previewHelper.showImages(images, position);
                previewHelper.showViewer();
            }
        }, this);
        adapter.setItems(images);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // The first Back closes an open viewer; only a Back with no viewer showing finishes.
        if (previewHelper.isPagerVisible()) {
            previewHelper.hideViewer();
        } else {
            finish();
        }
    }
}
