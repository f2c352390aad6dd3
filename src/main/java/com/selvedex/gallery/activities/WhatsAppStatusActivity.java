/*
 * Hosts a tabbed pager built by StatusTabsAdapter and runs one selection action bar for taps
 * reported by StatusFragment and SavedStatusFragment. The fragments report taps through static
 * callbacks registered in initViews. This class tracks the selection in selectedCount and
 * allSelected and shows or hides operationLayout to match. Delete, download, select-all and
 * deselect actions are forwarded to the static ActionListener, which is whatever object last
 * called setActionListener. The toolbar menu opens the com.whatsapp app, or its store listing when
 * that app cannot be launched.
 */
package com.selvedex.gallery.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvedex.gallery.R;
import com.selvedex.gallery.adapters.StatusTabsAdapter;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.fragments.SavedStatusFragment;
import com.selvedex.gallery.fragments.StatusFragment;
import com.selvedex.gallery.preview.ImagePagerPreview;

import java.util.ArrayList;

public class WhatsAppStatusActivity extends AppCompatActivity
        implements SavedStatusFragment.OnSavedPhotoClickListener,
        StatusFragment.OnStatusPhotoClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private StatusTabsAdapter pagerAdapter;
    private TextView itemCountText;
    private ImagePagerPreview previewHelper;
    public TextView selectSizeText, selectCountText;
    public int selectedCount;
    private boolean allSelected;
    private ImageView deleteButton, shareButton, moreButton, closeButton;
    private LinearLayout operationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_app_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("WhatsApp Statuses");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initViews();
        setupPager();
    }

    private void initViews() {
        itemCountText = (TextView) findViewById(R.id.txtItemCounts);
        tabLayout = (TabLayout) findViewById(R.id.whatsAppTabLayout);
        viewPager = (ViewPager) findViewById(R.id.whatsAppPager);
        previewHelper = new ImagePagerPreview(this, false, false);
        // The callbacks are registered through static methods on the fragment classes rather than
        // on fragment instances. This happens before setupPager creates any fragment.
        StatusFragment.setOnStatusPhotoClickListener(this::onStatusPhotoClicked);
        SavedStatusFragment.setOnSavedPhotoClickListener(this::onSavedPhotoClicked);
        itemCountText.setText("1) Open WhatsApp\n" +
                "2) Go to status tab\n" +
                "3) Click on any status\n" +
                "4) Refresh status tab in here in Gallery\n" +
                "5) Select and download.");

        operationLayout = (LinearLayout) findViewById(R.id.operationLayout);
        deleteButton = (ImageView) findViewById(R.id.btn_delete);
        shareButton = (ImageView) findViewById(R.id.btn_share);
        closeButton = (ImageView) findViewById(R.id.close_action);
        moreButton = (ImageView) findViewById(R.id.btn_more);
        selectSizeText = (TextView) findViewById(R.id.txt_select_img_size);
        selectCountText = (TextView) findViewById(R.id.txt_select_img_count);
        // Share and the size label stay hidden for the life of this screen; nothing here shows
        // them again.
        shareButton.setVisibility(View.GONE);
        selectSizeText.setVisibility(View.GONE);

        deleteButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    private void setupPager() {
        pagerAdapter = new StatusTabsAdapter(getSupportFragmentManager(), this);
        // Keeps pages up to two positions from the current one alive, so switching tabs does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }

    }

    /**
     * isSelection is the selection-toggle signal: false opens the viewer and clears the count, true
     * means the item at position was just toggled.
     */
    @Override
    public void onSavedPhotoClicked(ArrayList<MediaItem> items, int position, boolean isSelection) {
        // The viewer opens only for a non-empty list, but the count and bar are reset in every
        // non-selection case. Saved items open with download mode off.
        if (!isSelection) {
            if (items != null && items.size() > 0) {
                previewHelper.showImages(items, position);
                previewHelper.setDownloadMode(false);
                previewHelper.showViewer();
            }
            selectedCount = 0;
            selectCountText.setText(selectedCount + " Item(s)");
            operationLayout.setVisibility(View.GONE);
        }
        else {
            // The selection branch needs a non-null list with position in range. When isHidden()
            // is true for the toggled item the count rises; otherwise it falls. With three items,
            // three such taps give 1, 2 and 3 and set allSelected at 3. One more tap on an item
            // whose isHidden() is false drops the count to 2 and clears allSelected.
            if (items.get(position).isHidden()) {
                selectedCount++;
                if (selectedCount == items.size()) {
                    allSelected = true;
                }
            } else {
                selectedCount--;
                allSelected = false;
            }
            // The bar is shown exactly while the count is non-zero.
            if (selectedCount == 0) {
                operationLayout.setVisibility(View.GONE);
            } else {
                operationLayout.setVisibility(View.VISIBLE);
            }
            selectCountText.setText(selectedCount + " Item(s)");
        }
    }

    /**
     * Mirrors onSavedPhotoClicked, except that the viewer opens in download mode and every toggle
     * hides the delete button.
     */
    @Override
    public void onStatusPhotoClicked(ArrayList<MediaItem> items, int position, boolean isSelection) {
        if (!isSelection) {
            if (items != null && items.size() > 0) {
                previewHelper.showImages(items, position);
                previewHelper.setDownloadMode(true);
                previewHelper.showViewer();
            }
            selectedCount = 0;
            selectCountText.setText(selectedCount + " Item(s)");
            operationLayout.setVisibility(View.GONE);
        }
        else {
            if (items.get(position).isHidden()) {
                selectedCount++;
                if (selectedCount == items.size()) {
                    allSelected = true;
                }
            } else {
                selectedCount--;
                allSelected = false;
            }
            if (selectedCount == 0) {
                operationLayout.setVisibility(View.GONE);
            } else {
                operationLayout.setVisibility(View.VISIBLE);
            }
            deleteButton.setVisibility(View.GONE);
            selectCountText.setText(selectedCount + " Item(s)");
        }
    }

    /**
     * Actions the bar forwards to the registered listener. setAllSelected's second argument is
     * false when the close button sends it and true when the popup menu does.
     */
    public static interface ActionListener {
        void onDelete();
        void setAllSelected(boolean allSelected, boolean fromMenu);
        void onDownload();
    }

    /**
     * Created as a field initializer, so it already exists when initViews attaches it to the
     * buttons during onCreate.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == deleteButton) {
                if (listener != null) {
                    listener.onDelete();
                }
                // Local selection state is reset whether or not a listener is registered, so the
                // bar closes even when no action was forwarded.
                operationLayout.setVisibility(View.GONE);
                allSelected = false;
                selectedCount = 0;
            } else if (view == closeButton) {
                operationLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.setAllSelected(false, false);
                }
                allSelected = false;
                selectedCount = 0;
            } else if (view == moreButton) {
                // On page 1 the delete button is shown and the popup hides its download entry. On
                // any other page the popup offers download instead.
                if(viewPager.getCurrentItem() == 1) {
                    deleteButton.setVisibility(View.VISIBLE);
                    showPopupMenu(moreButton, true);
                } else {
                    showPopupMenu(moreButton, false);
                }
            }
        }
    };

    private void showPopupMenu(View view, boolean forDeleteEnabled) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // Reuses cab_menu: the copy entry is retitled as download and move is always hidden.
        // Select all is hidden once everything is selected, and deselect all appears only with a
        // non-zero count.
        popupMenu.inflate(R.menu.cab_menu);
        MenuItem copyItem = popupMenu.getMenu().findItem(R.id.copy);
        copyItem.setTitle("Download Selected");
        if(forDeleteEnabled) {
            copyItem.setVisible(false);
        }
        popupMenu.getMenu().findItem(R.id.move).setVisible(false);
        MenuItem selectAll = popupMenu.getMenu().findItem(R.id.selectAll);
        if(allSelected){
            selectAll.setVisible(false);
        }
        MenuItem deSelectAllItem = popupMenu.getMenu().findItem(R.id.deSelectAll);
        deSelectAllItem.setVisible(selectedCount != 0);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                switch (id) {

                    case R.id.copy:
                        if(listener != null) {
                            listener.onDownload();
                        }
                        operationLayout.setVisibility(View.GONE);
                        allSelected = false;
                        selectedCount = 0;
                        return true;

                    case R.id.selectAll:
                        if (listener != null) {
                            listener.setAllSelected(true, true);
                        }
                        // The flag is set even without a listener; the listener sets selectedCount.
                        allSelected = true;
                        return true;

                    case R.id.deSelectAll:
                        if (listener != null) {
                            listener.setAllSelected(false, true);
                        }
                        // selectedCount is not reset here either, only the flag.
                        allSelected = false;
                        return true;
                    // Returning false lets items this menu does not handle fall through.
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Static, so it is shared by every instance of this activity and keeps its value after the
     * activity finishes, until setActionListener replaces it. While it is null, the buttons only
     * update local state.
     */
    public static ActionListener listener;

    public static void setActionListener(ActionListener listener) {
        WhatsAppStatusActivity.listener = listener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whats_app_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.whatsApp) {
            Intent intent = null;
            try {
                // A missing app, or an exception from the lookup, leaves intent null. The user is
                // then sent to the store listing through an ACTION_VIEW intent instead.
                intent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            } catch (Exception e) {
            }
            if (intent == null) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
            }
            else {
                startActivity(intent);
            }
        }
        // Returns true for every menu item, so none reaches the superclass handler. The back arrow
        // is handled by the toolbar listener set in onCreate.
        return true;
    }
}
