/*
 * Loads media through MediaLoader and shows it as a grid, with optional date header rows, where
 * the user can select, delete, copy, move and share images. Loads run in AsyncTasks that fill the
 * items field, insert headers and hand the list to MediaGridAdapter. Reloads come from a swipe,
 * from message 1001 on the static refreshHandler, from settings changes and after transfers.
 * Selection is marked on the items themselves through setHidden and isHidden, and the running size
 * and count sit in the adapter's public fields; toolbar, preview and adapter callbacks all read
 * and write this shared state. Progress and selection changes go out through two static listeners.
 */
package com.selvedex.gallery.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.recyclerview.fastscroll.FastScrollHost;
import app.recyclerview.fastscroll.providers.SectionTextProvider;
import app.recyclerview.fastscroll.providers.SectionedGridProvider;
import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.adapters.MediaGridAdapter;
import com.selvedex.gallery.ads.AdManager;
import com.selvedex.gallery.dialogs.AlbumDialog;
import com.selvedex.gallery.dialogs.DeleteDialog;
import com.selvedex.gallery.dialogs.OperationDialog;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.preview.ImagePagerPreview;
import com.selvedex.gallery.storage.FileCopier;
import com.selvedex.gallery.storage.FilePermissionChecker;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaFileUtils;
import com.selvedex.gallery.utils.MediaLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives taps from MediaGridAdapter through onPhotoClick. The host activity must be a
 * GalleryHomeScreen, since onCreateView casts getActivity() to it.
 */
public class ImagesFragment extends Fragment implements MediaGridAdapter.PhotoClickListener {


    private AdManager adManager;
    private MediaGridAdapter adapter;
    /**
     * Public and static, so a message with what 1001 posted from elsewhere reloads the instance
     * that created it last; setupHandler replaces it on each onCreateView.
     */
    public static Handler refreshHandler;
    /**
     * Grid rows as shown: media entries mixed with date header entries, which have isFavourite
     * true and a null path. Selection is marked on these entries with setHidden, not kept in a
     * separate set.
     */
    private ArrayList<MediaItem> items;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Static, so one listener is shared by every instance; it is set through setSelectionListener.
     */
    private static SelectionListener selectionListener;
    public static CopyProgressListener copyListener;
    private GalleryHomeScreen homeScreen;
    /**
     * State of the select-all toggle. onSelectAll flips it, onPrepareCabMenu reads it to title the
     * menu item, and clearSelection resets it.
     */
    private boolean selectionMode = false;
    private Context context;
    /**
     * Created in setupRecyclerView. Besides loading media, it inserts date headers and supplies
     * the photo, video and album counts shown in the home screen header.
     */
    private MediaLoader mediaQuery;

    /**
     * Keeps the context early for copyToAlbum's permission check and toasts; onCreateView later
     * replaces it with getContext().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        setUserVisibleHint(false);

    }

    /**
     * The adapter reports a change of selection mode. The flag is ignored, and the contextual bar
     * is shown with a fixed title either way.
     */
    MediaGridAdapter.SelectionListener adapterCallback = (selectionMode) -> {
        showSelectionTitle(selectionMode);

    };


    /**
     * Keeps the grid in step with edits made in the full-screen preview. Both callbacks map the
     * preview's photo index to an adapter position, which differs when header rows are present,
     * and do nothing on -1.
     */
    ImagePagerPreview.PreviewListener previewListener = new ImagePagerPreview.PreviewListener() {
        @Override
        public void onItemDeleted(int photoIndex) {
            int pos = adapter.toAdapterPosition(photoIndex);
            if (pos != -1) {
                // Marks the item and reuses the normal delete flow, so any items already marked in
                // the grid are gathered and confirmed along with it.
                items.get(pos).setHidden(true);
                deleteSelected();

            }
        }

        @Override
        public void onItemRenamed(int photoIndex, File newFile) {
            int pos = adapter.toAdapterPosition(photoIndex);
            if (pos != -1) {
                // The full path goes into the name, matching the delete, share and transfer code
                // that builds Files from getName. The path gets the bare file name, which stays
                // non-null, so the entry is not taken for a date header.
                items.get(pos).setName(newFile.getPath());
                items.get(pos).setPath((newFile.getName() != null) ? newFile.getName() : "");
            }
        }
    };

    /**
     * Actions from the home screen's toolbar and contextual bar. They are registered statically in
     * onCreateView, so the most recently created view receives them.
     */
    private GalleryHomeScreen.HomeScreenCallback toolbarCallback = new GalleryHomeScreen.HomeScreenCallback() {
        @Override
        public void onCloseSelection() {
            clearSelection();
        }

        @Override
        public void onDeleteSelected() {
            deleteSelected();
        }

        @Override
        public void onCopySelected() {
            pickAlbumForTransfer(false);

        }

        @Override
        public void onMoveSelected() {
            pickAlbumForTransfer(true);
        }

        @Override
        public void onShareSelected() {
            // Any exception while building URIs or starting the share activity, such as no app
            // handling the intent, ends in a toast instead of a crash.
            try {
                shareSelected();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Unable to share items due to some problem occurred.", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onSelectAll() {
            // Counters start from zero on every toggle. Size and count are summed only when
            // selecting all, over files only: date headers (path null) stay unmarked.
            adapter.selectedSize = 0;
            adapter.selectedCount = 0;


            // The first call selects every file and enters select-all; the next call deselects
            // everything and leaves selection mode.
            selectionMode = !selectionMode;

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getPath() == null)
                    continue;
                items.get(i).setHidden(selectionMode);
                // Example: three files of 1, 2 and 3 MB under one header give a total of 6 MB and
                // a count of 3, and the header is skipped.
                if (selectionMode) {
                    adapter.selectedSize = adapter.selectedSize + items.get(i).getSize();
                    adapter.selectedCount++;
                }
            }

            // On deselect, the adapter's own mode flag is cleared and the listener is told.
            // Selecting leaves adapter.selectionMode as it was.
            if (!selectionMode) {
                adapter.selectionMode = false;
                selectionListener.onSelectionModeChanged(false);
            }

            adapter.notifyDataSetChanged();


            // Reported after the counters are final, so a deselect reports zero size and zero
            // count.
            if (selectionListener != null)
                selectionListener.onSelectionCountChanged(MediaLoader.formatFileSize(adapter.selectedSize), adapter.selectedCount);


        }

        @Override
        public void onPrepareCabMenu(Menu menu) {
            MenuItem selectAll = menu.findItem(R.id.selectAll);
            if (selectionMode) {
                selectAll.setTitle("Deselect All");
            } else {
                selectAll.setTitle("Select All");
            }

        }

        @Override
        public void onMediaAdded(MediaItem item) {

            if (AppController.getSortPhotosOrder().equalsIgnoreCase("asc")) {
                if (AppController.isShowLabelPhotos()) {
                    items.add(items.size(), item);
                } else {
                    items.add(item);
                }

            } else {
                if (AppController.isShowLabelPhotos()) {
                    // When date sorting is on, the new item goes in at index 1, after the entry at
                    // index 0, so a leading date header stays first; an empty list takes it at 0.
                    // In the other cases it goes at the very start or the very end.
                    items.add(items.isEmpty() ? 0 : 1, item);
                } else {
                    items.add(0, item);
                }
            }
            // The list is changed in place and the whole grid is rebound. No header is created for
            // the new item's date.
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onListSettingsChanged(boolean displayNamesChanged) {
            // A listing change rebuilds the layout manager and reloads from storage.
            // A display-names change only rebinds the rows so the names show or hide.
            if (!displayNamesChanged) {
                setupGridLayout();
                reloadImages();

            } else {
                adapter.notifyDataSetChanged();

            }

        }
    };

    /**
     * Order matters here. The RecyclerView and SwipeRefreshLayout must be found before
     * setupRecyclerView, whose loader turns the spinner on. Sticky headers are attached only once
     * the adapter exists, since their providers call it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.images_fragment, null);
        context = getContext();
        homeScreen = (GalleryHomeScreen) getActivity();
        adManager = AdManager.getInstance(homeScreen);


        // Static registration: toolbar and contextual bar actions go to this instance from now on.
        GalleryHomeScreen.setActionListener(toolbarCallback);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_images);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.imageRefreshSwipe);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadImages();
            }
        });

        setupRecyclerView();
        setupHandler();
        // The fast scroller is attached only here, so turning the setting on later changes nothing
        // until the view is recreated, although the providers check the setting on each call.
        if (AppController.isFastScrollerEnabled())
            setupStickyHeaders();

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Hooks the grid to the fast-scroll library. The grid provider gives item heights, spans and
     * the column count, and the text provider labels the bubble and the sticky header for a
     * position.
     */
    private void setupStickyHeaders() {

        SectionedGridProvider gridProvider = new SectionedGridProvider(recyclerView) {
            @Override
            public int getItemHeight(int i) {
                return adapter.getItemHeight(i);

            }

            @Override
            public int getSpanSize(int i) {
                // Positions beyond the items list take one cell, as in setupGridLayout's lookup.
                if (i < items.size())
                    return adapter.getItemSpanSize(i);
                else return 1;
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
            public String getSectionText(int i) {
                // Uses the item's label text when it has one and labels are on; otherwise it uses
                // the item's date taken, formatted long. Example: with labels off, even an entry
                // that carries a label shows its date.
                if (items.get(i).getUri() != null && items.get(i).getUri().length() > 0 && AppController.isShowLabelPhotos()) {

                    return items.get(i).getUri();
                } else {
                    return MediaFileUtils.formatLongDate(items.get(i).getDateTaken());
                }
            }

            @Override
            public boolean isStickyEnabled() {
                return AppController.isFastScrollerEnabled();
            }
        };

        FastScrollHost fastScrollHost = new FastScrollHost(textProvider);
        fastScrollHost.setStickyHeaderListener(new FastScrollHost.StickyHeaderListener() {
            @Override
            public void onScroll(float v) {

            }

            @Override
            public void onStateChanged(int i) {
                Log.d("ImagesFragment", "onStateChange state=" + i);

                // This listener and the scroll listener below both call clearMemory when scrolling
                // comes to rest.
                if (i == RecyclerView.SCROLL_STATE_IDLE) {
                    clearMemory();
                }
            }
        });
        textProvider.setGridProvider(gridProvider);
        fastScrollHost.attachRecyclerView(recyclerView);
        fastScrollHost.updateHeaders();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    clearMemory();
                }
            }
        });
        fastScrollHost.updateHeaders();

    }

    /**
     * items is created before setupGridLayout because the span lookup reads it, and adapter is
     * still null then, so setupGridLayout skips its notify. The load task starts before the
     * adapter is attached, but its result is applied later on the main thread.
     */
    private void setupRecyclerView() {
        items = new ArrayList<MediaItem>();
        setupGridLayout();

        adapter = new MediaGridAdapter(this, getContext());
        mediaQuery = new MediaLoader(getContext());
        loadImagesAsync();
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(adapterCallback);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Static, so previews opened from now on report deletes and renames to this fragment.
        ImagePagerPreview.setListener(previewListener);


    }

    /**
     * First load: shows the spinner, queries MediaLoader off the main thread, then on the main
     * thread swaps in a new items list that includes headers.
     */
    private void loadImagesAsync() {
        AsyncTask<Void, Void, ArrayList<MediaItem>> loaderTask = new AsyncTask<Void, Void, ArrayList<MediaItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                swipeRefresh.setRefreshing(true);
                System.out.println(">>>>> time 00:::"+System.currentTimeMillis());

            }

            @Override
            protected ArrayList<MediaItem> doInBackground(Void... params) {
                ArrayList<MediaItem> media = new ArrayList<MediaItem>();
                // The results are added to a fresh list, so the task returns its own list object.
                media.addAll(mediaQuery.loadAlbumMedia("", true));
                return media;
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> tMediaItems) {
                applyResult(tMediaItems);
            }

            // The parameter shadows the field, so the field is reached as
            // ImagesFragment.this.items. The raw list without headers goes to
            // homeScreen.addImages, while the grid gets a copy with headers.
            protected void applyResult(ArrayList<MediaItem> items) {
                super.onPostExecute(items);



                System.out.println(">>>>> time 11:::"+System.currentTimeMillis());
                homeScreen.updateHeader(
                        mediaQuery.getPhotoCount(),
                        mediaQuery.getVideoCount(),
                        mediaQuery.getAlbumCount(), true);

                // Replaces the field with a new list. The span lookup and section providers read
                // the field on each call, so they follow the swap.
                ImagesFragment.this.items = mediaQuery.insertDateHeaders(new ArrayList<>(items));
                showImages(ImagesFragment.this.items);
                swipeRefresh.setRefreshing(false);
                System.out.println(">>>>> time 22:::"+System.currentTimeMillis());
                homeScreen.addImages(items);

            }
        };

        // From API 11, execute() runs tasks one at a time; the pool executor lets this load run
        // alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loaderTask.execute();
        }

    }

    /**
     * The handler is bound to the looper of the thread running onCreateView, the main thread. Code
     * 1001 shows the spinner and reloads, other codes are ignored, and returning false lets
     * Handler.handleMessage run as well.
     */
    private void setupHandler() {
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1001) {
                    swipeRefresh.setRefreshing(true);
                    reloadImages();
                }
                return false;
            }
        });

    }

    /**
     * Builds a new GridLayoutManager on each call with the current column count, so a column
     * change from settings takes effect on the next call.
     */
    private void setupGridLayout() {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), AppController.getMediaGridColumns());
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Date headers take the whole row
                if (position < items.size()) {
                    // Example: with 3 columns, a header entry returns 3 and fills its row, while a
                    // photo returns 1.
                    if (items.get(position).isFavourite())
                        return AppController.getMediaGridColumns();
                    else
                        return 1;
                } else return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        // adapter is null on the first call from setupRecyclerView; on later calls the rows are
        // rebound for the new layout.
        try {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the last row is bound, meaning the grid is scrolled to its end or all rows fit, any
     * running fling is stopped before the new list is set.
     */
    public void showImages(ArrayList<MediaItem> images) {
        boolean updateOnly = false;
        if (recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null) {
            updateOnly = true;
        }
        if (updateOnly) {
            recyclerView.stopScroll();
        }
        adapter.setItems(images);

    }

    /**
     * Runs pending finalizers and asks the VM to collect garbage each time scrolling becomes idle;
     * the runtime may treat these as hints only.
     */
    public void clearMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    private void showSelectionTitle(boolean selectionMode) {
        homeScreen.showCab("Image Selection");

    }

    /**
     * Forwards the adapter's current selected size, formatted, and its count with the tapped photo
     * index. Nothing happens when no listener is set.
     */
    @Override
    public void onPhotoClick(int photoIndex, boolean isSelection) {
        if (selectionListener != null)
            selectionListener.onPhotoSelected(MediaLoader.formatFileSize(adapter.selectedSize), adapter.selectedCount, photoIndex, isSelection, adapter.selectionMode);
    }

    /**
     * Gathers the file paths (getName) of marked entries, and no dialog opens when nothing is
     * marked. The chosen album position goes to copyToAlbum.
     */
    private void pickAlbumForTransfer(boolean forMove) {
        ArrayList<String> albums = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isHidden())
                albums.add(items.get(i).getName());
        }
        if (albums.size() > 0) {
            AlbumDialog d = new AlbumDialog(getActivity());
            d.setOnAlbumClickListener((int p) -> copyToAlbum(d, albums, forMove, p));
            d.show();
        }

    }

    /**
     * The destination folder is the parent of the picked album's thumbnail path. A permission
     * result of 2 shows a toast; 0 or 1 sets up a FileCopier whose progress goes to
     * onTransferProgress; other results do nothing.
     */
    private void copyToAlbum(AlbumDialog dialog, ArrayList<String> selectedList, boolean forMove, int p) {
        File thumbFile = new File(dialog.albums.get(p).getThumbPath());

        Log.d("ImagesFragment", "onAlbumClick: " + thumbFile.getParent() + " - " + dialog.albums.get(p).getBucketName());

        FilePermissionChecker pc = new FilePermissionChecker(context);

        int result = pc.checkPermission(new File(thumbFile.getParent()), context);

        if (result == 2) {
//Not Granted
            Toast.makeText(context, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
        } else if ((result == 1) || (result == 0)) {
            OperationDialog progressDialog = new OperationDialog(getActivity(), "Copying");
            // forMove comes from the toolbar action: true for move, false for copy.
            FileCopier fileCopier = new FileCopier(context, thumbFile.getParent(), selectedList, forMove);
            fileCopier.setListener((currentFile, targetFile, count, current, totalSize, copiedSize, move, isFinished) -> onTransferProgress(currentFile, targetFile, count, current, totalSize, copiedSize, move, isFinished));
            progressDialog.show();
            dialog.dismiss();


        }
    }

    /**
     * Called for each progress report; the file count and current index appear in the log as, for
     * example, 3/10.
     */
    private void onTransferProgress(File currentFile, File targetFile, int count, int current, long totalSize, long copiedSize, boolean move, boolean isFinished) {
        Log.d("ImagesFragment", "Progress: " +
                "CurrentFile : " + currentFile + "\n" +
                " Targeted : " + targetFile + "\n" +
                " Progress : " + current + "/" + count + "\n" +
                " Move : " + move + "\n" +
                " Completed : " + isFinished);

        if (ImagesFragment.copyListener != null)
            copyListener.onCopyTextChanged(
                    currentFile,
                    targetFile,
                    count,
                    current,
                    totalSize,
                    copiedSize,
                    move,
                    isFinished);
        // After the last file, selection is cleared and the grid is reloaded from storage, so it
        // reflects the files now on disk.
        if (isFinished) {
            clearSelection();
            reloadImages();
            adManager.showInterstitialRandomly(3);


        }
    }

    /**
     * Unmarks every entry, headers included, resets both selection flags and the adapter counters,
     * then rebinds all rows.
     */
    private void clearSelection() {
        adapter.selectionMode = false;
        selectionMode = false;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setHidden(false);
        }
        adapter.selectedSize = 0;
        adapter.selectedCount = 0;
        adapter.notifyDataSetChanged();
        if (selectionListener != null)
            selectionListener.onSelectionModeChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Paths and indices are gathered before the dialog opens, while positions still match.
     * Positions are converted back with toPhotoIndex, the numbering the preview callbacks use.
     */
    private void deleteSelected() {
        ArrayList<String> paths = new ArrayList<String>();

        final ArrayList<Integer> removedItems = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isHidden()) {
                paths.add(items.get(i).getName());
                removedItems.add(adapter.toPhotoIndex(i));
            }

        }

        DeleteDialog deleteDialog = new DeleteDialog(getActivity());

        // Grid entries are removed only in this callback, not when the dialog opens.
        deleteDialog.setFinishListener(new DeleteDialog.DeleteFinishListener() {
            @Override
            public void onFinished() {

                if (selectionListener != null)
                    selectionListener.onItemsRemoved(removedItems);

                removeSelectedItems();
                // Header cleanup runs after the items are gone, because a header becomes empty
                // only once all of its items are removed.
                if (AppController.isShowLabelPhotos())
                    removeEmptyHeaders();
                clearSelection();

                Toast.makeText(getActivity(), "Files are deleted successfully.", Toast.LENGTH_LONG).show();
                adManager.showInterstitialRandomly(3);


            }
        });

        deleteDialog.confirmDelete(paths);

    }

    /**
     * Walks from the end so that removing index i never shifts an index still to be visited.
     * Example: marks at 2 and 5 remove 5 first, then 2, and each removal is notified at its true
     * position.
     */
    private void removeSelectedItems() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isHidden()) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    // Removes date headers that are directly followed by another header or by the end of the list
    private void removeEmptyHeaders() {
        // lastIndex holds the index of the next header found, or the list size. Example [H, a, H,
        // H, b]: the header at 3 stays, the one at 2 goes, the one at 0 stays.
        int lastIndex = items.size();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isFavourite()) {
                if (lastIndex == i + 1) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                }
                lastIndex = i;
            }
        }
    }

    /**
     * Unlike the first load, this sets no spinner itself (the swipe gesture or message 1001 does),
     * and it refills the existing items list.
     */
    private void reloadImages() {
        AsyncTask<Void, Void, ArrayList<MediaItem>> loaderTask = new AsyncTask<Void, Void, ArrayList<MediaItem>>() {


            @Override
            protected ArrayList<MediaItem> doInBackground(Void... params) {

                return mediaQuery.loadAlbumMedia("", true);
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> tMediaItems) {

                applyResult(tMediaItems);


            }

            protected void applyResult(ArrayList<MediaItem> items) {
                super.onPostExecute(items);


                // The listener receives the list without date headers.
                if (selectionListener != null)
                    selectionListener.onImagesLoaded(items);


                // Refill the existing list instead of assigning a new one. The span lookup, the
                // section providers and the selection loops all read ImagesFragment.this.items, so
                // they keep seeing the same object. Headers go into a copy, as on the first load,
                // so the list just passed to the listener stays unchanged.
                ImagesFragment.this.items.clear();
                ImagesFragment.this.items.addAll(mediaQuery.insertDateHeaders(new ArrayList<>(items)));
                showImages(ImagesFragment.this.items);

                adapter.notifyDataSetChanged();

                swipeRefresh.setRefreshing(false);

                homeScreen.updateHeader(
                        mediaQuery.getPhotoCount(),
                        mediaQuery.getVideoCount(),
                        mediaQuery.getAlbumCount(), true);


            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loaderTask.execute();
        }

    }

    /**
     * Each call, including when the menu is hidden, hands previewListener back to
     * ImagePagerPreview's static setter, as setupRecyclerView also does.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        ImagePagerPreview.setListener(previewListener);
    }

    /**
     * Shares the file of every marked entry in one ACTION_SEND_MULTIPLE intent. With nothing
     * marked, the stream list is empty but the activity still starts.
     */
    private void shareSelected() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        ArrayList<Uri> fileUris = new ArrayList<Uri>();

        for (MediaItem item : items) {
            if (item.isHidden()) {
                File f = new File(item.getName());
                Uri imageUri = null;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", f);


                } else {
                    imageUri = Uri.fromFile(f);

                }

                fileUris.add(imageUri);

            }
        }


        // Receiving apps get write permission on the content URIs passed in the stream extra.
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        startActivity(shareIntent);
    }


    /**
     * Static setters: each listener is shared by every instance and stays until it is replaced.
     */
    public static void setCopyProgressListener(CopyProgressListener listener) {
        copyListener = listener;
    }

    public static void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * sizeText is MediaLoader.formatFileSize of the adapter's selected byte total. Index values
     * are photo indices, as passed to onPhotoClick and gathered in deleteSelected.
     */
    public interface SelectionListener {
        void onPhotoSelected(String sizeText, int count, int index, boolean isSelection, boolean isSelectionMode);

        void onItemsRemoved(ArrayList<Integer> deletedIndex);

        void onSelectionModeChanged(boolean selectionMode);

        void onImagesLoaded(ArrayList<MediaItem> items);

        void onSelectionCountChanged(String sizeText, int count);


    }

    /**
     * Matches FileCopier's progress callback one to one: maxProgress is the total file count, and
     * current is the index of the file in progress.
     */
    public interface CopyProgressListener {
        void onCopyTextChanged(
                File currentFile,
                File targetFile,
                int maxProgress,
                int current,
                long totalSize,
                long copiedSize,
                boolean forMove,
                boolean isFinished);

    }
}
