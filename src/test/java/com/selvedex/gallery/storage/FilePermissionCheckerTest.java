/*
 * Checks the codes that FilePermissionChecker.checkPermission returns for different folders. A
 * writable folder, or a new folder inside one, gives 1. A path that cannot be written gives 2 and
 * starts an OPEN_DOCUMENT_TREE request with code 3. The same path gives 0 once a document tree URI
 * is stored in AppController.
 */
package com.selvedex.gallery.storage;

import android.app.Activity;
import android.content.Intent;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilePermissionCheckerTest {

    @Test
    public void folderThatCannotBeWrittenAsksForTheTreeUnlessOneIsStored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilePermissionChecker checker = new FilePermissionChecker(activity);
        File picture = Host.picture("DCIM/Camera/a.png", 0xff0000, 1000_000);
        assertEquals(1, checker.checkPermission(picture.getParentFile(), activity));
        assertEquals(1, checker.checkPermission(new File(picture.getParentFile(), "New"), activity));

        // A path under a file can never be created, so the checker cannot write it.
        File unwritable = new File(picture, "in/a/file");
        assertEquals(2, checker.checkPermission(unwritable, activity));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        assertEquals(3, asked.requestCode);

        AppController.setDocumentUri("content://com.android.externalstorage.documents/tree/primary");
        assertEquals(0, checker.checkPermission(unwritable, activity));
    }
}
