/*
 * Runs the gallery's home screen: a tabbed pager with a navigation drawer, a header that shows
 * media counts from MediaLoader, a toolbar menu, and an action panel for selected items. The
 * static instance and actionListener fields connect the activity to its fragments. ImagesFragment
 * reports taps and selections through selectionListener, and toolbar, popup and panel commands go
 * out to whichever HomeScreenCallback was last registered with setActionListener. On creation the
 * activity binds to the Play billing service and copies subscription state into AppController, and
 * that state decides whether pressing back shows an exit dialog with an ad. Results from the
 * camera, an image editor, a storage tree picker and settings arrive in onActivityResult, which
 * adds media to the preview or asks the fragments to refresh.
 */
package com.selvedex.gallery.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selvedex.gallery.R;
import com.selvedex.gallery.Settings.GallerySettings;
import com.selvedex.gallery.adapters.MainTabsAdapter;
import com.selvedex.gallery.ads.AdManager;
import com.selvedex.gallery.fragments.AlbumsFragment;
import com.selvedex.gallery.fragments.DrawerFragment;
import com.selvedex.gallery.fragments.ImagesFragment;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.preview.ImagePagerPreview;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaFileUtils;
import com.selvedex.gallery.utils.MediaLoader;
import com.selvedex.gallery.utils.RemoveAdsPlans;
import com.selvedex.gallery.views.LockView.LockScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and dialogs of the home screen and relays user actions between the toolbar, the
 * tabs, the drawer and the registered callback.
 */
public class GalleryHomeScreen extends AppCompatActivity {
    /**
     * The single receiver of selection commands, replaced on each setActionListener call; some
     * paths check it for null before calling it and others call it directly.
     */
    public static HomeScreenCallback actionListener;
    /**
     * Points to the live activity from onCreate until onDestroy and is null otherwise, so other
     * code can reach the current home screen.
     */
    public static GalleryHomeScreen instance;
    /**
     * Created in bindViews; setupTabs and the tab listener read counts from it, so bindViews must
     * run before setupTabs.
     */
    private MediaLoader mediaStats;
    /**
     * Stays null until onCreateOptionsMenu runs, which can happen after a tab is selected; the tab
     * listener checks for null before using it.
     */
    private Menu optionsMenu;
    private AdManager adManager;
    private Dialog exitDialog;
    public TextView itemCountView;
    public TextView selectedCountView;
    public TextView selectedSizeView;
    private Toolbar toolbar;
    private LinearLayout countLayout;
    private DrawerFragment drawerFragment;
    private ImageView toolbarImage;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    public TextView selectionView;
    public ImagePagerPreview previewHelper;
    private LinearLayout operationLayout;
    private ImageView deleteButton, shareButton, closeButton, moreButton;
    /**
     * Remains null until the billing ServiceConnection reports a connection; restorePurchases is
     * called only from that callback.
     */
    private com.android.vending.billing.IInAppBillingService billingService;
    /**
     * Request code matched in onActivityResult for a result whose extras carry "path", "height"
     * and "width".
     */
    private final int imageRequestCode = 273;
    /**
     * Set by openCamera to the location the camera app writes to, and read back when request code
     * 1 returns.
     */
    private Uri cameraUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_gallery);
        // Start time in milliseconds; it is printed together with the end time and their
        // difference to stdout.
        long date1 = System.currentTimeMillis();
        System.out.println(">>>> date1>>>>>" + date1);
        ButterKnife.bind(this);

        // Screen height and width in pixels are stored in static AppController fields so other
        // code can read them.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        AppController.screenHeightPx = displayMetrics.heightPixels;
        AppController.screenWidthPx = displayMetrics.widthPixels;
        adManager = AdManager.getInstance(this);

        // open lock sreen
        if (AppController.isLockEnabled()) {

            // Starts the lock screen with Type "Unlock" without waiting for it; the rest of
            // onCreate still builds the home screen behind it.
            Intent i = new Intent(GalleryHomeScreen.this, LockScreenActivity.class);
            i.putExtra("Type", "Unlock");
            startActivity(i);

        }

        previewHelper = new ImagePagerPreview(this, true,false);
        adManager.maybeShowRating(6);
        bindViews();
        setupToolbar();
        setupTabs();
        // Registers the static selection listener so ImagesFragment callbacks reach this
        // activity's header, action panel and preview.
        ImagesFragment.setSelectionListener(selectionListener);

        // check subscription status
        bindBillingService();

        createExitDialog();

        long date2 = System.currentTimeMillis();

        System.out.println(">>>> date2>>>>>" + date2);

        System.out.println(">>>> date difff>>>>>" + (date2 - date1));

    }

    /* bind billing service */
    private void bindBillingService() {

        // When the service connects, the binder is wrapped as IInAppBillingService, owned
        // subscriptions are restored, and the drawer refreshes to show the new state; a disconnect
        // leaves billingService unchanged.
        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);

                restorePurchases();
                if (drawerFragment != null) {
                    drawerFragment.refresh();
                }

            }
        };

        // The explicit package is required because Android 5.0 and later reject implicit intents
        // passed to bindService.
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

    }

    /* restore subscriptions */
    private void restorePurchases() {

        try {
            // Asks for owned "subs" items with billing API version 3; a null continuation token
            // requests the first page, and only that page is read.
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(),
                    "subs", (String) null);

            // These are parallel lists: index l in the product id list matches the JSON purchase
            // record at index l in the data list.
            ArrayList<String> productIds = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            System.out.println("IABHELPER BUNDLE RESP::::"
                    + productIds);

            // If either list is missing or empty, the subscription is cleared in AppController. If
            // both have entries but none matches a remove-ads plan, AppController is left as it
            // was.
            if (productIds != null && productIds.size() > 0
                    && purchaseDataList != null && purchaseDataList.size() > 0) {

                // Wraps the ids in a JSONArray for indexed access; the matching purchase data is
                // still read from purchaseDataList at the same index.
                JSONArray purchaseItemsArray = new JSONArray(productIds);

                boolean isPurchased = false;
                try {
                    // Both loops run from the last index down. The first match saves the plan id,
                    // the purchase time and the purchased flags, then isPurchased ends both loops.
                    // Example: owned ids ["a","b"] and plans ["b"] match at l=1, so the type
                    // becomes "b" and purchaseTime is read from purchaseDataList[1].
                    for (int l = purchaseItemsArray.length() - 1; l >= 0; l--) {
                        for (int j = RemoveAdsPlans.getInstance().removeAdsProductIds.length - 1; j >= 0; j--) {

                            if (purchaseItemsArray
                                    .getString(l)
                                    .equalsIgnoreCase(
                                            RemoveAdsPlans.getInstance().removeAdsProductIds[j])) {

                                JSONObject purchaseDetails = new JSONObject(
                                        purchaseDataList.get(l));

                                isPurchased = true;
                                /* update status */
                                AppController.setSubscribed(true);
                                AppController
                                        .setSubscriptionType(RemoveAdsPlans.getInstance().removeAdsProductIds[j]);
                                AppController.setRemoveAdsPurchased(true);
                                AppController.setPurchaseTime(purchaseDetails
                                        .getLong("purchaseTime"));
                                break;

                            }

                        }

                        if (isPurchased)
                            break;

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();

                    // If a purchase record fails to parse, the subscribed flag, type and time are
                    // reset; the remove-ads flag keeps whatever value it had.
                    AppController.setSubscribed(false);
                    AppController.setSubscriptionType("");
                    AppController.setPurchaseTime(0L);

                }

            } else {
                AppController.setSubscribed(false);
                AppController.setSubscriptionType("");
                AppController.setPurchaseTime(0L);
            }

        } catch (RemoteException e) {
            // A failed remote call is only logged, so the stored subscription state stays as it
            // was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawer refreshes on every resume, so it reflects changes made while another screen
        // was in front.
        if(drawerFragment!=null){
            drawerFragment.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference before teardown so no stale activity can be reached through
        // it.
        instance = null;
        super.onDestroy();
    }

    /* applies the saved grid column counts to both tabs */
    public void refresh(boolean displayNamesChanged) {
        // Passes the flag to the registered callback, then sends message 1001 to AlbumsFragment's
        // static handler.
        if (actionListener != null)
            actionListener.onListSettingsChanged(displayNamesChanged);
        AlbumsFragment.refreshHandler.sendEmptyMessage(1001);
    }

    /**
     * Builds the drawer and the pager. The drawer fragment must already exist in the layout,
     * because its view's layout params are changed directly. The tab switch handles only positions
     * 0 and 1, and each case also touches the other tab, so at least two tabs are expected.
     */
    public void setupTabs() {

        tabLayout = (TabLayout) findViewById(R.id.storageTabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerFragment.getView().getLayoutParams();
        // The drawer width comes from AppController.scaleToWidth(600), and gravity START anchors
        // it to the leading edge.
        params.width = AppController.scaleToWidth(600);
        params.gravity = Gravity.START;
        drawerFragment.getView().setLayoutParams(params);
        drawerFragment.setupDrawer((DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        MainTabsAdapter tabsAdapter = new MainTabsAdapter(getSupportFragmentManager(), drawerFragment, GalleryHomeScreen.this);

        // Keeps up to two pages on each side of the current one, so switching tabs does not
        // recreate the fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabsAdapter);

        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            // Replaces each tab's default view with the adapter's custom view; the selection
            // listener later scales getCustomView(), which needs these views to exist.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null)
                    tab.setCustomView(tabsAdapter.getTabView(i));
            }
        }

        // The pager updates the tab strip on swipes, and onTabSelected moves the pager on tab
        // taps, so the two stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Fades the count layout from half to full opacity over 500 ms each time a tab is
                // selected.
                final AlphaAnimation fadeIn = new AlphaAnimation(0.5f, 1.0f);
                fadeIn.setDuration(500);
                fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
                viewPager.setCurrentItem(tab.getPosition());

                switch (tab.getPosition()) {
                    case 0:
                        // The selected tab grows to 110% and the other tab returns to normal size.
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleX(1.1f);
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleY(1.1f);
                        tabLayout.getTabAt(tab.getPosition() + 1).getCustomView().setScaleX(1f);
                        tabLayout.getTabAt(tab.getPosition() + 1).getCustomView().setScaleY(1f);
                        countLayout.startAnimation(fadeIn);
                        // On tab 0 the header follows the saved filter, and the grid settings and
                        // display-name menu items become visible.
                        updateHeader(mediaStats.getPhotoCount(), mediaStats.getVideoCount(), mediaStats.getAlbumCount(), true);
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.listSettings).setVisible(true);
                            optionsMenu.findItem(R.id.action_display_names).setVisible(true);
                        }
                        break;
                    case 1:
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleX(1.1f);
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleY(1.1f);
                        tabLayout.getTabAt(tab.getPosition() - 1).getCustomView().setScaleX(1f);
                        tabLayout.getTabAt(tab.getPosition() - 1).getCustomView().setScaleY(1f);
                        countLayout.startAnimation(fadeIn);
                        // On tab 1 the header shows the album count, and the grid-related menu
                        // items are hidden because they do not apply to albums.
                        selectionView.setText("Albums");
                        itemCountView.setText(mediaStats.getAlbumCount() + " Albums");
                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.listSettings).setVisible(false);
                            optionsMenu.findItem(R.id.action_display_names).setVisible(false);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        System.out.println(">>>> album size 00::::" + mediaStats.getAlbumCount());
        // The initial header is built for tab 0, using the current filter.
        updateHeader(mediaStats.getPhotoCount(), mediaStats.getVideoCount(), mediaStats.getAlbumCount(), true);

    }

    /**
     * When updateFilter is true, the text follows the saved filter. With "videos" and videoCount
     * 12 it reads "12 Videos"; with neither "videos" nor "photos" and counts 5 and 12 it reads "5
     * Photos | 12 Videos". When false, the header shows the album count from mediaStats rather
     * than albumCount. The drawer counts are updated from the arguments in both cases.
     */
    public void updateHeader(final int imageCount, int videoCount, int albumCount, boolean updateFilter) {
        System.out.println(">>>>> filter::::" + AppController.getFilterPhotos());
        if (updateFilter) {
            if (AppController.getFilterPhotos().equalsIgnoreCase("videos")) {
                selectionView.setText("Videos");
                itemCountView.setText(videoCount + " Videos");
            } else if (AppController.getFilterPhotos().equalsIgnoreCase("photos")) {
                selectionView.setText("Photos");
                itemCountView.setText(imageCount + " Photos");
            } else {
                selectionView.setText("All");
                itemCountView.setText(imageCount + " Photos | " + videoCount + " Videos");
            }

        } else {
            selectionView.setText("Albums");
            itemCountView.setText(mediaStats.getAlbumCount() + " Albums");
        }

        drawerFragment.updateCounts(imageCount, videoCount, albumCount);
    }

    public void addImages(ArrayList<MediaItem> images) {
        try {
            // Copies the list before handing it to the preview and opens at index 0; an empty list
            // is skipped, and any exception is only logged.
            ArrayList<MediaItem> list = new ArrayList<>(images);
            if (list.size() > 0) {

                previewHelper.showImages(list, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the drawer counts; the header text stays as it is.
     */
    public void updateDrawer(int imageCount, int videoCount, int albumCount, boolean show) {
        drawerFragment.updateCounts(imageCount, videoCount, albumCount);
    }

    /**
     * Implemented by the active content to carry out commands from the action panel, the popup,
     * the toolbar and the result handlers on the current selection or list.
     */
    public interface HomeScreenCallback {

        void onCloseSelection();

        void onDeleteSelected();

        void onCopySelected();

        void onMoveSelected();

        void onShareSelected();

        void onSelectAll();

        void onListSettingsChanged(boolean displayNamesChanged);

        void onPrepareCabMenu(Menu menu);

        void onMediaAdded(MediaItem photo);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The grid settings item is shown only on tab 0 and search is always hidden; the menu is
        // kept so the tab listener can change item visibility later.
        if (tabLayout.getSelectedTabPosition() == 0) {
            menu.findItem(R.id.listSettings).setVisible(true);
        } else {
            menu.findItem(R.id.listSettings).setVisible(false);
        }
        menu.findItem(R.id.search).setVisible(false);
        this.optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The display-name item's checked state is reloaded from AppController each time the menu
        // is prepared, and it is visible only on tab 0.
        MenuItem showNames = menu.findItem(R.id.action_display_names);
        showNames.setChecked(AppController.isShowLabelNames());
        if (tabLayout.getSelectedTabPosition() == 0) {
            showNames.setVisible(true);
        } else {
            showNames.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    private void openCamera() {
        File imageFile = new File(
                MediaFileUtils.getEditsDirectory(),
                MediaFileUtils.createImageFileName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(this,
                    getPackageName()
                            + ".provider", imageFile);
        } else {
            cameraUri = Uri.fromFile(imageFile);
        }
        Intent mCaptureImageIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        mCaptureImageIntent.putExtra("output", cameraUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCaptureImageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = getPackageManager().
                    queryIntentActivities(mCaptureImageIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, cameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // Request code 1 brings the result back to the camera branch of onActivityResult, which
        // reads cameraUri.
        startActivityForResult(mCaptureImageIntent, 1);
    }

    private void setupToolbar() {
        // Depends on bindViews having assigned toolbar; the home button opens the drawer or goes
        // back through onBackPressed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Finds the views and sets up the media loader. The newest item, blurred with Glide, becomes
     * the toolbar background; if there is no item or loading fails, the exception is logged and
     * binding continues. Only delete and share get click listeners here; close and more are wired
     * in showCab.
     */
    public void bindViews() {
        toolbarImage = (ImageView) findViewById(R.id.imgToolbar);
        mediaStats = new MediaLoader(this);
        try {
            MediaItem header = mediaStats.getLatestImage();
            // blurred latest media as toolbar background
            com.bumptech.glide.Glide.with(this).load(header.getName())
                    .apply(new com.bumptech.glide.request.RequestOptions().transform(new jp.wasabeef.glide.transformations.BlurTransformation()))
                    .into(toolbarImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
        countLayout = (LinearLayout) findViewById(R.id.count_layout);
        itemCountView = (TextView) findViewById(R.id.txtItemCounts);
        selectionView = (TextView) findViewById(R.id.txtSelection);


        toolbarImage = (ImageView) findViewById(R.id.imgToolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        operationLayout = (LinearLayout) findViewById(R.id.operationLayout);

        deleteButton = (ImageView) findViewById(R.id.btn_delete);
        shareButton = (ImageView) findViewById(R.id.btn_share);
        closeButton = (ImageView) findViewById(R.id.close_action);
        moreButton = (ImageView) findViewById(R.id.btn_more);
        selectedSizeView = (TextView) findViewById(R.id.txt_select_img_size);
        selectedCountView = (TextView) findViewById(R.id.txt_select_img_count);

        // Both buttons share one listener, which tells them apart by view identity.
        deleteButton.setOnClickListener(actionClickListener);
        shareButton.setOnClickListener(actionClickListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Camera starts a capture. Settings opens with request code 274, so a confirmed result
        // refreshes both fragments. The grid item opens the listing dialog, with any failure
        // logged. The display-name toggle flips the checked state, saves it, and tells the
        // callback that names changed.
        switch (item.getItemId()) {
            case R.id.camera:
                openCamera();
                break;
            case R.id.action_settings:
                Intent intent = new Intent(this, GallerySettings.class);
                startActivityForResult(intent, 274);
                break;
            case R.id.listSettings:

                try {
                    showListingOptions();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.action_display_names:
                boolean isChecked = !item.isChecked();
                AppController.setShowLabelNames(isChecked);
                item.setChecked(isChecked);
                if (actionListener != null)
                    actionListener.onListSettingsChanged(true);
                break;
            // Handles the toolbar home button as a back press and returns at once, without falling
            // through to super.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: a visible preview is closed first; an unsubscribed
        // user then gets the exit dialog; only subscribed users leave directly.
        if (previewHelper != null && previewHelper.isPagerVisible()) {
            previewHelper.hideViewer();
        } else if (!AppController.isSubscribed()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        // The dialog is built once in onCreate, so repeated back presses do not stack it; showing
        // a dialog on a finishing activity throws, hence the isFinishing check.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        if (!isFinishing())
            exitDialog.show();
    }

    private void createExitDialog() {

        // requestFeature must come before setContentView, or the window throws.
        exitDialog = new Dialog(this);
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        exitDialog.setContentView(R.layout.exit_dialog);

        Button btnCancel = (Button) exitDialog.findViewById(R.id.btnCancel);
        Button btnExit = (Button) exitDialog.findViewById(R.id.btnExit);

        final FrameLayout adContainer = (FrameLayout) exitDialog.findViewById(R.id.adContainer);
        // The native ad starts loading into the dialog's container when the dialog is built,
        // before it is first shown.
        adManager.loadNativeAd(adContainer, R.layout.native_ad_layout);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    exitDialog.dismiss();
                    System.exit(0);
                    GalleryHomeScreen.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Each control is pre-selected from the saved settings. A filter other than "all", "photos" or
     * "videos" leaves none checked; any sort other than "name" selects date, and any order other
     * than "asc" selects descending. The column button is found by resource name, so 3 columns
     * selects rdo3. The caller's try/catch logs any failure while building the dialog.
     */
    private void showListingOptions() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.listing_options_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Reuses the delete-confirmation window animation and keeps the soft keyboard hidden when
        // the dialog opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        final Button apply = (Button) dialog.findViewById(R.id.btnApply);
        final RadioGroup grpMediaFilter = (RadioGroup) dialog.findViewById(R.id.rdoGrpFilter);
        final RadioGroup rdoGrpAscDsc = (RadioGroup) dialog.findViewById(R.id.rdoAscDsc);
        final RadioGroup rdoGrpNameDate = (RadioGroup) dialog.findViewById(R.id.rdoNameDate);
        final RadioGroup rdoGrid = (RadioGroup) dialog.findViewById(R.id.rdoGrid);
        final RadioButton rdoAll = (RadioButton) dialog.findViewById(R.id.rdoAll);
        final RadioButton rdoPhotos = (RadioButton) dialog.findViewById(R.id.rdoPhotos);
        final RadioButton rdoVideos = (RadioButton) dialog.findViewById(R.id.rdoVideos);
        final RadioButton rdoName = (RadioButton) dialog.findViewById(R.id.rdoName);
        final RadioButton rdoDate = (RadioButton) dialog.findViewById(R.id.rdoDate);
        final RadioButton rdoAsc = (RadioButton) dialog.findViewById(R.id.rdoAscending);
        final RadioButton rdoDsc = (RadioButton) dialog.findViewById(R.id.rdoDescending);
        final RadioButton rdoOneColumn = (RadioButton) dialog.findViewById(R.id.rdo1);
        final RadioButton rdoTwoColumns = (RadioButton) dialog.findViewById(R.id.rdo2);
        final RadioButton rdoThreeColumns = (RadioButton) dialog.findViewById(R.id.rdo3);
        final RadioButton rdoFourColumns = (RadioButton) dialog.findViewById(R.id.rdo4);
        final RadioButton rdoFiveColumns = (RadioButton) dialog.findViewById(R.id.rdo5);
        final RadioButton rdoSixColumns = (RadioButton) dialog.findViewById(R.id.rdo6);
        SwitchCompat switchLabeling = (SwitchCompat) dialog.findViewById(R.id.switchLabeling);
        String filterType = AppController.getFilterPhotos();
        if (filterType.equals("all")) {
            rdoAll.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoAll.setChecked(true);
        } else if (filterType.equals("photos")) {
            rdoPhotos.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoPhotos.setChecked(true);
        } else if (filterType.equals("videos")) {
            rdoVideos.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoVideos.setChecked(true);
        }
        String sortOrder = AppController.getSortPhotos();
        if (sortOrder.equals("name")) {
            rdoName.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoName.setChecked(true);
        } else {
            rdoDate.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoDate.setChecked(true);
        }

        String order = AppController.getSortPhotosOrder();
        if (order.equals("asc")) {
            rdoAsc.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoAsc.setChecked(true);
        } else {
            rdoDsc.setTextColor(getResources().getColor(R.color.list_selected_text));
            rdoDsc.setChecked(true);
        }

        int columns = AppController.getMediaGridColumns();
        RadioButton columnButton = (RadioButton) dialog.findViewById(getResources().getIdentifier("rdo" + columns, "id", getPackageName()));
        columnButton.setTextColor(getResources().getColor(R.color.list_selected_text));
        columnButton.setChecked(true);
        switchLabeling.setChecked(AppController.isShowLabelPhotos());

        // The change listeners only recolor the controls; nothing is saved until Apply is pressed.
        grpMediaFilter.setOnCheckedChangeListener((group, checkedId) -> highlightFilterOptions(rdoAll, rdoPhotos, rdoVideos, dialog, group, checkedId));

        rdoGrpNameDate.setOnCheckedChangeListener((group, checkedId) -> highlightNameDateOptions(rdoName, rdoDate, dialog, group, checkedId));

        rdoGrpAscDsc.setOnCheckedChangeListener((group, checkedId) -> highlightOrderOptions(rdoAsc, rdoDsc, dialog, group, checkedId));

        rdoGrid.setOnCheckedChangeListener((group, checkedId) -> highlightColumnOptions(rdoOneColumn, rdoTwoColumns, rdoThreeColumns, rdoFourColumns, rdoFiveColumns, rdoSixColumns, dialog, group, checkedId));

        apply.setOnClickListener(v -> applyListingOptions(rdoVideos, rdoPhotos, rdoName, rdoAsc, rdoOneColumn, rdoTwoColumns, rdoThreeColumns, rdoFourColumns, rdoFiveColumns, switchLabeling, dialog, v));

        cancel.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();

    }

    /**
     * Resets all six column buttons to the normal color, then highlights the one the group now
     * reports as checked.
     */
    private void highlightColumnOptions(RadioButton rdoOneColumn, RadioButton rdoTwoColumns, RadioButton rdoThreeColumns, RadioButton rdoFourColumns, RadioButton rdoFiveColumns, RadioButton rdoSixColumns, Dialog dialog, RadioGroup group, int checkedId) {
        rdoOneColumn.setTextColor(getResources().getColor(R.color.list_text));
        rdoTwoColumns.setTextColor(getResources().getColor(R.color.list_text));
        rdoThreeColumns.setTextColor(getResources().getColor(R.color.list_text));
        rdoFourColumns.setTextColor(getResources().getColor(R.color.list_text));
        rdoFiveColumns.setTextColor(getResources().getColor(R.color.list_text));
        rdoSixColumns.setTextColor(getResources().getColor(R.color.list_text));
        RadioButton selected = (RadioButton) dialog.findViewById(group.getCheckedRadioButtonId());
        selected.setTextColor(getResources().getColor(R.color.list_selected_text));
    }

    /**
     * Same reset-then-highlight pattern for the name and date sort buttons.
     */
    private void highlightNameDateOptions(RadioButton rdoName, RadioButton rdoDate, Dialog dialog, RadioGroup group, int checkedId) {
        rdoName.setTextColor(getResources().getColor(R.color.list_text));
        rdoDate.setTextColor(getResources().getColor(R.color.list_text));
        RadioButton selected = (RadioButton) dialog.findViewById(group.getCheckedRadioButtonId());
        selected.setTextColor(getResources().getColor(R.color.list_selected_text));
    }

    /**
     * Same pattern for ascending and descending, and it also prints the checked id.
     */
    private void highlightOrderOptions(RadioButton rdoAsc, RadioButton rdoDsc, Dialog dialog, RadioGroup group, int checkedId) {
        rdoAsc.setTextColor(getResources().getColor(R.color.list_text));
        rdoDsc.setTextColor(getResources().getColor(R.color.list_text));
        System.out.println(">>>> set checked :::" + checkedId);
        RadioButton selected = (RadioButton) dialog.findViewById(group.getCheckedRadioButtonId());
        selected.setTextColor(getResources().getColor(R.color.list_selected_text));

    }

    /**
     * Filter buttons use white for the highlight instead of the selected-list color used by the
     * other groups.
     */
    private void highlightFilterOptions(RadioButton rdoAll, RadioButton rdoPhotos, RadioButton rdoVideos, Dialog dialog, RadioGroup group, int checkedId) {
        rdoAll.setTextColor(getResources().getColor(R.color.list_text));
        rdoPhotos.setTextColor(getResources().getColor(R.color.list_text));
        rdoVideos.setTextColor(getResources().getColor(R.color.list_text));
        RadioButton selected = (RadioButton) dialog.findViewById(group.getCheckedRadioButtonId());
        selected.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Converts the dialog choices to saved strings. If neither videos nor photos is checked the
     * filter is "all"; if none of buttons one to five is checked the grid gets 6 columns, so the
     * sixth button is never read. The callback then receives false, an interstitial may show, and
     * the dialog closes.
     */
    private void applyListingOptions(RadioButton rdoVideos, RadioButton rdoPhotos, RadioButton rdoName, RadioButton rdoAsc, RadioButton rdoOneColumn, RadioButton rdoTwoColumns, RadioButton rdoThreeColumns, RadioButton rdoFourColumns, RadioButton rdoFiveColumns, SwitchCompat switchLabeling, Dialog dialog, View v) {
        if (rdoVideos.isChecked()) {
            AppController.setFilterPhotos("videos");
        } else if (rdoPhotos.isChecked()) {
            AppController.setFilterPhotos("photos");
        } else {
            AppController.setFilterPhotos("all");
        }

        if (rdoName.isChecked()) {
            AppController.setSortPhotos("name");
        } else {
            AppController.setSortPhotos("date");
        }
        if (rdoAsc.isChecked()) {
            AppController.setSortPhotosOrder("asc");
        } else {
            AppController.setSortPhotosOrder("desc");
        }
        if (rdoOneColumn.isChecked()) {
            AppController.setMediaGridColumns(1);
        } else if (rdoTwoColumns.isChecked()) {
            AppController.setMediaGridColumns(2);
        } else if (rdoThreeColumns.isChecked()) {
            AppController.setMediaGridColumns(3);
        } else if (rdoFourColumns.isChecked()) {
            AppController.setMediaGridColumns(4);
        } else if (rdoFiveColumns.isChecked()) {
            AppController.setMediaGridColumns(5);
        } else {
            AppController.setMediaGridColumns(6);
        }
        AppController.setShowLabelPhotos(switchLabeling.isChecked());
        if (actionListener != null)
            actionListener.onListSettingsChanged(false);
        adManager.showInterstitialRandomly(1);
        dialog.dismiss();
    }

    /**
     * Closes the listing dialog without saving anything.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Init operation panel
     */
    public void showCab(String action) {
        // The action string is only logged. The panel is shown, close ends the selection on the
        // callback and hides the panel, and more opens the popup.
        Log.d("GalleryActivity", "initCAB: " + action);
        operationLayout.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onCloseSelection();
                operationLayout.setVisibility(View.GONE);

            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCabPopup(view);

            }
        });

    }

    /**
     * Inflate popup menu from click event
     */
    private void showCabPopup(View view) {
        // The callback can adjust the popup items before it is shown. Copy, move and select-all
        // are forwarded to it; any other item returns false.
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.cab_menu);

        if (actionListener != null)
            actionListener.onPrepareCabMenu(popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.copy:
                        actionListener.onCopySelected();
                        return true;
                    case R.id.move:
                        actionListener.onMoveSelected();
                        return true;
                    case R.id.selectAll:
                        actionListener.onSelectAll();
                        return true;
                }
                return false;
            }
        });


        popup.show();
    }

    /**
     * Handles the storage tree picker, edited image, camera and settings results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request 3 is the storage tree picker. On cancel, the previously saved tree URI is
        // written back and nothing more happens. On success, the new URI is saved and a
        // persistable permission is taken with only the read and write bits from the result flags.
        super.onActivityResult(requestCode, resultCode, resultData);
        System.out.println(">>> onActivityResult........" + requestCode + "::" + resultCode);
        if (requestCode == 3) {
            String preUri = AppController.getDocumentUri();
            Uri treeUri = null;
            if (preUri != null)
                treeUri = Uri.parse(preUri);
            if (resultCode == RESULT_OK) {
                // Get Uri from Storage Access Framework.
                treeUri = resultData.getData();
                if (treeUri != null)
                    AppController.setDocumentUri(treeUri.toString());
            }
            // If the Uri wasn't given, then the dialog wasn't
            // completed successfully.
            if (resultCode != RESULT_OK) {
                if (treeUri != null)
                    AppController.setDocumentUri(treeUri.toString());
                return;
            }
            // Get Uri from tree picker activity.
            Uri uri = resultData.getData();
            int takeFlags = resultData.getFlags();
            int takeFlagMask = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // Masks out every flag except read and write, since takePersistableUriPermission
            // accepts only those; for example, result flags with extra bits set reduce to just the
            // granted read and write bits.
            takeFlags &= takeFlagMask;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final ContentResolver resolver = getContentResolver();
                resolver.takePersistableUriPermission(uri, takeFlags);
            }
        } else if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            String imgPath;
            try {
                // An edited image comes back as a path plus its dimensions. It is copied into the
                // edits directory and registered with the media store at that size.
                imgPath = resultData.getExtras().getString("path");
                int height = resultData.getExtras().getInt("height");
                int width = resultData.getExtras().getInt("width");
                System.out.println(">>> got image :::" + imgPath);

                File file = new File(imgPath);
                final File destFile = new File(MediaFileUtils.getEditsDirectory().getPath(),file.getName());

                MediaFileUtils.copyFile(file,destFile);
                MediaFileUtils.addToMediaStore(this,destFile,height,width);
                // Assumes the newest item from MediaLoader is the one just added, then adds it to
                // the preview and notifies the callback.
                MediaItem cameraItem = mediaStats.getLatestImage();
                previewHelper.addImage(cameraItem);
                if (actionListener != null)
                    actionListener.onMediaAdded(cameraItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            System.out.println(">>> got camera result....");
            if (cameraUri != null) {
                String imgPath = cameraUri.getPath();
                try {
                    File file = new File(imgPath);
                    final File destFile = new File(MediaFileUtils.getEditsDirectory().getPath(),file.getName());
                    MediaFileUtils.addToMediaStore(this,destFile,0,0);
                    MediaItem cameraItem = mediaStats.getLatestImage();
                    previewHelper.addImage(cameraItem);
                    if (actionListener != null)
                        actionListener.onMediaAdded(cameraItem);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                System.out.println(">>> got camera result null....");
            }

        }else if(requestCode == 274 && resultCode == RESULT_OK){
            // After a confirmed settings result, both fragments' static handlers receive message
            // 1001.
            ImagesFragment.refreshHandler.sendEmptyMessage(1001);
            AlbumsFragment.refreshHandler.sendEmptyMessage(1001);
        }
    }

    /**
     * Stores the callback in a static field, so it outlives any single activity instance until it
     * is replaced.
     */
    public static void setActionListener(HomeScreenCallback actionCallback) {
        actionListener = actionCallback;
    }

    /**
     * Routes delete and share presses on the action panel to the current callback.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == deleteButton) {
                actionListener.onDeleteSelected();
            } else if (v == shareButton) {
                actionListener.onShareSelected();
            }
        }
    };

    /**
     * When not in selection mode, a tap may show an interstitial and then opens the preview at the
     * tapped position. In selection mode, the selected size and count are shown, and the panel is
     * visible only while canOperate is true.
     */
    private ImagesFragment.SelectionListener selectionListener = new ImagesFragment.SelectionListener() {
        @Override
        public void onPhotoSelected(String itemsSize, int itemsCount, int position, boolean selectionMode, boolean canOperate) {
            if (!selectionMode) {
                adManager.showInterstitialRandomly(8);
                previewHelper.showPage(position);
            } else {
                selectedSizeView.setText(itemsSize);
                selectedCountView.setText(itemsCount + " item(s)");
                if (canOperate) {
                    operationLayout.setVisibility(View.VISIBLE);
                } else {
                    operationLayout.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void onSelectionModeChanged(boolean selectionMode) {
            // Leaving selection mode resets the labels to "0" and "0 items" and hides the panel;
            // entering it changes nothing here.
            if (!selectionMode) {
                selectedSizeView.setText("0");
                selectedCountView.setText("0 items");
                operationLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSelectionCountChanged(String sizeText, int itemsCount) {
            // Keeps the size and count labels in step as items are added to or removed from the
            // selection.
            selectedSizeView.setText(sizeText);
            selectedCountView.setText(itemsCount + " item(s)");

        }

        @Override
        public void onItemsRemoved(ArrayList<Integer> removedPositions) {
            // Sends the removed positions to the preview so its pages match the grid after a
            // delete.
            previewHelper.onFilesDeleted(removedPositions);
        }

        @Override
        public void onImagesLoaded(ArrayList<MediaItem> imageList) {
            // Replaces the preview's list with each newly loaded list, when a preview exists.
            if (previewHelper != null)
                previewHelper.replaceImages(imageList);
        }

    };

}
