/*
 * Supplies a two-page tab pager: page 0 is a new ImagesFragment and page 1 a new AlbumsFragment,
 * each built when the FragmentPagerAdapter asks for it. getTabView and getPageTitle both read
 * their text from the same titles array.
 */
package com.selvedex.gallery.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvedex.gallery.R;
import com.selvedex.gallery.fragments.AlbumsFragment;
import com.selvedex.gallery.fragments.DrawerFragment;
import com.selvedex.gallery.fragments.ImagesFragment;

public class MainTabsAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"Photos", "Albums"};
    private final Context context;
    private DrawerFragment drawerFragment;
    private int[] tabIcons={R.drawable.tabselector_all,R.drawable.tabselector_album};

    public MainTabsAdapter(FragmentManager fm, DrawerFragment drawerFragment, Context context) {
        super(fm);
        this.context=context;
        this.drawerFragment=drawerFragment;
    }

    /**
     * Builds a custom tab view for a tab layout. The position must be 0 or 1 to index titles. The
     * view is inflated with no parent, so the caller attaches it.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.main_custom_tab2, null);
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(titles[position]);

        return v;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {

            case 0:
                return new ImagesFragment();
            case 1:
                return new AlbumsFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        // The page count is the icon array's length, which is two, matching the titles and the
        // cases in getItem.
        return tabIcons.length;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
