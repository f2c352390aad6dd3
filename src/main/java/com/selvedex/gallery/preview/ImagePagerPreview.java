/*
 * Drives a full-screen image viewer built on views the host activity already holds: a ViewPager of
 * MediaItem pages, a toolbar with an action menu, a sliding details panel, a pull-back gesture
 * layout and a slideshow progress bar. The constructor binds those views and installs their
 * listeners, so the activity's layout must already contain them before an instance is made.
 * Callers load a list with showImages, replaceImages or addImage, then reveal it with showViewer,
 * showPage or startViewing, and hideViewer or the pull-back gesture hides it again. The items list
 * is shared by the pager adapter, the menu actions and the slideshow timer, and the pager's
 * current index picks the item each action works on. Deletes and renames are reported through a
 * static PreviewListener, while favorites and recent images are stored through AppController.
 */
package com.selvedex.gallery.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.EditPhotoActivity;
import com.selvedex.gallery.adapters.PhotoPagerAdapter;
import com.selvedex.gallery.ads.AdManager;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.fragments.ImagesFragment;
import com.selvedex.gallery.storage.FileMover;
import com.selvedex.gallery.storage.StatusManager;
import com.selvedex.gallery.utils.AlertDialogHelper;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.MediaFileUtils;
import com.selvedex.gallery.utils.MediaLoader;
import com.selvedex.gallery.views.PullBackLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class ImagePagerPreview {


    /**
     * Static, so the one listener set through setListener is shared by every instance; deletes and
     * renames are reported to it only when it is non-null.
     */
    private static  PreviewListener listener;


    /**
     * Shown only expanded, by the details action; the state listener turns any collapse straight
     * into HIDDEN and GONE.
     */
    private SlidingUpPanelLayout slidingPanel;

    /**
     * Slideshow intervals in milliseconds, in the same order as the dialog's radio buttons rdo0 to
     * rdo8, so a checked button i selects timeoutValues[i].
     */
    private final int[] timeoutValues = {3000,5000,10000,15000,20000,30000,60000,120000,180000};

    /**
     * Characters refused in a new file stem by hasInvalidChars; the dot is on the list because the
     * rename appends the original extension itself.
     */
    private final char invalidChars[]={'/','\n','\r','\t','\0','\f','`','?','*','\\','<','>','|','\"',':','.'};

    /**
     * Passed with the edit request to EditPhotoActivity; the set-as chooser uses 1001 instead.
     */
    private final int editRequestCode = 273;

    /**
     * Null until the first slideshow; each start cancels the old Timer and makes a new one, as a
     * cancelled Timer can't take new tasks.
     */
    private Timer slideTimer;

    /**
     * Written by the Timer thread and read on the UI thread, hence volatile; toolbarToggleListener
     * reads a positive value as a running slideshow.
     */
    private volatile int elapsedMillis = 0;

    /**
     * Rows of the sliding details panel, filled by showDetails.
     */
    public TextView fileNameView,dateTakenView,
            dateModifiedView,sizeView,fileTypeView,resolutionView,albumNameView,orientationView,pathView;


    /**
     * Set once by the constructor and read only by setupToolbar; setDownloadMode later hides
     * delete in both of its modes.
     */
    private boolean deleteEnabled = false;

    /**
     * When true, neither showViewer nor a page change adds the item to the recent images.
     */
    private boolean recordingDisabled = false;

    /**
     * Holds the last setDownloadMode value; the menu visibility set there is what changes the
     * actions offered.
     */
    private boolean downloadMode = false;

    private Activity activity;

    private View fullBackground;

    public Toolbar toolbar;

    private TextView titleView;

    private ViewPager pager;


    private ProgressBar slideShowProgress;


    private PhotoPagerAdapter adapter;

    private ArrayList<MediaItem> items,favorites;

    private PullBackLayout pullBackLayout;

    private final AdManager adManager;

    private StatusManager downloader;

    /**
     * bindViews must run first, because every later setup step uses the view fields it fills.
     */
    public ImagePagerPreview(Activity activity, boolean deleteEnabled, boolean recordingDisabled){
        this.activity = activity;
        this.deleteEnabled = deleteEnabled;
        this.recordingDisabled = recordingDisabled;
        adManager = AdManager.getInstance(activity);
        downloader = StatusManager.getInstance(activity);
        bindViews();
        setupToolbar();
        setupPullBack();
        setupSlidingPanel();
        setupMenuListener();
    }



    /**
     * Every id must exist in the activity's current layout, since the setup methods use these
     * fields without null checks.
     */
    private void bindViews(){
        fullBackground =  activity.findViewById(R.id.demo_full_background);
        toolbar = (Toolbar) activity.findViewById(R.id.demo_pager_toolbar);
        titleView = (TextView) activity.findViewById(R.id.demo_pager_title);
        pager = (ViewPager) activity.findViewById(R.id.demo_pager);
        slideShowProgress =(ProgressBar) activity.findViewById(R.id.slideShowProgress);
        pullBackLayout = (PullBackLayout) activity.findViewById(R.id.pullBackLayout);
        fileNameView = (TextView) activity.findViewById(R.id.txtFileName);
        dateTakenView =(TextView) activity.findViewById(R.id.txtDateTaken);
        dateModifiedView = (TextView) activity.findViewById(R.id.txtDateLastModified);
        sizeView =(TextView) activity.findViewById(R.id.txtSize);
        fileTypeView = (TextView) activity.findViewById(R.id.txtFileType);
        resolutionView = (TextView) activity.findViewById(R.id.txtWidth);
        albumNameView = (TextView) activity.findViewById(R.id.txtHeight);
        orientationView = (TextView) activity.findViewById(R.id.txtOrientattion);
        pathView = (TextView) activity.findViewById(R.id.txtPath);

    }

    /**
     * Also loads the favorites list that isFavorite scans, and keeps one page on each side of the
     * current one alive in the pager.
     */
    private void setupToolbar(){
        favorites = AppController.getFavImages();
        pager.setOffscreenPageLimit(1);
        toolbar.setNavigationIcon(R.drawable.md_nav_back);
        toolbar.setNavigationOnClickListener(this :: onNavigationClick);
        toolbar.inflateMenu(R.menu.preview_menu);
        // The delete action is shown only when the constructor was given deleteEnabled.
        final MenuItem deleteItem = toolbar.getMenu().findItem(R.id.delete);
        if (deleteEnabled) {
            deleteItem.setVisible(true);
        }
        else {
            deleteItem.setVisible(false);
        }
    }

    /**
     * The back arrow only hides the viewer; the activity stays open with its list loaded.
     */
    private void onNavigationClick(final View view) {

        hideViewer();
    }

    private void setupSlidingPanel(){
        ((RelativeLayout)activity.findViewById(R.id.mainLayout)).setClickable(true);
        slidingPanel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.setVisibility(View.GONE);

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                System.out.println(">>> aaaaa::::"+newState);
                // Collapsing counts as closing, so the panel never rests in the collapsed state.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    slidingPanel.setVisibility(View.GONE);

                }

            }
        });

        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the faded area collapses the panel, which the state listener above then
                // turns into hidden.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });


    }

    /**
     * The layout stays gone until showViewer; the callbacks shrink the pager and fade the chrome
     * while the user drags, restore it on cancel and zoom the pager out on completion.
     */
    private void setupPullBack() {
        pullBackLayout.setVisibility(View.GONE);
        pullBackLayout.setCallback(new PullBackLayout.Callback() {
            @Override
            public void onPullStart() {
                System.out.println(">>>> pull Start:::");
                fullBackground.setVisibility(View.VISIBLE);
                fullBackground.setAlpha(1f);
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setAlpha(1f);
                titleView.setVisibility(View.VISIBLE);
                titleView.setAlpha(1f);

            }

            @Override
            public void onPull(float percent) {
                System.out.println(">>>> pull progress:::"+percent);
                // percent is the drag fraction; for example at 0.3 the pager is drawn at 70% size
                // and the background and toolbar alpha drop to 0.8 - 0.3 = 0.5.
                pager.setScaleX(1f-percent);
                pager.setScaleY(1f-percent);
                fullBackground.setAlpha(0.8f-percent);
                toolbar.setAlpha(0.8f-percent);
                // A drag back to zero restores full opacity, since 0.8 - percent alone would leave
                // the views at 0.8.
                if(percent == 0){
                    fullBackground.setVisibility(View.VISIBLE);
                    fullBackground.setAlpha(1f);
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setAlpha(1f);
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setAlpha(1f);
                }

            }

            @Override
            public void onPullCancel() {
                System.out.println(">>>> pull Cancel:::");
                fullBackground.setVisibility(View.VISIBLE);
                fullBackground.setAlpha(1f);
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setAlpha(1f);
                titleView.setVisibility(View.VISIBLE);
                titleView.setAlpha(1f);
            }

            @Override
            public void onPullComplete() {

                System.out.println(">>>> pull Completed:::");
                // Shrinks from the pager's current drag scale to nothing around a pivot at half
                // the parent's width and a fifth of its height; zoomOutEndListener finishes the
                // hiding when it ends.
                ScaleAnimation scaleAnimation = new ScaleAnimation(pager.getScaleX(),0f,pager.getScaleY(),0f, Animation.RELATIVE_TO_PARENT,0.5f, Animation.RELATIVE_TO_PARENT,0.2f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setAnimationListener(zoomOutEndListener);
                pager.startAnimation(scaleAnimation);

                // The chrome is hidden at once, so only the shrinking pager is seen during the 300
                // ms animation.
                fullBackground.setVisibility(View.GONE);
                fullBackground.setAlpha(0f);
                toolbar.setVisibility(View.GONE);
                toolbar.setAlpha(0f);
                titleView.setVisibility(View.GONE);
                titleView.setAlpha(0f);
            }
        });
    }


    /**
     * Download mode shows only the download action; normal mode shows every action except download
     * and delete, so a call with false hides delete even when deleteEnabled was set.
     */
    public void setDownloadMode(final boolean download){

        downloadMode = download;

        Menu menu = toolbar.getMenu();
        if(download){
            menu.findItem(R.id.download).setVisible(true);
            menu.findItem(R.id.favorite).setVisible(false);
            menu.findItem(R.id.details).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.edit).setVisible(false);
            menu.findItem(R.id.rename).setVisible(false);
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.slideShow).setVisible(false);
            menu.findItem(R.id.slideShowTimeOut).setVisible(false);
            menu.findItem(R.id.setAs).setVisible(false);
        }else{
            menu.findItem(R.id.download).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.favorite).setVisible(true);
            menu.findItem(R.id.details).setVisible(true);
            menu.findItem(R.id.edit).setVisible(true);
            menu.findItem(R.id.rename).setVisible(true);
            menu.findItem(R.id.share).setVisible(true);
            menu.findItem(R.id.slideShow).setVisible(true);
            menu.findItem(R.id.slideShowTimeOut).setVisible(true);
            menu.findItem(R.id.setAs).setVisible(true);
        }
    }

    /**
     * mediaItems is copied into items, so later changes to the caller's list don't reach the
     * pager; index must lie within it, as it is read at once for the title and favorite icon.
     */
    public void showImages(final ArrayList<MediaItem> mediaItems, final int index) {

        Log.d("CommonPagerPreview",
                "onPageScrolled: >>>>> Default"+index);

        System.out.println(">>>> pager images size :::"+mediaItems.size());

        // Reused and cleared rather than replaced, so items keeps its identity across calls.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();

        }
        items.addAll(mediaItems);

        // The adapter and its unavailable listener are set up only on the first call; later calls
        // just hand it the refilled list.
        if (adapter == null) {
            adapter = new PhotoPagerAdapter(pager,activity);
            adapter.setMediaItems(items);
            pager.setAdapter(adapter);
            adapter.setUnavailableListener(toolbarToggleListener);
        } else {
            adapter.setMediaItems(items);
        }
        adapter.notifyDataSetChanged();
        titleView.setText(""+items.get(index).getPath());
        updateFavoriteIcon(index);

        // Only this viewer listens to its pager, so the listener of an earlier call goes first.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateFavoriteIcon(position);
                showDetails(items.get(position));
                titleView.setText(""+items.get(position).getPath());
                // Only a page the user sees is recorded, not one set while the viewer is hidden.
                if(!recordingDisabled && pager.getVisibility() == View.VISIBLE) {
                    items.get(position).setModifiedTime(System.currentTimeMillis());
                    AppController.addRecentImage(items.get(position));
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Jumps without animation; onPageSelected may not fire when index is already the current
        // page, which is why the title and icon are set above.
        pager.setCurrentItem(index, false);

    }

    /**
     * Called with a page index, so pos must be within items.
     */
    private void updateFavoriteIcon(final int pos){

        boolean isFav = isFavorite(items.get(pos).getName());
        MenuItem fav = toolbar.getMenu().findItem(R.id.favorite);
        if (isFav) {
            fav.setIcon(R.drawable.icn_fav_selected);
        } else {
            fav.setIcon(R.drawable.icn_fav_outline);
        }
    }


    /**
     * Builds one bold-labelled HTML line per row; the date-taken and orientation rows are hidden
     * on each call, and any exception leaves the rows' earlier text in place.
     */
    private void showDetails(final MediaItem item){
        try {

            final String fileName = "<b>File Name :</b> " + item.getPath();

            final String dateModified = "<b>Last Modified :</b> "
                    + MediaFileUtils.formatDate(
                    item.getDateTaken(), "MMM dd yyyy hh:mm:s");

            final String fileSize = "<b>Size :</b> "
                    + MediaLoader.formatFileSize(item.getSize());

            String fileType;
            try {
                // guessContentTypeFromName maps by the name's extension and returns null for an
                // extension it doesn't know, which is shown as Unknown.
                String guessed = URLConnection.guessContentTypeFromName(item
                        .getName());
                fileType = "<b>File Type :</b> " + (guessed != null ? guessed : "Unknown");
            } catch (Exception e) {
                e.printStackTrace();
                fileType = "<b>File Type :</b> " + "Unknown";
            }

            final String path = "<b>File Path :</b> " + item.getName();
            final String resolution = "<b>Resolution :</b> " + item.getFolder();
            final String albumName = "<b>Album Name :</b> " + item.getLocation();


            dateTakenView.setVisibility(View.GONE);
            orientationView.setVisibility(View.GONE);

            fileNameView.setText(Html.fromHtml(fileName));
            dateModifiedView.setText(Html.fromHtml(dateModified));
            sizeView.setText(Html.fromHtml(fileSize));
            fileTypeView.setText(Html.fromHtml(fileType));
            pathView.setText(Html
                    .fromHtml(path));
            resolutionView.setText (Html
                    .fromHtml(resolution));
            albumNameView.setText (Html
                    .fromHtml(albumName));

        } catch (final Exception e) {
        }
    }
    /**
     * Linear scan of the cached favorites on getName(), ignoring case; an empty list gives false.
     */
    private boolean isFavorite(final String name) {
        final int count = favorites.size();

        for (int i = 0; i < count; i++) {
            if (favorites.get(i).getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the stored list first, so the removal works on what AppController holds, then saves
     * it back; no match returns false and saves nothing.
     */
    private boolean removeFavorite(String path) {
        favorites =  AppController.getFavImages();
        final int count = favorites.size();

        for (int i = 0; i < count; i++) {
            if (favorites.get(i).getName().equalsIgnoreCase(path)) {
                // Returning right after the removal also keeps the loop from reading past the
                // list, whose size has just dropped below count.
                favorites.remove(i);
                AppController.setFavImages(favorites);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides every viewer view and the details panel, resets the pager scale for the next showing
     * and cancels any slideshow timer; items and the adapter stay loaded, so showViewer or
     * showPage can reopen the same list.
     */
    public void hideViewer(){
        fullBackground.setVisibility(View.GONE);
        fullBackground.setAlpha(0f);
        toolbar.setVisibility(View.GONE);
        toolbar.setAlpha(0f);
        titleView.setVisibility(View.GONE);
        titleView.setAlpha(0f);
        pager.setScaleY(1f);
        pager.setScaleX(1f);
        pullBackLayout.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        slideShowProgress.setVisibility(View.GONE);

        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.setVisibility(View.GONE);

        try {
            if(slideTimer!=null){
                slideTimer.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A list must be loaded first, since this reads items at the pager's current index.
     */
    public void showViewer(){
        // Opening the viewer is a visit to the file it shows; swipes record the files after it.
        if(!recordingDisabled) {
            items.get(pager.getCurrentItem()).setModifiedTime(System.currentTimeMillis());
            AppController.addRecentImage(items.get(pager.getCurrentItem()));
        }
        pullBackLayout.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        fullBackground.setVisibility(View.VISIBLE);
        fullBackground.setAlpha(1f);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setAlpha(1f);
        titleView.setVisibility(View.VISIBLE);
        titleView.setAlpha(1f);
    }

    /**
     * Shows the viewer and starts the slideshow at once from the current page.
     */
    public void startViewing(){
        showViewer();
        startSlideShow();
    }

    /**
     * When the viewer is hidden, the pager moves before it becomes visible, so onPageSelected
     * records nothing and showViewer records the page exactly once.
     */
    public void showPage(int index) {
        Log.d("CommonPagerPreview", "showPager: "+index);
        pager.setCurrentItem(index, false);
        showViewer();
    }

    /**
     * With the ascending sort order the image goes at the end; with any other setting it goes at
     * the front and the pager jumps to page 0.
     */
    public void addImage(MediaItem item) {
        // Before anything has been shown, the new image becomes the viewer's only page.
        if (items == null) {
            showImages(new ArrayList<>(Collections.singletonList(item)), 0);
            return;
        }
        if (AppController.getSortPhotosOrder().equalsIgnoreCase("asc")) {
            items.add(item);
        } else {
            items.add(0, item);
            // A pager already on page 0 sees no page change, so the title is set here.
            titleView.setText(item.getPath());
            try {
                pager.setCurrentItem(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Both branches change items in place, so one notify refreshes the adapter.
        adapter.notifyDataSetChanged();
    }
    private void setupMenuListener(){
        toolbar.setOnMenuItemClickListener(this :: onMenuItemSelected);
    }
    /**
     * Each action works on the item at the pager's current index.
     */
    private boolean onMenuItemSelected(MenuItem menuItem){
        switch(menuItem.getItemId()){
            case R.id.download:
                MediaItem mediaItem = items.get(pager.getCurrentItem());
                // Saves only when the file is not already in the saver directory, and reports
                // only a save that succeeded. Message 1001 tells ImagesFragment to refresh.
                if(!downloader.existsInSaverDir(mediaItem.getPath())) {
                    if (!downloader.saveStatus(mediaItem)) break;
                    ImagesFragment.refreshHandler.sendEmptyMessage(1001);
                    AlertDialogHelper.showAlert(activity,"",mediaItem.getPath()+" downloaded successfully.",false);
                }else{
                    AlertDialogHelper.showAlert(activity,"",mediaItem.getPath()+" is downloaded already. Go to saved whatsApp Statuses tab to check.",false);
                }
                break;
            case R.id.share:
                shareImage();
                break;
            case R.id.details:
                showDetails(items.get(pager.getCurrentItem()));
                slidingPanel.setVisibility(View.VISIBLE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            // The toggle follows the cached favorites; an add reloads the stored list, appends the
            // whole MediaItem and saves it, then asks the ad manager for a possible interstitial.
            case R.id.favorite:
                MediaItem item = items.get(pager.getCurrentItem());
                boolean isFav = isFavorite(item.getName());
                MenuItem fav = toolbar.getMenu().findItem(R.id.favorite);
                if (isFav) {
                    removeFavorite(item.getName());
                    fav.setIcon(R.drawable.icn_fav_outline);
                    Toast.makeText(activity,"Removed successfully from favorite list.",Toast.LENGTH_LONG).show();
                } else {
                    favorites = AppController.getFavImages();
                    favorites.add(item);
                    AppController.setFavImages(favorites);
                    fav.setIcon(R.drawable.icn_fav_selected);
                    Toast.makeText(activity,"Item added to favorite list.",Toast.LENGTH_LONG).show();
                    adManager.showInterstitialRandomly(3);
                }
                break;
            case R.id.delete:
                // Only the position is reported here; the pager's list changes only through
                // onFilesDeleted or replaceImages.
                if(listener!=null) {
                    listener.onItemDeleted(pager.getCurrentItem());
                }
                break;
            case R.id.rename:
                showRenameDialog();
                break;
            case R.id.edit:
                // The file at getName() is copied to a cache file made from getThumbnail(), and
                // the editor is given the copy's path rather than the original file.
                MediaItem itemToEdit = items.get(pager.getCurrentItem());

                File src = new File(itemToEdit.getName());
                File destFile = MediaFileUtils.createCacheFile(activity,itemToEdit.getThumbnail());

                try {
                    MediaFileUtils.copyFile(src,destFile);
                    System.out.println(">>> dest image:::"+destFile.getPath());
                    EditPhotoActivity.start(activity,destFile.getPath(),editRequestCode);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity,"Unable to edit this file.",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.setAs:
                showSetAsChooser();
                break;
            // Restarts from zero even when a slideshow is already running.
            case R.id.slideShow:
                startSlideShow();
                break;
            case R.id.slideShowTimeOut:
                showTimeoutDialog();
                break;
        }
        return false;
    }

    /**
     * Offers the current file's stem for editing and renames it on disk in the same folder,
     * keeping its extension.
     */
    private void showRenameDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rename");
        final EditText input = new EditText(activity);

        builder.setView(input);

        // The split is on the last dot. For example, "a.b.jpg" gives ["a.b", "jpg"]: the stem
        // goes into the edit box and the extension is kept. A name without a dot is refused.
        final String[] parts = items.get(pager.getCurrentItem()).getPath().split("\\.(?=[^.]*$)");

        if(parts==null || parts.length<2){
            Toast.makeText(activity,"Unable to rename this file.",Toast.LENGTH_LONG).show();
            return;
        }

        System.out.println(">>> extension:::"+parts[0]+"::"+parts[1]);

        input.setText(parts[0]);
        input.selectAll();
        input.requestFocus();

        final MediaItem item = items.get(pager.getCurrentItem());

        System.out.println(">>> extension:::"+parts[1]);

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A stem that is empty or holds any invalidChars character is refused with an
                // error on the field.
                if(input.getText().toString().length()==0 || hasInvalidChars(input.getText().toString())){
                    input.setError("Please enter valid file name.");
                }else{

                    File src = new File(item.getName());

                    System.out.println(">>>> srcParent:::"+src.getParent());
                    // For example, the stem "beach" typed over "a.b.jpg" gives "beach.jpg" in the
                    // old file's folder.
                    File destFile = new File(src.getParent(),input.getText().toString()+"."+parts[1]);
                    System.out.println(">>>> srcParent:::"+destFile.getPath());
                    if(FileMover.renameFile(src,destFile,item.getFolder(),activity)){
                        System.out.println(">>> renamed successfully......");
                        // After a successful rename getPath() takes the new file name and
                        // getName() the new full path, matching how the viewer reads both fields
                        // elsewhere.
                        item.setPath(destFile.getName()!=null?destFile.getName():"");
                        item.setName(destFile.getPath());
                        titleView.setText(destFile.getName());
                        if(listener!=null) {
                            listener.onItemRenamed(pager.getCurrentItem(),destFile);
                        }
                    }else{
                        System.out.println(">>> renamed failed.....");
                    }


                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Skipped when the activity is finishing, as a dialog can't be shown for a window that is
        // going away.
        if (!activity.isFinishing()) {
            builder.create().show();
        }

    }

    /**
     * Returns true at the first listed character found; for example "my.photo" is refused because
     * of the dot.
     */
    private boolean hasInvalidChars(final String name){
        for(int i=0;i<invalidChars.length;i++){
            if(name.contains(String.valueOf(invalidChars[i]))){
                return true;
            }
        }
        return false;
    }

    /**
     * From Android N on, file URIs can't be handed to other apps, so a FileProvider content URI
     * under the package name plus ".provider" is used; older versions get a plain file URI.
     */
    private void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(items.get(pager.getCurrentItem()).getName());
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        activity.startActivity(Intent.createChooser(intent,
                "Share image using..."));
    }

    /**
     * Indexes are removed from the last one back, so each removal leaves the earlier indexes
     * pointing at the same items; with [1, 3], index 3 goes first, then 1. This relies on
     * deletedIndexes being in ascending order.
     */
    public void onFilesDeleted(final ArrayList<Integer> deletedIndexes){
        try {
            System.out.println(">>> onFilesDeleted 000...." + deletedIndexes+"::"+items.size());
            for (int k = deletedIndexes.size() - 1; k >= 0; k--) {
                items.remove((int) deletedIndexes.get(k));
            }
            System.out.println(">>> onFilesDeleted 111...." + items.size());
            adapter.setMediaItems(items);
            adapter.notifyDataSetChanged();
            // The current index may not change, so the page now shown gets its title and icon here.
            titleView.setText(""+items.get(pager.getCurrentItem()).getPath());
            updateFavoriteIcon(pager.getCurrentItem());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Toggles the toolbar and stops a running slideshow.
    private PhotoPagerAdapter.OnVideoUnavailableListener toolbarToggleListener = new PhotoPagerAdapter.OnVideoUnavailableListener() {
        @Override
        public void onVideoUnavailable() {
            if (toolbar.getVisibility() == View.VISIBLE)
                toolbar.setVisibility(View.GONE);
            else
                toolbar.setVisibility(View.VISIBLE);

            // A positive elapsed time means a slideshow is in progress, so it is stopped here.
            if(elapsedMillis>0){
                stopSlideShow();
            }
        }
    };

    /**
     * Keeps the pager's current index rather than jumping; only before the first load does it fall
     * back to showImages at index 0, which needs a non-empty list.
     */
    public void replaceImages(final ArrayList<MediaItem> modifiedImages){
        try {
            System.out.println(">>>> change pager list:::::" + modifiedImages.size());
            if (items != null && adapter != null) {
                items.clear();
                items.addAll(modifiedImages);
                adapter.setMediaItems(items);
                adapter.notifyDataSetChanged();
            } else {
                showImages(modifiedImages, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the toolbar and title while the progress bar fills for the current page.
     */
    private void startSlideShow(){
        if(slideTimer!=null){
            slideTimer.cancel();
        }
        elapsedMillis = 0;
        // A fresh Timer is created on each start, and elapsedMillis restarts from zero.
        slideTimer = new Timer();
        slideShowProgress.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        // Ticks every 10 ms; moves to the next page once the configured timeout has elapsed.
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedMillis = elapsedMillis+10;
                // elapsedMillis counts milliseconds, because the task adds 10 on each run and runs
                // every 10 ms. Progress is a percentage of the configured time. For example, 2500
                // ms into a 5000 ms timeout gives (2500*100)/5000 = 50.
                final int progress = (elapsedMillis*100)/AppController.getSlideShowTime();
                System.out.println(">>> progress:::"+progress);
                slideShowProgress.setProgress(progress);
                if(elapsedMillis>=AppController.getSlideShowTime()){

                    // At the last page the slideshow stops instead of wrapping to page 0.
                    final int nextIndex = pager.getCurrentItem()+1;
                    elapsedMillis = 0;
                    if(nextIndex<items.size()) {

                        // The run method is on the Timer thread, so the page move is posted to the
                        // UI thread with the index computed here.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pager.setCurrentItem(nextIndex);
                            }
                        });
                    }else{
                        stopSlideShow();
                    }
                }

            }
        },0,10);
    }

    /**
     * Can be called from the Timer thread, so the view changes are posted to the UI thread; every
     * stop also asks for a possible interstitial.
     */
    private void stopSlideShow(){
        if (slideTimer != null) {
            slideTimer.cancel();
        }
        elapsedMillis = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideShowProgress.setVisibility(View.GONE);

                toolbar.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);

                adManager.showInterstitialRandomly(3);
            }
        });
    }

    /**
     * Finds the nine buttons by the resource names rdo0 to rdo8, so the layout must define them
     * all, and pre-checks the one for the stored time.
     */
    private void showTimeoutDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("SlideShow Timeout");
        View view = LayoutInflater.from(activity).inflate(R.layout.slide_show_time_layout,null,false);
        builder.setView(view);

        final RadioGroup group = (RadioGroup) view.findViewById(R.id.rdoGroup);
        final RadioButton[] buttons = new RadioButton[9];
        for(int i=0;i<buttons.length;i++){
            buttons[i] = (RadioButton) view.findViewById(view.getResources().getIdentifier("rdo"+i,"id",activity.getPackageName()));
        }

        System.out.println(">>> index:::"+indexOfTimeout(AppController.getSlideShowTime()));
        buttons[indexOfTimeout(AppController.getSlideShowTime())].setChecked(true);

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the value whose button is checked; with none checked, the stored time
                // stays as it was.
                for(int i=0;i< buttons.length;i++){
                    if(group.getCheckedRadioButtonId() == buttons[i].getId()){
                        AppController.setSlideShowTime(timeoutValues[i]);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog,which));

        if (!activity.isFinishing()) {
            AlertDialog dialog = builder.create();
            // Colours are set once the dialog is shown, because getButton returns the buttons only
            // after the dialog has been created.
            dialog.setOnShowListener(shownDialog -> colorDialogButtons(dialog,shownDialog));
            dialog.show();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void colorDialogButtons(AlertDialog dialog, DialogInterface shownDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * A stored time that is not in timeoutValues maps to index 0, so the dialog then checks the
     * 3000 ms button.
     */
    private int indexOfTimeout(int value) {
        for(int i=0;i<timeoutValues.length;i++){
            if(timeoutValues[i] == value){
                return i;
            }
        }
        return 0;
    }

    /**
     * Reports only whether the pager itself is visible, which showViewer turns on and hideViewer
     * turns off.
     */
    public boolean isPagerVisible() {
        return pager.getVisibility() == View.VISIBLE;
    }



    /**
     * Runs when the pull-back zoom ends; it puts the pager back at full scale for the next
     * showing, then hideViewer hides the rest and cancels any slideshow timer.
     */
    private Animation.AnimationListener zoomOutEndListener = new Animation.AnimationListener(){

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            pager.setScaleY(1f);
            pager.setScaleX(1f);
            pullBackLayout.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            hideViewer();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Offers apps that take ACTION_ATTACH_DATA for the current file, granting them read and write
     * on its URI; getThumbnail() goes in the mimeType extra and the result returns with request
     * code 1001.
     */
    private void showSetAsChooser(){
        MediaItem item = items.get(pager.getCurrentItem());

        File src = new File(item.getName());
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", src);
        } else {
            uri = Uri.fromFile(src);
        }

        System.out.println(">>> path::::"+uri.getPath());
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType",item.getThumbnail());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, "Set As"),1001);
    }

    /**
     * Static, so the listener set here applies to every instance, including ones already built.
     */
    public static void setListener(PreviewListener previewListener) {
        listener = previewListener;
    }

    /**
     * Implemented by the host: onItemDeleted gets the pager position of a delete request, and
     * onItemRenamed gets the position and the renamed file after a successful rename.
     */
    public interface PreviewListener{
        void onItemDeleted(int position);
        void onItemRenamed(int position,File destFile);
    }

}
