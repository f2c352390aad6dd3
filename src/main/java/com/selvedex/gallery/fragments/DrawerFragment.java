/*
 * Builds the navigation drawer, which shows the app version and media counts and routes taps on
 * its rows to other screens, a dialog or the store page. setupDrawer links a drawer toggle to a
 * DrawerLayout and Toolbar given by the caller, and it must run before row clicks can close the
 * drawer. updateCounts fills the count texts after the view exists. Each row click goes through
 * handleItemClick, which first closes the drawer and then acts on the clicked view's id.
 */
package com.selvedex.gallery.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvedex.gallery.R;
import com.selvedex.gallery.Settings.GallerySettings;
import com.selvedex.gallery.dialogs.AboutDialog;
import com.selvedex.gallery.activities.RecentImageDetailActivity;
import com.selvedex.gallery.activities.RecentItemsActivity;
import com.selvedex.gallery.activities.WhatsAppStatusActivity;
import com.selvedex.gallery.utils.AppController;

public class DrawerFragment extends Fragment implements View.OnClickListener {
    private Context context;
    /**
     * Public fields, null until onCreateView has bound them.
     */
    public TextView appVersionText, imagesCountText, videoCountText, albumsCountText;
    private LinearLayout purchasePlansLayout;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_layout, container, false);
        // The activity is kept as the context for the rate-us and about actions.
        context = getActivity();
        bindViews(view);

        // Reading the package info can fail; the version label is then hidden rather than left
        // blank.
        try {
            String version = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
            appVersionText.setText("Version " + version);
        } catch (Exception e) {
            appVersionText.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Must be called after onCreateView, since it writes to the bound text views. Each count is
     * shown as its decimal string, so 42 becomes "42".
     */
    public void updateCounts(int photoCount, int videoCount, int albumCount) {
        imagesCountText.setText(String.valueOf(photoCount));
        videoCountText.setText(String.valueOf(videoCount));
        albumsCountText.setText(String.valueOf(albumCount));

    }


    /**
     * Each row sends its clicks to this fragment's onClick. refresh runs last because it needs
     * purchasePlansLayout bound.
     */
    private void bindViews(View view) {
        appVersionText = (TextView) view.findViewById(R.id.txt_app_version);
        imagesCountText = (TextView) view.findViewById(R.id.txt_images_count);
        videoCountText = (TextView) view.findViewById(R.id.txt_video_count);
        albumsCountText = (TextView) view.findViewById(R.id.txt_albums_count);

        purchasePlansLayout = (LinearLayout) view.findViewById(R.id.purchasePlansLinear);

        LinearLayout homeLayout = (LinearLayout) view.findViewById(R.id.homeLinear);
        LinearLayout favouritesLayout = (LinearLayout) view.findViewById(R.id.favouritesLinear);
        LinearLayout recentLayout = (LinearLayout) view.findViewById(R.id.recentLinear);

        LinearLayout settingsLayout = (LinearLayout) view.findViewById(R.id.settingsLinear);
        LinearLayout rateUsLayout = (LinearLayout) view.findViewById(R.id.rateUsLinear);
        LinearLayout aboutUsLayout = (LinearLayout) view.findViewById(R.id.aboutUsLinear);
        LinearLayout whatsAppStatusLayout = (LinearLayout) view.findViewById(R.id.whatsAppStatusListener);

        homeLayout.setOnClickListener(this);
        favouritesLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);

        purchasePlansLayout.setOnClickListener(this);

        settingsLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        whatsAppStatusLayout.setOnClickListener(this);


        refresh();

    }


    /**
     * Opens the drawer from the start edge when it is hidden, and closes it when any part of it is
     * visible.
     */
    private void toggleDrawer(View view) {
        if (drawerLayout.isDrawerVisible(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Replaces any previous toggle. The options menu is invalidated on open and on close so the
     * activity rebuilds it for the new drawer state.
     */
    public void setupDrawer(DrawerLayout drawer, Toolbar toolbar) {

        this.drawerLayout = drawer;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {


            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar to half opacity as the drawer opens. slideOffset runs from 0
                // when closed to 1 when open, so alpha goes from 1 to 0.5, with 0.75 at halfway.
                toolbar.setAlpha(1 - (slideOffset / 2));
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        // Handles taps on the navigation icon when the drawer indicator is not shown, by toggling
        // the drawer.
        drawerToggle.setToolbarNavigationClickListener(view -> toggleDrawer(view));


        drawer.addDrawerListener(drawerToggle);

        // syncState is posted so it runs after the current layout pass, once the drawer's open or
        // closed state is known, so the toolbar icon matches it.
        drawer.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();

            }
        });
    }

    @Override
    public void onClick(View v) {
        handleItemClick(v);
    }

    /**
     * Closing the drawer is wrapped in try so that a click before setupDrawer, while drawerLayout
     * is null, still performs the action.
     */
    public void handleItemClick(View view) {
        try {
            drawerLayout.closeDrawer(Gravity.START);
        } catch (Exception e) {
        }
        switch (view.getId()) {
            case R.id.homeLinear: {
                Toast.makeText(getActivity(), "Home", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.favouritesLinear: {

                // The favourites reach the detail activity through its static images field, which
                // must be set before the activity starts.
                RecentImageDetailActivity.images = AppController.getFavImages();


                Intent intent = new Intent(getContext(), RecentImageDetailActivity.class);
                intent.putExtra("isFromFav", true);
                intent.putExtra("title", "Favorite Items");
                startActivity(intent);
                break;
            }
            case R.id.recentLinear: {
                startActivity(new Intent(getContext(), RecentItemsActivity.class));
                break;
            }
            case R.id.settingsLinear: {

                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Started through the activity with request code 274, so the result returns to
                    // the host activity's onActivityResult and not to this fragment's.
                    getActivity().startActivityForResult(new Intent(getContext(), GallerySettings.class), 274);
                }
                break;
            }

            case R.id.whatsAppStatusListener: {
                startActivity(new Intent(getContext(), WhatsAppStatusActivity.class));
                break;
            }

            case R.id.rateUsLinear: {
                try {
                    // Opens the store page for this app's package. Any failure, such as no
                    // activity able to handle the link, is ignored.
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } catch (Exception e) {
                }
                break;
            }
            case R.id.aboutUsLinear: {
                new AboutDialog(context).showDialog();
                break;
            }
        }
    }

    /**
     * Reads the subscription state on every call. bindViews calls it once, and because it is
     * public it can be called again when that state changes.
     */
    public void refresh() {
        // the purchase-plans row shows only while the app is not ad-free
        purchasePlansLayout.setVisibility(AppController.isSubscribed() ? View.GONE : View.VISIBLE);
    }

}
