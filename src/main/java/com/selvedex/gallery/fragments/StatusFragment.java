/*
 * Shows the statuses returned by StatusManager.loadStatuses in a grid with date headers, lets the
 * user select them and copies the selected files into StatusManager's saver directory behind a
 * progress dialog. allStatuses holds only the loaded files and statuses is the copy returned by
 * insertDateHeaders for the adapter; both hold the same item objects, and the item's hidden flag
 * serves as the selection mark. The lists are loaded once in onCreateView. The activity's action
 * listener is claimed there and again each time the fragment becomes visible, so download and
 * select-all act on whichever tab was shown last.
 */
package com.selvedex.gallery.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.WhatsAppStatusActivity;
import com.selvedex.gallery.adapters.MediaGridAdapter;
import com.selvedex.gallery.dialogs.OperationDialog;
import com.selvedex.gallery.storage.FileCopier;
import com.selvedex.gallery.storage.StatusManager;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaFileUtils;
import com.selvedex.gallery.utils.MediaLoader;

import java.io.File;
import java.util.ArrayList;

import app.recyclerview.fastscroll.FastScrollHost;
import app.recyclerview.fastscroll.providers.SectionTextProvider;
import app.recyclerview.fastscroll.providers.SectionedGridProvider;

/**
 * Receives taps on grid cells from MediaGridAdapter and forwards them to the static listener.
 */
public class StatusFragment extends Fragment implements MediaGridAdapter.PhotoClickListener {
    private WhatsAppStatusActivity activity;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private Button openWhatsAppButton;
    private MediaGridAdapter adapter;
    /**
     * Rows shown by the adapter, date headers included; span, section-text and download lookups
     * index this list by adapter position.
     */
    private ArrayList<MediaItem> statuses;
    /**
     * Files alone, as loaded; used for the select-all count and handed to the click listener.
     */
    private ArrayList<MediaItem> allStatuses;
    /**
     * Static, so one listener is shared by every instance of this fragment until replaced.
     */
    private static OnStatusPhotoClickListener statusPhotoListener;
    private StatusManager statusLoader;
    private MediaLoader mediaLoader;

    /**
     * Handed to the activity through setActionListener; its delete action does nothing in this
     * fragment.
     */
    private WhatsAppStatusActivity.ActionListener activityListener = new WhatsAppStatusActivity.ActionListener() {
        @Override
        public void onDelete() {}

        @Override
        public void onDownload() {
            // Names are taken from the header-including list; header rows are left out unless
            // their flag is set, which setAllSelected never does.
            ArrayList<String> filesList = new ArrayList<>();
            for(int i=0;i<statuses.size();i++) {
                if(statuses.get(i).isHidden()) {
                    filesList.add(statuses.get(i).getName());
                }
            }

            // The dialog is built first so the progress lambda can capture it and dismiss it on
            // completion.
            OperationDialog operationDialog = new OperationDialog(getActivity(), "Copying");
            operationDialog.showDownloading();
            // Copies the collected names into the saver directory supplied by StatusManager.
            FileCopier fileCopier = new FileCopier(getContext(), statusLoader.getSaverDirectory(), filesList, false);
            // Forwards every progress report, together with the dialog, to onCopyProgress.
            fileCopier.setListener((currentFile , targetFile , total, progress, totalSize, copiedSize, move, completed) -> onCopyProgress(operationDialog, currentFile , targetFile , total, progress, totalSize, copiedSize, move, completed));
            operationDialog.show();
        }

        // Logs each report; only the report with completed set clears the selection, closes the
        // dialog, asks ImagesFragment to refresh and shows the toast.
        private void onCopyProgress(OperationDialog dialog, File currentFile, File target, int count, int progress, long totalSize, long copiedSize, boolean move, boolean completed){
            Log.d("Fabric", "Progress: CurrentFile : "+currentFile+"\n Targeted : "+target+"\n Progress : "+progress+"/"+count+"\n Move : "+move+"\n Completed : "+completed);
            if(completed){
                deselectAll();
                dialog.dismiss();
                // Static handler of ImagesFragment; when it is null the refresh message is
                // skipped.
                if (ImagesFragment.refreshHandler != null) {
                    ImagesFragment.refreshHandler.sendEmptyMessage(1001);
                }
                Toast.makeText(getContext(), "Selected statuses downloaded successfully.", Toast.LENGTH_LONG).show();
            }
        }

        // Applies select-all or clear-all, passes selectionMode to the adapter and sets the
        // activity's counter and label to match, e.g. 7 statuses give "7 Items(s)".
        @Override
        public void setAllSelected(boolean selected, boolean selectionMode) {
            StatusFragment.this.setAllSelected(selected);
            adapter.selectionMode = selectionMode;
            if(selected){
                // Only files are counted: allStatuses has no header entries.
                activity.selectedCount = allStatuses.size();
                activity.selectCountText.setText(allStatuses.size() +" Items(s)");
            } else {
                activity.selectedCount = 0;
                activity.selectCountText.setText("0 Items(s)");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images_status, container, false);
        statusLoader = new StatusManager(getContext());
        mediaLoader = new MediaLoader(getContext());
        // The raw cast turns the loader's result into the ArrayList this fragment keeps; a copy is
        // passed to insertDateHeaders so allStatuses keeps no header rows from it.
        allStatuses = (ArrayList) statusLoader.loadStatuses();
        statuses = mediaLoader.insertDateHeaders(new ArrayList<>(allStatuses));
        // Cached for the button handler and for the selection counter in activityListener.
        activity = (WhatsAppStatusActivity) getActivity();

        System.out.println(">>>>> statuses size::::"+statuses.size());
        // Needs statuses already set for the adapter, and assigns noDataLayout, so the visibility
        // check must follow it.
        setupViews(view);
        // Claims the activity's actions as soon as the view exists, without waiting for a
        // visibility change.
        WhatsAppStatusActivity.setActionListener(activityListener);
        if (statuses.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
        return view;
    }

    private void setupViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.demo_grid);
        noDataLayout = (LinearLayout)view.findViewById(R.id.noDataLayout);
        openWhatsAppButton = (Button)view.findViewById(R.id.btnOpenWhatsApp);
        // Runs before the adapter exists, so the notify inside setupGridLayout is skipped on this
        // first call.
        setupGridLayout();
        adapter = new MediaGridAdapter((position, isSelection) -> StatusFragment.this.onPhotoClick(position,isSelection), getContext());
        recyclerView.setAdapter(adapter);
        adapter.setItems(statuses);
        // Follows setAdapter because the fast-scroll providers query the adapter.
        setupScrollListeners();
        openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchIntent = null;
                // Any exception from the package manager leaves launchIntent null, so the store
                // page is opened just as for a missing app.
                try {
                    launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                } catch (Exception e) {
                }
                // Fall back to the store page when the app is not installed
                if (launchIntent == null) {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                } else {
                    startActivity(launchIntent);
                }
            }
        });
    }

    private void setupGridLayout() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), AppController.getMediaGridColumns());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items whose isFavourite() is true span all columns, e.g. 4 with a 4-column grid;
                // positions past the list end return 1.
                if(position < statuses.size() && statuses.get(position).isFavourite()) {
                    return AppController.getMediaGridColumns();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupScrollListeners() {
        // Gives the fast scroller row heights and spans so it can map scroll offsets to positions;
        // positions past the list end count as span 1.
        SectionedGridProvider layoutProvider = new SectionedGridProvider(recyclerView) {
            @Override
            public int getItemHeight(int itemPosition) {
                return adapter.getItemHeight(itemPosition);
            }

            @Override
            public int getSpanSize(int position) {
                return position < statuses.size()? adapter.getItemSpanSize(position) : 1;
            }

            @Override
            public int getColumnCount() {
                return AppController.getMediaGridColumns();
            }
        };
        // Section text is the item URI when it is non-empty and photo labels are on, otherwise the
        // item's formatted date.
        SectionTextProvider sectionsProvider = new SectionTextProvider() {
            @Override
            public boolean isEnabled() {
                return AppController.isFastScrollerEnabled();
            }

            @Override
            public String getSectionText(int position) {
                return statuses.get(position).getUri() != null && statuses.get(position).getUri().length() > 0 && AppController.isShowLabelPhotos() ?
                        statuses.get(position).getUri() :
                        MediaFileUtils.formatLongDate(statuses.get(position).getDateTaken());
            }

            @Override
            public boolean isStickyEnabled() {
                return AppController.isFastScrollerEnabled();
            }
        };
        // The host reads sectionsProvider for bubble and sticky-header text; the grid provider is
        // linked before the host attaches.
        FastScrollHost fastScrollStickyHost = new FastScrollHost(sectionsProvider);
        fastScrollStickyHost.setStickyHeaderListener(new FastScrollHost.StickyHeaderListener() {

            @Override
            public void onStateChanged(int state) {
                Log.d("Fabric", "onStateChange state=" + state);
                // State 0 from the host triggers a collection, as does an idle RecyclerView below.
                if (state == 0) {
                    runGarbageCollection();
                }
            }

            @Override
            public void onScroll(float fraction) {
            }
        });
        sectionsProvider.setGridProvider(layoutProvider);
        fastScrollStickyHost.attachRecyclerView(recyclerView);
        fastScrollStickyHost.updateHeaders();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    runGarbageCollection();
                }
            }

        });
        fastScrollStickyHost.updateHeaders();
    }

    /**
     * Requests finalization and a collection; the Java runtime treats both calls as requests it
     * may defer.
     */
    public void runGarbageCollection(){
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onPhotoClick(int position, boolean isSelection) {
        if(statusPhotoListener != null){
            // Hands over allStatuses, the list without headers, along with the photo index.
            statusPhotoListener.onStatusPhotoClicked(allStatuses, position, isSelection);
        }
    }

    /**
     * Shared item objects mean clearing flags here also clears them in allStatuses.
     */
    private void deselectAll(){
        for(int i=0;i<statuses.size();i++)
            statuses.get(i).setHidden(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets each file's flag to the given value and redraws; the change shows in statuses through
     * the shared objects.
     */
    private void setAllSelected(boolean selected){
        // Marks the files only; the date header rows of the grid list stay unmarked.
        for(int i=0;i<allStatuses.size();i++)
            allStatuses.get(i).setHidden(selected);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if(isVisibleToUser){
            WhatsAppStatusActivity.setActionListener(activityListener);
        }
    }

    /**
     * Replaces the static listener for all instances; passing null stops click forwarding.
     */
    public static void setOnStatusPhotoClickListener(OnStatusPhotoClickListener listener){
        statusPhotoListener = listener;
    }

    /**
     * Callback receiving the header-free list, the clicked position and the adapter's isSelection
     * value.
     */
    public interface OnStatusPhotoClickListener {
        void onStatusPhotoClicked(ArrayList<MediaItem> allStatuses, int position, boolean isSelection);
    }
}
