/*
 * Shows every picture and video in a three-column grid and narrows the grid as the user types. All
 * media is loaded once into allItems. filteredItems is the list that the grid adapter shows and
 * that the preview pager opens. Each text change rebuilds filteredItems from allItems with a
 * case-insensitive substring test on each item's getPath, then notifies the adapter. Tapping a
 * cell opens the pager at that position in the filtered list and hides the keyboard.
 */
package com.selvedex.gallery.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selvedex.gallery.R;
import com.selvedex.gallery.adapters.MediaGridAdapter;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.preferences.AppPreferences;
import com.selvedex.gallery.preview.ImagePagerPreview;
import com.selvedex.gallery.utils.GalleryHelper;
import com.selvedex.gallery.utils.MediaLoader;

import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity implements MediaGridAdapter.PhotoClickListener {
    private ArrayList<MediaItem> allItems,filteredItems;

    private GalleryHelper helper;
    private MediaGridAdapter adapter;


    private EditText searchEdit;
    private RecyclerView searchList;

    private ImagePagerPreview previewHelper;
    private AppPreferences configHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        helper = new GalleryHelper(this);

        configHelper = AppPreferences.getInstance(this);
        // Writes view mode 3 into the AppPreferences instance from getInstance before the grid is
        // built.
        configHelper.setViewMode(3);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.icn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadItems();

        setupViews();
    }

    private void setupViews() {
        searchEdit = (EditText) findViewById(R.id.edtSearch);
        searchList = (RecyclerView) findViewById(R.id.searchList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        searchList.setLayoutManager(layoutManager);

        adapter = new MediaGridAdapter(this, this);
        adapter.setItems(filteredItems);
        searchList.setAdapter(adapter);
        previewHelper = new ImagePagerPreview(this, false, false);

        // onTextChanged receives the whole current text, so each keystroke filters allItems
        // afresh. Deleting characters therefore widens the result again rather than narrowing an
        // already filtered list.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                filter(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Must run before setupViews, which passes filteredItems to the adapter. allItems holds every
     * picture and video, loaded the way the photos grid loads them.
     */
    private void loadItems() {
        allItems = new MediaLoader(this).loadAlbumMedia("", true);
        filteredItems = new ArrayList<>();
        filteredItems.addAll(allItems);
    }

    @Override
    public void onPhotoClick(int position, boolean isSelection) {
        if (filteredItems != null && filteredItems.size() > 0) {
            previewHelper.showImages(filteredItems, position);
            previewHelper.showViewer();
            // The keyboard is hidden only after the viewer opens, using the focused view's window
            // token. With no focused view, the keyboard is left as it is.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void filter(String text) {
        // The query and each path are lowercased with the same default locale, which makes the
        // match case-insensitive. For example, the query "IMG" becomes "img" and matches a path
        // "Holiday_IMG.jpg", which becomes "holiday_img.jpg".
        String lowerCaseText = text.toLowerCase(Locale.getDefault());
        // The list is cleared and refilled in place rather than replaced, so the reference that
        // onPhotoClick reads stays the same object.
        filteredItems.clear();
        // An empty query, as after clearing the box, restores every item.
        if (lowerCaseText.length() == 0) {
            filteredItems.addAll(allItems);
        }
        else {
            // Items keep their order from allItems. getPath holds the file name (getName holds
            // the full path, whose folders would match too).
            for (MediaItem item : allItems) {
                if (item.getPath().toLowerCase(Locale.getDefault()).contains(lowerCaseText)) {
                    filteredItems.add(item);
                }
            }
        }
        // notifyDataSetChanged redraws the whole grid, since any number of items may have come or
        // gone.
        adapter.notifyDataSetChanged();
    }
}
