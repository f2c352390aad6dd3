/*
 * Base for fragment activities whose public active flag is true from just after super.onCreate
 * until the start of onDestroy.
 */
package com.selvedex.gallery.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

abstract class BaseActivity extends FragmentActivity {

    public boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }
}
