/*
 * Checks the launch path in two ways. With media already on storage, the home screen counts two
 * photos. From a fresh install, the splash screen shows its version text, asks for storage
 * permission with request code 102, stays put on denial and moves to GalleryHomeScreen on grant.
 */
package com.selvedex.gallery.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void withStoragePermissionOpensHomeShowingWhatIsOnStorage() {
        long now = System.currentTimeMillis();
        Host.picture("DCIM/Camera/a.png", 0xff0000, now);
        Host.picture("DCIM/Camera/b.png", 0x00ff00, now - 1000);
        GalleryHomeScreen home = Host.startHome();
        // Two seeded pictures and no video produce the count text below.
        assertEquals("2 Photos | 0 Videos", ((TextView) home.findViewById(R.id.txtItemCounts)).getText().toString());
    }

    @Test
    public void withoutPermissionAsksAndStaysOnDenial() {
        Host.install();
        SplashScreen splash = Host.start(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.txt_app_version)).getText().toString());
        assertEquals(102, shadowOf(splash).getLastRequestedPermission().requestCode);
        // getNextStartedActivity removes what it returns, so this consumes the permission request
        // and the later null check sees only what the denial started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(Host.app()).getNextStartedActivity().getAction());
        // The result is delivered by hand so that both answers can be tested on the same splash
        // instance.
        splash.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // Denial neither starts an activity nor finishes, which leaves the user on the splash
        // screen.
        assertFalse(splash.isFinishing());
        splash.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryHomeScreen.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
