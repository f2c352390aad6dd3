/*
 * Shows the app version, then opens GalleryHomeScreen and closes itself once storage permission is
 * available. If PermissionHelper reports the permission already held, navigation runs after a 200
 * ms delay. Otherwise navigation waits for a granted result in onRequestPermissionsResult.
 */
package com.selvedex.gallery.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.selvedex.gallery.R;
import com.selvedex.gallery.utils.PermissionHelper;

public class SplashScreen extends AppCompatActivity {

    private PermissionHelper permissionHelper;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        versionText = (TextView) findViewById(R.id.txt_app_version);
        // Any failure reading the package info, such as the package name not being found, hides
        // the version label instead of leaving it empty.
        try {
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionText.setText("Version " + versionName);
        } catch (Exception e) {
            versionText.setVisibility(View.GONE);
        }
        System.out.println(">>>>> starting....111");
        permissionHelper = new PermissionHelper(this);
        if (permissionHelper.checkStoragePermission()) {
            System.out.println(">>>>> starting....222");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    System.out.println(">>>>> starting....333");
                    Intent intent = new Intent(SplashScreen.this, GalleryHomeScreen.class);
                    SplashScreen.this.startActivity(intent);
                    // finish removes the splash from the back stack, so pressing back on the home
                    // screen does not return here.
                    SplashScreen.this.finish();
                }
            }, 200L);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {

            // Only request code 102 is handled here, and other codes go to the superclass. A
            // denied or empty result leaves the splash on screen with no navigation.
            case 102:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(SplashScreen.this, GalleryHomeScreen.class));
                    finish();
                }
                break;

            default:
                super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        }
    }
}
