/*
 * Starts the external preview with a bare intent that has no extras, and checks that its layout
 * inflates with an ImageView as the first child of the content's first child.
 */
package com.selvedex.gallery.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvedex.gallery.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExternalImagePreviewActivityTest {

    @Test
    public void opensWithItsLayout() {
        ExternalImagePreviewActivity preview = Host.start(new Intent(Host.app(), ExternalImagePreviewActivity.class));
        ViewGroup content = preview.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ImageView);
    }
}
