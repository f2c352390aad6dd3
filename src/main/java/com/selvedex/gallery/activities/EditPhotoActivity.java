/*
 * Hosts the photo editor in full screen. start() launches it for a result, with the image location
 * in the inputUrl extra, and onCreate places an EditFragment built from that extra into the root
 * container.
 */
package com.selvedex.gallery.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.selvedex.gallery.R;
import com.selvedex.gallery.fragments.EditFragment;

public class EditPhotoActivity extends BaseActivity {

    public static void start(Activity activity, String inputUrl, int requestCode) {
        Intent intent = new Intent(activity, EditPhotoActivity.class);
        intent.putExtra("inputUrl", inputUrl);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_photo);
        showFragment(EditFragment.newInstance(getIntent().getStringExtra("inputUrl")));
    }


    /**
     * Adds the fragment without a back stack entry, so Back from the first fragment leaves the
     * activity.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.rootMain, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Replaces the current fragment and records the change on the back stack, so Back restores the
     * previous fragment.
     */
    public void replaceFragment(Fragment fragment){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.rootMain, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
