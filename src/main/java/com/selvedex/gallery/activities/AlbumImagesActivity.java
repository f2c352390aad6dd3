/*
 * Shows one album's media as a grid, chosen by the bucket id in the starting intent, and lets the
 * user view, select, share, delete, copy or move its files. Loading runs in an AsyncTask that
 * fills two lists: allImages holds only files, and images may also hold date header rows. The grid
 * and the selection logic work on images, while the full-screen previewer and the item count use
 * allImages. A selected item is marked by setting its hidden flag, which share, delete and
 * copy/move read back. After a delete or a finished copy or move the grid reloads, and those two
 * paths and an edit result also send message 1001 to the photo and album screens' static refresh
 * handlers.
 */
package com.selvedex.gallery.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selvedex.gallery.R;
import com.selvedex.gallery.dialogs.AlbumDialog;
import com.selvedex.gallery.dialogs.DeleteDialog;
import com.selvedex.gallery.dialogs.OperationDialog;
import com.selvedex.gallery.adapters.MediaGridAdapter;
import com.selvedex.gallery.ads.AdManager;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.fragments.AlbumsFragment;
import com.selvedex.gallery.fragments.ImagesFragment;
import com.selvedex.gallery.preview.ImagePagerPreview;
import com.selvedex.gallery.storage.FileCopier;
import com.selvedex.gallery.storage.FilePermissionChecker;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaFileUtils;
import com.selvedex.gallery.utils.MediaLoader;
import com.selvedex.gallery.utils.StatusBarUtils;

import app.recyclerview.fastscroll.FastScrollHost;
import app.recyclerview.fastscroll.providers.SectionTextProvider;
import app.recyclerview.fastscroll.providers.SectionedGridProvider;

import java.io.File;
import java.util.ArrayList;

public class AlbumImagesActivity extends AppCompatActivity implements MediaGridAdapter.PhotoClickListener{
    private RecyclerView imagesRecycler;
    private ImageView toolbarImage;
    private TextView itemCountText;
    /**
     * allImages holds only the album's files. images is the adapter's list: a copy with date
     * header rows inserted when labels are on, otherwise the very same list object as allImages,
     * so a change to one then shows in the other.
     */
    private ArrayList<MediaItem> images, allImages;
    private MediaGridAdapter imageAdapter;
    private ImagePagerPreview previewHelper;
    private TextView selectionText;
    private SwipeRefreshLayout refreshLayout;
    private MediaLoader imageLoader;
    /**
     * Request code checked in onActivityResult to pick out results that come back from the editor.
     */
    private final int editRequestCode = 273;
    private String bucketId = "";
    private LinearLayout operationLayout;
    private ImageView closeActionButton, moreButton, deleteButton, shareButton;
    public TextView selectionSizeText, selectionCountText;
    /**
     * Records whether the last Select All toggle selected everything; it flips on each use and
     * sets the menu entry's title.
     */
    private boolean allSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_images);

        AdManager.getInstance(this).showInterstitialRandomly(3);

        // Both loadImages and reloadImages pass this id to loadAlbumMedia, so it decides which
        // album fills the grid.
        bucketId = getIntent().getExtras().getString("bucketId");
        selectionText = findViewById(R.id.txtSelection);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("Album Photos");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
        // Loading runs on a background task; the slideshow starts once it has finished.
        loadImages();

        // This runs after loadImages has started but before its onPostExecute can run, because
        // that callback is posted to the main thread, which stays busy with onCreate until it
        // returns; the slideshow branch there depends on this field being set.
        previewHelper = new ImagePagerPreview(AlbumImagesActivity.this, false, false);
        StatusBarUtils.applyStatusBarPadding(previewHelper.toolbar, true);
    }

    private void initViews() {
        itemCountText = (TextView) findViewById(R.id.txtItemCounts);
        toolbarImage = (ImageView) findViewById(R.id.imgToolbar);

        imagesRecycler = (RecyclerView) findViewById(R.id.recyclerview_images);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

        operationLayout = findViewById(R.id.operationLayout);
        closeActionButton = findViewById(R.id.close_action);
        moreButton = findViewById(R.id.btn_more);
        deleteButton = findViewById(R.id.btn_delete);
        shareButton = findViewById(R.id.btn_share);
        selectionSizeText = findViewById(R.id.txt_select_img_size);
        selectionCountText = findViewById(R.id.txt_select_img_count);

        // Delete and share use one listener that dispatches by view identity; close and more are
        // wired later, in showSelectionBar.
        deleteButton.setOnClickListener(onButtonClickListener);
        shareButton.setOnClickListener(onButtonClickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the loader that loadImages creates, so loadImages must
                // have run first.
                reloadImages();
            }
        });

    }

    private void loadImages() {
        // The loader is kept in a field because reloadImages and onActivityResult reuse it.
        imageLoader = new MediaLoader(this);

        System.out.println(">>>> bucket id:::"+bucketId);
        refreshLayout.setRefreshing(true);
        new AsyncTask<Void, Void, ArrayList<MediaItem>>() {
            @Override
            protected ArrayList<MediaItem> doInBackground(Void... voids) {
                // Both list fields are written on the worker thread and read in onPostExecute on
                // the main thread. Copying allImages before inserting headers keeps header rows
                // out of allImages.
                allImages = imageLoader.loadAlbumMedia(bucketId, false);
                if (AppController.isShowLabelPhotos()) {
                    images = imageLoader.insertDateHeaders(new ArrayList<MediaItem>(allImages));
                } else {
                    images = allImages;
                }
                return images;
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> result) {
                super.onPostExecute(result);
                System.out.println(">>>> bucket id images size:::"+images.size());

                // On the first load the adapter does not exist yet, so setupGrid's notify step is
                // skipped. The span lookup reads the images field each time it is called.
                setupGrid();
                itemCountText.setText(allImages.size() + " Items");

                // The adapter's click callback passes both of its arguments unchanged to
                // onPhotoClick.
                imageAdapter = new MediaGridAdapter((position, isSelection) -> {
                    onPhotoClick(position, isSelection);
                }, AlbumImagesActivity.this);

                // The toolbar shows the album's first file; allImages holds no header rows.
                if (images != null && images.size()>0) {
                    Glide.with(AlbumImagesActivity.this)
                            .load(allImages.get(0).getName())
                            .into(toolbarImage);

                    selectionText.setText(allImages.get(0).location);
                }

                // The adapter gets the list that may contain headers, so adapter positions are
                // positions in images.
                imageAdapter.setItems(images);
                imagesRecycler.setAdapter(imageAdapter);
                imageAdapter.setSelectionListener(selectionListener);

                // Fast scroll setup needs imageAdapter to be set already, because its providers
                // call the adapter for item heights and spans.
                if (AppController.isFastScrollerEnabled()) {
                    setupPreloading();
                }

                refreshLayout.setRefreshing(false);

                // containsKey guards getBoolean so an absent key reads as no slideshow rather than relying
                // on the default. The show runs on allImages, the list without header rows.
                if (getIntent().getExtras().containsKey("isSlideShow") && getIntent().getExtras().getBoolean("isSlideShow")) {
                    if (allImages.size() > 0) {
                        previewHelper.showImages(allImages, 0);
                        previewHelper.startViewing();
                    }
                }
            }
        }.execute();
    }

    /**
     * Repeats the load from loadImages but keeps the existing adapter, layout manager and fast
     * scroller, and only swaps the list in with setItems. It neither restarts a slideshow nor
     * rebuilds fast scrolling.
     */
    private void reloadImages() {
        refreshLayout.setRefreshing(true);
        new AsyncTask<Void, Void, ArrayList<MediaItem>>() {
            @Override
            protected ArrayList<MediaItem> doInBackground(Void... voids) {
                // The span lookup and the fast scroll providers read the images field on each
                // call, so they pick up the new list without being rebuilt.
                allImages = imageLoader.loadAlbumMedia(bucketId, false);
                if (AppController.isShowLabelPhotos()) {
                    images = imageLoader.insertDateHeaders(new ArrayList<MediaItem>(allImages));
                } else {
                    images = allImages;
                }
                return images;
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> result) {
                super.onPostExecute(result);
                System.out.println(">>>> bucket id images size:::"+images.size());
                itemCountText.setText(allImages.size() + " Items");

                if (images != null && images.size()>0) {
                    Glide.with(AlbumImagesActivity.this)
                            .load(allImages.get(0).getName())
                            .into(toolbarImage);

                    selectionText.setText(allImages.get(0).location);
                }

                imageAdapter.setItems(images);
                refreshLayout.setRefreshing(false);
            }
        }.execute();
    }

    private void setupGrid() {
        // The column count is fixed when the manager is built, while the full-row span returned by
        // the lookup reads the setting on each call.
        GridLayoutManager layoutManager = new GridLayoutManager(this, AppController.getMediaGridColumns());
        // Items flagged this way take the full row width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions at or past the end of images get a single column rather than reaching
                // get().
                if (position < images.size()) {
                    // With 4 columns, a flagged item returns 4 and fills its row, and any other
                    // item returns 1, so four unflagged items sit side by side.
                    if (images.get(position).isFavourite()) {
                        return AppController.getMediaGridColumns();
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        });
        imagesRecycler.setLayoutManager(layoutManager);
        try {
            if (imageAdapter != null)
                imageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPreloading() {
        // Feeds the fast scroller. The grid provider supplies item heights, spans and the column
        // count from the adapter and the settings, and the text provider supplies the label for
        // each position.
        SectionedGridProvider gridProvider = new SectionedGridProvider(imagesRecycler) {

            @Override
            public int getItemHeight(int position) {
                return imageAdapter.getItemHeight(position);
            }

            @Override
            public int getSpanSize(int position) {
                if (position < images.size()) {
                    return imageAdapter.getItemSpanSize(position);
                } else {
                    return 1;
                }
            }

            @Override
            public int getColumnCount() {
                return AppController.getMediaGridColumns();
            }
        };

        SectionTextProvider textProvider = new SectionTextProvider() {
            @Override
            public boolean isEnabled() {
                return AppController.isFastScrollerEnabled();
            }

            @Override
            public String getSectionText(int position) {

                // With labels on and a non-empty uri string on the item, that string is the label.
                // Otherwise the item's date taken is formatted, so a row without such a string
                // still shows a date.
                return images.get(position).getUri() != null &&
                        images.get(position).getUri().length() > 0 &&
                        AppController.isShowLabelPhotos() ? images.get(position).getUri()
                        : MediaFileUtils.formatLongDate(images.get(position).getDateTaken());
            }

            @Override
            public boolean isStickyEnabled() {
                return AppController.isFastScrollerEnabled();
            }
        };

        FastScrollHost fastScrollHost = new FastScrollHost(textProvider);
        fastScrollHost.setStickyHeaderListener(new FastScrollHost.StickyHeaderListener() {
            @Override
            public void onScroll(float position) {

            }

            @Override
            public void onStateChanged(int state) {
                Log.d("AlbumImagesActivity", "onStateChange state=" + state);
                if (state == 0) {
                    runGc();
                }
            }
        });
        textProvider.setGridProvider(gridProvider);
        fastScrollHost.attachRecyclerView(imagesRecycler);
        fastScrollHost.updateHeaders();
        // Both the scroller's state callback and this RecyclerView idle check call runGc, so
        // memory is requested back whichever of them reports the stop.
        imagesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    runGc();
                }
            }
        });
        fastScrollHost.updateHeaders();
    }

    // Asks the runtime to free memory once scrolling has stopped
    public void runGc() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onPhotoClick(int position, boolean isSelection) {
        // Outside selection, a tap opens the full-screen viewer at that position. In selection,
        // this method only copies the adapter's totals into the bar texts and shows or hides the
        // bar according to the adapter's selectionMode.
        if (!isSelection) {
            if (images != null && images.size()>0) {
                // The viewer gets allImages, which has no headers; the position is the photo index,
                // which skips headers, so the two line up.
                previewHelper.showImages(allImages, position);
                previewHelper.showViewer();
            }
        }else {
            selectionSizeText.setText(MediaLoader.formatFileSize(imageAdapter.selectedSize));
            selectionCountText.setText(imageAdapter.selectedCount + " item(s)");

            if (imageAdapter.selectionMode) {
                operationLayout.setVisibility(View.VISIBLE);
            }else {
                operationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the hidden flag on every item, resets the adapter's totals and the select-all flag and
     * hides the action bar.
     */
    private void clearSelection() {
        imageAdapter.selectionMode = false;
        allSelected = false;
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setHidden(false);
        }
        // Resetting the totals to zero keeps the next selection from adding onto the old sums.
        imageAdapter.selectedSize = 0;
        imageAdapter.selectedCount = 0;
        imageAdapter.notifyDataSetChanged();
        operationLayout.setVisibility(View.GONE);
    }

    /**
     * Every selection change, on or off, calls showSelectionBar, which makes the bar visible.
     * Hiding the bar is left to onPhotoClick and to the close and select-all paths.
     */
    MediaGridAdapter.SelectionListener selectionListener = new MediaGridAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(boolean isSelected) {
            showSelectionBar("Image Selection");
        }
    };

    /**
     * Makes the bar visible and registers the close and more listeners again on each call, each
     * one replacing the one before. The mode string is only logged.
     */
    public void showSelectionBar(String mode) {
        Log.d("", "initCAB: "+mode);

        operationLayout.setVisibility(View.VISIBLE);

        closeActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                operationLayout.setVisibility(View.GONE);
                allSelected = false;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });

    }

    View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == deleteButton) {
                deleteSelected();
            }else if (v == shareButton) {
                shareSelected();
            }
        }
    };

    private void showMoreMenu(View view) {
        final PopupMenu menu = new PopupMenu(this, view);
        menu.inflate(R.menu.cab_menu);
        Menu menuOptions = menu.getMenu();

        // The entry's title follows allSelected, so the same menu item toggles between selecting
        // and clearing everything.
        if (allSelected) {
            menuOptions.findItem(R.id.selectAll).setTitle("Deselect All");
        }else {
            menuOptions.findItem(R.id.selectAll).setTitle("Select All");
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.selectAll:
                        // The totals start from zero, so the loop sums afresh instead of adding
                        // onto a partial manual selection.
                        imageAdapter.selectedSize = 0;
                        imageAdapter.selectedCount = 0;
                        // Example: with two date headers and three files of 100, 200 and 300
                        // bytes, selecting all marks the three files, selectedSize becomes 600,
                        // and selectedCount becomes 3 from allImages.size().
                        allSelected = !allSelected;
                        // On select-all, every file is marked and counted, skipping the inserted
                        // headers (path null), and the size totals are summed from each item's size.
                        for (int i = 0; i < images.size(); i++) {
                            if (images.get(i).getPath() == null) continue;
                            images.get(i).setHidden(allSelected);
                            if (allSelected) {
                                imageAdapter.selectedSize += images.get(i).getSize();
                            }
                        }
                        // The count is set to the number of files even when deselecting; the bar is
                        // hidden in that case, so the stale count is not shown.
                        imageAdapter.selectedCount = allImages.size();
                        if (!allSelected) {
                            imageAdapter.selectionMode = false;
                            operationLayout.setVisibility(View.GONE);
                        }
                        imageAdapter.notifyDataSetChanged();

                        selectionSizeText.setText(MediaLoader.formatFileSize(imageAdapter.selectedSize));
                        selectionCountText.setText(imageAdapter.selectedCount + " item(s)");

                        return true;
                    // Copy and move share one path and differ only in the isMove flag handed on to
                    // the copier.
                    case R.id.copy:
                        copyOrMoveSelected(false);
                        return true;
                    case R.id.move:
                        copyOrMoveSelected(true);
                        return true;
                }
                return false;
            }
        });
        menu.show();
    }

    /**
     * Collects the names of the selected items, which serve as file paths here, as they do in the
     * Glide load and in sharing. With nothing selected, no album dialog opens.
     */
    private void copyOrMoveSelected(boolean isMove) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isHidden()) {
                paths.add(images.get(i).getName());
            }
        }

        if (paths.size()>0) {
            AlbumDialog dialog = new AlbumDialog(this);
            // The dialog reports the index of the chosen album in its albums list, and
            // performCopyOrMove resolves that index.
            dialog.setOnAlbumClickListener(listIndex -> {
                performCopyOrMove(dialog, paths, isMove, listIndex);
            });
            dialog.show();
        }
    }

    private void performCopyOrMove(AlbumDialog dialog, ArrayList<String> paths, boolean isMove, int listIndex) {
        // The target folder is the parent directory of the chosen album's thumbnail file; for
        // example, a thumbnail at dir/Album/a.jpg targets dir/Album.
        File albumThumb = new File(dialog.albums.get(listIndex).getThumbPath());
        Log.d("", "onAlbumClick: "+albumThumb.getParent()+" - "+dialog.albums.get(listIndex).getBucketName());

        int response = new FilePermissionChecker(AlbumImagesActivity.this).checkPermission(new File(albumThumb.getParent()), AlbumImagesActivity.this);
        // A result of 2 shows a permission toast and leaves the album dialog open, 0 or 1
        // continue, and any other value does nothing.
        if (response==2) {
            Toast.makeText(AlbumImagesActivity.this,
                    "Please give a permission for file operation",
                    Toast.LENGTH_SHORT).show();
        }else if (response==1 || response==0) {

            // The progress dialog is titled Copying for both copy and move.
            OperationDialog operationDialog = new OperationDialog(
                    AlbumImagesActivity.this,
                    "Copying"
            );
            FileCopier fileCopier = new FileCopier(AlbumImagesActivity.this,
                    albumThumb.getParent(),
                    paths,
                    isMove);
            // Each progress report from the copier goes to onCopyProgress with its arguments
            // unchanged.
            fileCopier.setListener((currentFile, targetFile, allfiles, progress, allBytes, currentBytes,
                          isMove1, isCompleted) -> {
                onCopyProgress(currentFile, targetFile, allfiles, progress, allBytes, currentBytes, isMove1, isCompleted);
            });
            operationDialog.show();
            // The album dialog closes only once the copier and the progress dialog have been set
            // up.
            dialog.dismiss();
        }
    }

    private void onCopyProgress(File currentFile, File targetFile,
                                int allfiles, int progress,
                                long allBytes, long currentBytes,
                                boolean isMove, boolean isCompleted) {

        // Every progress report is logged and passed on to the photos screen's copyListener when
        // one is registered; only the report that marks completion changes this screen.
        Log.d("", "Progress: CurrentFile : " + currentFile + "\n" +
                " Targeted : " + targetFile + "\n" +
                " Progress : " + progress + "/" + allfiles + "\n" +
                " Move : " + isMove + "\n" +
                " Completed : " + isCompleted);

        if (ImagesFragment.copyListener != null) {
            ImagesFragment.copyListener.onCopyTextChanged(currentFile, targetFile,
                    allfiles, progress,
                    allBytes, currentBytes,
                    isMove, isCompleted);
        }

        // When the operation finishes, the selection is cleared, this grid reloads and the other
        // screens are asked to reload with message 1001.
        if (isCompleted) {
            clearSelection();
            reloadImages();
            ImagesFragment.refreshHandler.sendEmptyMessage(1001);
            AlbumsFragment.refreshHandler.sendEmptyMessage(1001);
        }
    }

    /**
     * Gathers every selected item into one ACTION_SEND_MULTIPLE intent of image type.
     */
    private void shareSelected() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (MediaItem image:
                images) {
            if (image.isHidden()) {
                File imageFile = new File(image.getName());
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(
                            AlbumImagesActivity.this,
                            getPackageName() + ".provider",
                            imageFile);
                } else {
                    imageUri = Uri.fromFile(imageFile);
                }
                imageUris.add(imageUri);
            }
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(shareIntent);
    }

    /**
     * Collects the paths of the selected items and asks DeleteDialog to confirm; the grid changes
     * only when onFinished runs.
     */
    private void deleteSelected() {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isHidden()) {
                paths.add(images.get(i).getName());
                indices.add(imageAdapter.toPhotoIndex(i));
            }
        }

        DeleteDialog deleteDialog = new DeleteDialog(AlbumImagesActivity.this);
        deleteDialog.setFinishListener(new DeleteDialog.DeleteFinishListener() {
            @Override
            public void onFinished() {
                // Selected rows are removed from images first, while their hidden flags still mark
                // them. clearSelection resets those flags, so calling it first would leave nothing
                // to remove.
                removeSelectedItems();
                clearSelection();
                // The reload then replaces the list from storage after the immediate removal.
                reloadImages();
                if (ImagesFragment.refreshHandler != null)
                    ImagesFragment.refreshHandler.sendEmptyMessage(1001);

                if (AlbumsFragment.refreshHandler != null)
                    AlbumsFragment.refreshHandler.sendEmptyMessage(1001);
                Toast.makeText(AlbumImagesActivity.this,
                        "Files are deleted successfully.",
                        Toast.LENGTH_LONG).show();
            }
        });
        deleteDialog.confirmDelete(paths);
    }

    private void removeSelectedItems() {
        // Runs from the end so that each removal shifts only rows already visited. With rows 2 and
        // 4 selected, row 4 goes first and row 2 is still at index 2; going forwards, row 4 would
        // have moved to index 3 after row 2 was removed.
        for (int i = images.size()-1; i >=0; i--) {
            if (images.get(i).isHidden()) {
                images.remove(i);
                imageAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen viewer if it is open; only a second Back leaves the
        // screen.
        if (previewHelper != null &&
                previewHelper.isPagerVisible()) {
            previewHelper.hideViewer();
        }else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with the edit request code and RESULT_OK are handled, and their extras are
        // read for path, height and width.
        if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK) {
            try {
                String imagePath = data.getExtras().getString("path");
                int imgHeight = data.getExtras().getInt("height");
                int imgWidth = data.getExtras().getInt("width");

                System.out.println(">>> got image :::"+imagePath);
                File sourceFile = new File(imagePath);
                // The edited file is copied under its own name into the edits folder, then
                // registered in the media store with its height and width.
                File targetFile = new File(MediaFileUtils.getEditsDirectory().getPath(), sourceFile.getName());
                MediaFileUtils.copyFile(sourceFile, targetFile);
                MediaFileUtils.addToMediaStore(AlbumImagesActivity.this, targetFile, imgHeight, imgWidth);

                // The loader's latest image is taken to be the file just added and is appended to
                // the previewer.
                MediaItem newImage = imageLoader.getLatestImage();
                previewHelper.addImage(newImage);

                ImagesFragment.refreshHandler.sendEmptyMessage(1001);
                AlbumsFragment.refreshHandler.sendEmptyMessage(1001);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
