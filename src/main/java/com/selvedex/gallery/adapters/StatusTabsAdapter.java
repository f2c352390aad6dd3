/*
 * Supplies a two-tab pager of WhatsApp statuses and saved statuses. Both fragments are created
 * once in the constructor, and getItem returns those same instances. FragmentPagerAdapter calls
 * getItem only when its manager holds no fragment for that page, so after a restore the manager's
 * existing fragments are shown instead.
 */
package com.selvedex.gallery.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selvedex.gallery.fragments.SavedStatusFragment;
import com.selvedex.gallery.fragments.StatusFragment;

public class StatusTabsAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"WhatsApp Statuses", "Saved Statuses"};
    private final Context context;
    private StatusFragment whatsAppFragment;
    private SavedStatusFragment savedFragment;

    public StatusTabsAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context=context;
        whatsAppFragment =new StatusFragment();
        savedFragment=new SavedStatusFragment();
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return whatsAppFragment;
            case 1:
                return savedFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        // The page count follows the titles array, which has two entries.
        return titles.length;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
