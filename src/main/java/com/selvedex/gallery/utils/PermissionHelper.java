/*
 * Checks for write access to external storage and requests it when missing on Android 6.0 and
 * later; earlier versions grant it at install, so true is returned there.
 */
package com.selvedex.gallery.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

//handles the permission part for API 23 and above (runtime permissions)
public class PermissionHelper {

    public final Context context;

    public PermissionHelper(Context context){
        this.context = context;
    }
    public boolean checkStoragePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check of permission write external storage for api 23 and above
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {
                Log.v("Contact Persion", "Permission is revoked");
                // The cast requires the helper to be built from an AppCompatActivity; the answer
                // arrives later in that activity's callback under request code 102, while false is
                // returned at once.
                ActivityCompat.requestPermissions((AppCompatActivity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
                return false;
            }
        }
        else{
            return true;
        }
    }
}
