/*
 * Robolectric tests of the photo editor, driven through the Host helpers. The first test seeds a
 * picture, opens it from the home grid and starts the editor from the viewer's edit action. It
 * then cancels a saturation change, confirms a second one, and passes the editor's result back to
 * the home screen. openSaturation has to run before slideToStart, because the seek bar and the
 * saturation view belong to the saturation fragment that it opens. Native graphics mode is on for
 * the editing tests, so decoded bitmaps carry real pixel values that the grey check can read.
 */
package com.selvedex.gallery.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evbenex.saturation.SaturationFragment;
import com.evbenex.saturation.SaturationView;
import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.fragments.EditFragment;
import com.selvedex.gallery.models.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

    /**
     * Taken once when the class loads, so every seeded file shares one time base.
     */
    private static final long NOW = System.currentTimeMillis();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saturationToZeroSavesAGreyCopyThatTheGridAndViewerShowFirst() {
        // The colour is given without alpha, and the decoded pixel is later expected as opaque
        // red, 0xffff0000.
        Host.picture("DCIM/red.png", 0xff0000, NOW);
        GalleryHomeScreen home = Host.startHome();
        Host.tap(home, "red.png");
        ((Toolbar) home.findViewById(R.id.demo_pager_toolbar)).getMenu().performIdentifierAction(R.id.edit, 0);
        // The edit action starts the editor for a result with request code 273, and this same
        // intent is handed back to the home screen at the end.
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(273, edit.requestCode);
        // The editor is given a copy under the app's cache directory rather than the DCIM file,
        // and all later pixel checks read that copy.
        String copy = edit.intent.getStringExtra("inputUrl");
        assertTrue(copy.startsWith(Host.app().getCacheDir().getPath()));
        EditPhotoActivity editor = Host.start(edit.intent);

        openSaturation(editor);
        slideToStart(editor);
        // Cancel after sliding to zero must return to the tool list and leave the copy unchanged,
        // so its first pixel still decodes as opaque red.
        editor.findViewById(R.id.ivCancel).performClick();
        Host.settle();
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.rootMain) instanceof EditFragment);
        assertEquals(0xffff0000, BitmapFactory.decodeFile(copy).getPixel(0, 0));

        openSaturation(editor);
        slideToStart(editor);
        editor.findViewById(R.id.ivCheck).performClick();
        Host.settle();
        // Confirming writes the edit into the same copy and reports its path and its size of 8 by
        // 8 in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(copy, result.getStringExtra("path"));
        assertEquals(8, result.getIntExtra("width", 0));
        assertEquals(8, result.getIntExtra("height", 0));
        int grey = BitmapFactory.decodeFile(copy).getPixel(0, 0);
        // Grey means all three channels are equal: the low byte is blue, the byte shifted by 8 is
        // green and the byte shifted by 16 is red. For example, 0xff4c4c4c gives 0x4c for each.
        assertEquals(grey & 0xff, (grey >> 8) & 0xff);
        assertEquals(grey & 0xff, (grey >> 16) & 0xff);

        // Once the result reaches the home screen, a file of the same name must exist under
        // GalleryEdits and come first in both the grid and the viewer title.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, result);
        Host.settle();
        String name = new File(copy).getName();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GalleryEdits/" + name).exists());
        assertEquals(name, firstTile(home));
        assertEquals(name, ((TextView) home.findViewById(R.id.demo_pager_title)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saturationOnAPictureThatDoesNotDecodeCanStillBeCancelled() {
        // The file is created by the video helper at a .png path, and the editor is started
        // directly with that path, without the home screen.
        File broken = Host.video("DCIM/broken.png", NOW);
        EditPhotoActivity editor = Host.start(new Intent(Host.app(), EditPhotoActivity.class).putExtra("inputUrl", broken.getPath()));
        openSaturation(editor);
        // Waiting for the decode before and after the check click means cancel is tried once the
        // background work has ended.
        loaded(editor);
        editor.findViewById(R.id.ivCheck).performClick();
        loaded(editor);
        editor.findViewById(R.id.ivCancel).performClick();
        Host.settle();
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.rootMain) instanceof EditFragment);
    }

    @Test
    public void cameraPictureIsAddedFirst() {
        // This picture is 100 seconds older, so the camera picture, written with the current time,
        // has to sort ahead of it.
        Host.picture("DCIM/a.png", 0xff0000, NOW - 100000);
        GalleryHomeScreen home = Host.startHome();
        shadowOf(home).clickMenuItem(R.id.camera);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        // The camera is launched for a result with request code 1, using the capture action and an
        // output URI from the app's provider that points into GalleryEdits with a Pic_ name made
        // of digits.
        assertEquals(1, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().matches("content://com\\.selvedex\\.gallery\\.provider/external/GalleryEdits/Pic_\\d+\\.jpg"));
        // No camera runs under the test, so the test writes the picture itself at the promised
        // output name.
        Host.picture("GalleryEdits/" + output.getLastPathSegment(), 0x00ff00, System.currentTimeMillis());
        // The result carries no data intent, so the home screen can only find the new picture
        // through the output path it chose.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Host.settle();
        assertEquals(output.getLastPathSegment(), firstTile(home));
        Host.tap(home, output.getLastPathSegment());
        assertEquals(output.getLastPathSegment(), ((TextView) home.findViewById(R.id.demo_pager_title)).getText().toString());
    }

    private static void openSaturation(EditPhotoActivity editor) {
        // The tool list must show SATURATION in its first row, and clicking that row's item must
        // swap the root fragment for the saturation fragment.
        RecyclerView tools = editor.findViewById(R.id.recyclerView);
        assertEquals("SATURATION", ((TextView) tools.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        tools.getChildAt(0).findViewById(R.id.item).performClick();
        Host.settle();
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.rootMain) instanceof SaturationFragment);
    }

    /** Lets the background decode end, until the loading indicator hides. */
    private static void loaded(EditPhotoActivity editor) {
        // The loop stops once the indicator is hidden, and after at most 10 settles, so a spinner
        // that stays shown cannot hang the test.
        for (int i = 0; i < 10 && editor.findViewById(R.id.ivLoading).isShown(); i++) Host.settle();
    }

    private static void slideToStart(EditPhotoActivity editor) {
        // A down and an up event at x 0, 100 ms apart, put the bar at its start. The saturation
        // view must then report exactly 0.
        View seekBar = editor.findViewById(R.id.seekBar);
        long t = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 10, 0));
        assertEquals(0f, ((SaturationView) editor.findViewById(R.id.saturationView)).getSaturation(), 0f);
    }

    private static String firstTile(Activity a) {
        // Rows without an aspectImage view are skipped, and the path of the first tile's tagged
        // MediaItem is returned. The result is null if the grid shows no tile.
        RecyclerView grid = a.findViewById(R.id.recyclerview_images);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View image = grid.getChildAt(i).findViewById(R.id.aspectImage);
            if (image != null) return ((MediaItem) image.getTag(R.id.tag_item)).getPath();
        }
        return null;
    }

}
