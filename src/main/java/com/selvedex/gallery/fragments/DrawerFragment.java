package com.selvedex.gallery.fragments;

import android.app.Activity;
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
    public TextView appVersionText, imagesCountText, videoCountText, albumsCountText;
    private LinearLayout purchasePlansLayout;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void u() {
        super.u();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_layout, container, false);
        context = k();
        bindViews(view);

        try {
            String version = k().getPackageManager().getPackageInfo(
                    k().getPackageName(), 0).versionName;
            appVersionText.setText("Version " + version);
        } catch (Exception e) {
            appVersionText.setVisibility(View.GONE);
        }

        return view;
    }


    public void updateCounts(int photoCount, int videoCount, int albumCount) {
        imagesCountText.setText(String.valueOf(photoCount));
        videoCountText.setText(String.valueOf(videoCount));
        albumsCountText.setText(String.valueOf(albumCount));

    }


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


    private void toggleDrawer(View view) {
        if (drawerLayout.h(Gravity.START))
            drawerLayout.f(Gravity.START);
        else
            drawerLayout.e(Gravity.START);
    }

    public void setupDrawer(DrawerLayout drawer, Toolbar toolbar) {

        this.drawerLayout = drawer;
        drawerToggle = new ActionBarDrawerToggle(k(), drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {


            @Override
            public void a(View view) {
                super.a(view);
                k().invalidateOptionsMenu();
            }

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                k().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                toolbar.setAlpha(1 - (slideOffset / 2));
            }
        };

        drawerToggle.a(true);
        drawerToggle.setToolbarNavigationClickListener(view -> toggleDrawer(view));


        drawer.a(drawerToggle);

        drawer.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a();

            }
        });
    }

    @Override
    public void onClick(View v) {
        handleItemClick(v);
    }

    public void handleItemClick(View view) {
        try {
            drawerLayout.f(Gravity.START);
        } catch (Exception e) {
        }
        switch (view.getId()) {
            case R.id.homeLinear: {
                Toast.makeText(k(), "Home", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.favouritesLinear: {

                RecentImageDetailActivity.images = AppController.getFavImages();


                Intent dgt = new Intent(i(), RecentImageDetailActivity.class);
                dgt.putExtra("isFromFav", true);
                dgt.putExtra("title", "Favorite Items");
                startActivity(dgt);
                break;
            }
            case R.id.recentLinear: {
                startActivity(new Intent(i(), RecentItemsActivity.class));
                break;
            }
            case R.id.settingsLinear: {

                if (k() != null && !k().isFinishing()) {
                    Activity act = k();
                    act.startActivityForResult(new Intent(i(), GallerySettings.class), 274);
                }
                break;
            }

            case R.id.whatsAppStatusListener: {
                startActivity(new Intent(i(), WhatsAppStatusActivity.class));
                break;
            }

            case R.id.rateUsLinear: {
                try {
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

    public void refresh() {

    }

}
