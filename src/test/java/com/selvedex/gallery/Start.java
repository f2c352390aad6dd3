package com.selvedex.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: copies the pictures and videos of the folder named by
 * -Dmedia onto external storage, registers the host's MediaStore provider and billing service, grants the storage
 * permission as the user would, starts the launcher activity and each activity the app starts in turn, and prints
 * the screen reached. Run: mvn -B -q test -Dtest=Start -Dmedia=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        File from = new File(System.getProperty("media", "."));
        File to = new File(Environment.getExternalStorageDirectory(), "DCIM/" + from.getName());
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp|mp4|3gp|mkv|webm|avi|mov)")) {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Host.install();
        shadowOf(Host.app()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent intent = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            activity = Host.start(intent);
            intent = shadowOf(Host.app()).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
