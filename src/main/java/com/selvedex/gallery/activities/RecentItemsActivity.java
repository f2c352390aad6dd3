package com.selvedex.gallery.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.selvedex.gallery.R;
import com.selvedex.gallery.adapters.RecentImagesAdapter;
import com.selvedex.gallery.preview.ImagePagerPreview;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaLoader;

/**
 * The pictures the preview recorded as recent, grouped by day, newest day first. A tap on one of a
 * day's first five opens it in the preview; the adapter opens the sixth as the day's full grid.
 */
public class RecentItemsActivity extends AppCompatActivity {
    private ImagePagerPreview previewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_items);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recent Items");
        toolbar.setNavigationOnClickListener(v -> finish());

        previewHelper = new ImagePagerPreview(this, false, false);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Recents are stored oldest first; the adapter reverses the days to show the newest on top.
        RecentImagesAdapter adapter = new RecentImagesAdapter(this,
                new MediaLoader(this).groupByDate(AppController.getRecentImages()));
        adapter.setImageClickListener((items, index) -> {
            previewHelper.showImages(items, index);
            previewHelper.showViewer();
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (previewHelper.isPagerVisible()) {
            previewHelper.hideViewer();
        } else {
            finish();
        }
    }
}
