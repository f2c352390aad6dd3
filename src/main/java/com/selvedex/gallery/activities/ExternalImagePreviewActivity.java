/*
 * Only inflates the external image preview layout; this class defines no other behaviour.
 */
package com.selvedex.gallery.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selvedex.gallery.R;

public class ExternalImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_image_preview);
    }
}
