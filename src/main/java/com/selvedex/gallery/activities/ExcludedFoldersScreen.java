/*
 * Lists the folders excluded in the app settings, each with album details looked up by its path,
 * and hands that list to an adapter that can change it. When the adapter reports changes, leaving
 * by either the toolbar arrow or Back sends message 1001 to the photo and album screens' refresh
 * handlers so they reload. Without changes, those screens are not notified.
 */
package com.selvedex.gallery.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.selvedex.gallery.R;
import com.selvedex.gallery.adapters.ExcludedFolderAdapter;
import com.selvedex.gallery.ads.AdManager;
import com.selvedex.gallery.fragments.AlbumsFragment;
import com.selvedex.gallery.fragments.ImagesFragment;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ExcludedFoldersScreen extends AppCompatActivity {
    private RecyclerView excludedList;
    private ExcludedFolderAdapter excludedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_folders_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Excluded Folders");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same check as onBackPressed, so both exits notify the other screens
                // alike.
                if (excludedAdapter.hasChanges) {
                    ImagesFragment.refreshHandler.sendEmptyMessage(
                            1001
                    );

                    AlbumsFragment.refreshHandler.sendEmptyMessage(
                            1001
                    );
                }
                finish();
            }
        });

        AdManager adManager = new AdManager(this);
        adManager.loadBannerAd((AdView) findViewById(R.id.adView));

        loadExcludedFolders();
    }

    private void loadExcludedFolders() {
        excludedList = findViewById(R.id.excludeFolderRecycler);
        ArrayList<String> foldersPaths = AppController.getExcludedFolders();
        ArrayList<HashMap<String, String>> albumInfos = new ArrayList<>();
        for (int i = 0; i < foldersPaths.size(); i++) {
            // Folders with no album info found (a null or empty map) are left out, so the list can
            // be shorter than the saved paths.
            HashMap<String, String> albumInfo = MediaLoader.getAlbumInfo(this, foldersPaths.get(i));
            if (albumInfo != null && albumInfo.size()>0) {
                albumInfos.add(albumInfo);
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        excludedList.setLayoutManager(linearLayoutManager);
        excludedAdapter = new ExcludedFolderAdapter(this, albumInfos,
                (RelativeLayout) findViewById(R.id.mainLayout));
        excludedList.setAdapter(excludedAdapter);
    }

    @Override
    public void onBackPressed() {
        if (excludedAdapter.hasChanges) {
            ImagesFragment.refreshHandler.sendEmptyMessage(
                    1001
            );

            AlbumsFragment.refreshHandler.sendEmptyMessage(
                    1001
            );
        }
        finish();
    }
}
