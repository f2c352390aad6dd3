/*
 * Shows the media returned by MediaLoader.loadStatusSaverMedia in a grid with date headers, lets
 * the user select and delete items, and opens WhatsApp or its store page from the empty-state
 * button. Two lists are kept: allSavedStatuses holds only the loaded files, and savedStatuses is
 * the copy that insertDateHeaders returns for the adapter. Both lists hold the same item objects,
 * so a flag set through one is seen through the other. The item's hidden flag serves as the
 * selection mark. The lists are reloaded on creation, when the fragment becomes visible and after
 * a delete, and each reload also sets the empty-state view.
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
import com.selvedex.gallery.dialogs.DeleteDialog;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaFileUtils;
import com.selvedex.gallery.utils.MediaLoader;

import java.util.ArrayList;

import app.recyclerview.fastscroll.FastScrollHost;
import app.recyclerview.fastscroll.providers.SectionTextProvider;
import app.recyclerview.fastscroll.providers.SectionedGridProvider;

/**
 * Receives taps on grid cells from MediaGridAdapter and forwards them to the static listener.
 */
public class SavedStatusFragment extends Fragment implements MediaGridAdapter.PhotoClickListener {
    private WhatsAppStatusActivity activity;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private Button openWhatsAppButton;
    private MediaGridAdapter adapter;
    /**
     * Rows shown by the adapter, date headers included; every span, section-text and deselect
     * lookup indexes this list by adapter position.
     */
    private ArrayList<MediaItem> savedStatuses;
    /**
     * Files alone, as loaded; used for the select-all count and handed to the click listener.
     */
    private ArrayList<MediaItem> allSavedStatuses;
    /**
     * Static, so one listener is shared by every instance of this fragment until it is replaced.
     */
    private static OnSavedPhotoClickListener savedPhotoListener;
    private MediaLoader mediaLoader;
    /**
     * Registered with the activity through the static setActionListener when this fragment becomes
     * visible, so the activity's delete and select-all actions act on this fragment's lists.
     */
    private WhatsAppStatusActivity.ActionListener activityListener = new WhatsAppStatusActivity.ActionListener() {
        // Deletes every row whose hidden flag is set, by name, through DeleteDialog; its finish
        // callback reloads both lists and resets the empty view.
        @Override
        public void onDelete() {
            ArrayList<String> filesList = new ArrayList<>();
            // Scans the header-including list; a header row is collected only if its flag is set,
            // which setAllSelected never does.
            for(int i=0;i<savedStatuses.size();i++) {
                if (savedStatuses.get(i).isHidden()) {
                    filesList.add(savedStatuses.get(i).getName());
                }
            }
            DeleteDialog deletePopup = new DeleteDialog(getActivity());
            deletePopup.setFinishListener(new DeleteDialog.DeleteFinishListener() {
                @Override
                public void onFinished() {
                    try {
                        // Reloads from storage so deleted files drop out of both lists; a failure
                        // here is printed, and the deselect and toast below still run.
                        allSavedStatuses = mediaLoader.loadStatusSaverMedia();
                        savedStatuses = mediaLoader.insertDateHeaders(new ArrayList<>(allSavedStatuses));
                        adapter.setItems(savedStatuses);
                        if (savedStatuses.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        // Static handler of ImagesFragment; when it is null the refresh message is
                        // skipped.
                        if (ImagesFragment.refreshHandler != null) {
                            ImagesFragment.refreshHandler.sendEmptyMessage(1001);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // Clears the flag on every row left after the reload, so the next selection
                    // starts empty.
                    deselectAll();
                    Toast.makeText(getActivity(), "Files are deleted successfully.", Toast.LENGTH_LONG).show();
                }
            });
            deletePopup.confirmDelete(filesList);
        }

        // The activity's download action does nothing in this fragment.
        @Override
        public void onDownload() {}

        // Applies select-all or clear-all, passes selectionMode to the adapter and sets the
        // activity's counter and label to match, e.g. 12 loaded files give "12 Items(s)".
        @Override
        public void setAllSelected(boolean selected, boolean selectionMode) {
            SavedStatusFragment.this.setAllSelected(selected);
            adapter.selectionMode = selectionMode;
            if(selected){
                // Only files are counted: allSavedStatuses has no inserted headers.
                activity.selectedCount = allSavedStatuses.size();
                activity.selectCountText.setText(allSavedStatuses.size() +" Items(s)");
            } else {
                activity.selectedCount = 0;
                activity.selectCountText.setText("0 Items(s)");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images_saved_status, container, false);
        // The loader must exist before the first load; passing a new ArrayList keeps
        // allSavedStatuses unchanged by whatever insertDateHeaders does to its argument.
        mediaLoader = new MediaLoader(getContext());
		allSavedStatuses = mediaLoader.loadStatusSaverMedia();
        savedStatuses = mediaLoader.insertDateHeaders(new ArrayList<>(allSavedStatuses));
        // Cached for the button handler and for the selection counter in activityListener.
        activity = (WhatsAppStatusActivity) getActivity();

        System.out.println(">>>>> statuses size::::"+savedStatuses.size());
        // Needs savedStatuses already set, since the adapter is filled there; noDataLayout is
        // assigned inside setupViews, so the visibility check must come after it.
        setupViews(view);
        if (savedStatuses.size() == 0) {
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
        adapter = new MediaGridAdapter((position, isSelection) -> SavedStatusFragment.this.onPhotoClick(position,isSelection), getContext());
        recyclerView.setAdapter(adapter);
        adapter.setItems(savedStatuses);
        // Follows setAdapter because the fast-scroll providers query the adapter for heights and
        // spans.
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
        // The column count from AppController is also the full-row span and the fast scroller's
        // column count.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), AppController.getMediaGridColumns());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items whose isFavourite() is true span the whole row, e.g. with 3 columns such
                // an item returns 3 and fills its row alone; the size check returns 1 for
                // positions past the current list.
                if(position < savedStatuses.size() && savedStatuses.get(position).isFavourite()) {
                    return AppController.getMediaGridColumns();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Notifies only when an adapter is already set, so existing rows are laid out again under
        // the new manager.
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
                return position < savedStatuses.size()? adapter.getItemSpanSize(position) : 1;
            }

            @Override
            public int getColumnCount() {
                return AppController.getMediaGridColumns();
            }
        };
        // Section text is the item URI when it is non-empty and photo labels are on in
        // AppController, otherwise the item's date formatted by MediaFileUtils.formatLongDate.
        SectionTextProvider sectionsProvider = new SectionTextProvider() {
            @Override
            public boolean isEnabled() {
                return AppController.isFastScrollerEnabled();
            }

            @Override
            public String getSectionText(int position) {
                return savedStatuses.get(position).getUri() != null && savedStatuses.get(position).getUri().length() > 0 && AppController.isShowLabelPhotos() ?
                        savedStatuses.get(position).getUri() :
                        MediaFileUtils.formatLongDate(savedStatuses.get(position).getDateTaken());
            }

            @Override
            public boolean isStickyEnabled() {
                return AppController.isFastScrollerEnabled();
            }
        };
        // The host draws the section bubble and sticky headers from sectionsProvider, which is
        // linked to the grid provider before the host attaches.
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
        // Nothing happens if no listener was set through setOnSavedPhotoClickListener.
        if(savedPhotoListener != null){
            // Passes the list without headers together with the photo index.
            savedPhotoListener.onSavedPhotoClicked(allSavedStatuses, position, isSelection);
        }
    }

    /**
     * On becoming visible, reloads both lists, refreshes the adapter and claims the activity's
     * action listener; if called before onCreateView has set mediaLoader and adapter, the
     * exception is caught and printed and no listener is registered.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if(isVisibleToUser){
            try {
                allSavedStatuses = mediaLoader.loadStatusSaverMedia();
                savedStatuses = mediaLoader.insertDateHeaders(new ArrayList<>(allSavedStatuses));
                adapter.setItems(savedStatuses);
                WhatsAppStatusActivity.setActionListener(activityListener);
                if(savedStatuses.size() == 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                else{
                    noDataLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Iterates the header-including list; since its items are the same objects as in
     * allSavedStatuses, file rows are cleared in both.
     */
    private void deselectAll(){
        for(int i=0;i<savedStatuses.size();i++)
            savedStatuses.get(i).setHidden(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets each file's flag to the given value and redraws; the shared item objects make the
     * change visible in savedStatuses.
     */
    private void setAllSelected(boolean selected){
        // Marks the files only; the date header rows of the grid list stay unmarked.
        for(int i=0;i<allSavedStatuses.size();i++)
            allSavedStatuses.get(i).setHidden(selected);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the static listener for all instances; passing null stops click forwarding.
     */
    public static void setOnSavedPhotoClickListener(OnSavedPhotoClickListener listener){
        savedPhotoListener = listener;
    }

    /**
     * Callback receiving the header-free list, the clicked position and the adapter's isSelection
     * value.
     */
    public interface OnSavedPhotoClickListener {
        void onSavedPhotoClicked(ArrayList<MediaItem> allSavedStatuses, int position, boolean isSelection);
    }
}
