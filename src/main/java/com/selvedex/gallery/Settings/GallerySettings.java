/*
 * Settings screen for the gallery. onCreate inflates the layout, adds a bottom slide enter
 * transition on Lollipop and later, sets up the toolbar, loads a banner ad and wires each settings
 * row. Rows open the lock settings with a shared app-bar transition, a dialog for media and album
 * grid column counts, the slideshow effect dialog and the excluded-folders screen. The fast-scroll
 * row and switch keep fastScrollEnabled, the switch and AppController in step. The grid dialog
 * edits mediaGridSize and albumGridSize in memory and writes them to AppController only when Set
 * is pressed.
 */
package com.selvedex.gallery.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.ExcludedFoldersScreen;
import com.selvedex.gallery.activities.GalleryHomeScreen;
import com.selvedex.gallery.ads.AdManager;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.SlideshowEffectDialog;
import com.selvedex.gallery.views.BubbleSeekBar.BubbleSeekBar;
import com.selvedex.gallery.views.LetterTileProvider;

public class GallerySettings extends AppCompatActivity {
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    private LinearLayout lockMediaLayout;
    private LinearLayout mediaGridLayout;
    private RelativeLayout fastScrollLayout;
    private LinearLayout slideshowAnimationLayout;
    private LinearLayout excludeFolderLayout;

    private SwitchCompat fastScrollerSwitch;

    /**
     * A new Dialog replaces this each time the grid row is tapped, and the Cancel and Set handlers
     * act on whichever one is current.
     */
    private Dialog gridDialog;
    /**
     * Mirrors the switch state. It is loaded from AppController in setupViews and changed by the
     * row and switch listeners.
     */
    private boolean fastScrollEnabled = false;
    /**
     * The three letter-tile fields are filled in setupViews and used by setGridIcon to draw the
     * dialog's header icon.
     */
    private LetterTileProvider letterTileProvider;
    private int letterTileSize;
    private TypedArray letterTileColors;

    /**
     * Pending column counts edited by the grid dialog. They are re-read from AppController each
     * time the dialog opens, so values left after Cancel are discarded.
     */
    int mediaGridSize = 0, albumGridSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and setupViews look up their views.
        setContentView(R.layout.activity_gallery_settings);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);
            // Excluding the status and navigation bar backgrounds keeps them fixed while the
            // content slides up.
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
        }



        setupToolbar();

        AdManager adManager = new AdManager(this);
        AdView adView = (AdView) findViewById(R.id.adView);
        adManager.loadBannerAd(adView);

        setupViews();
    }


    private void setupToolbar() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");


        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed. The up
        // arrow then arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void setupViews() {
        final SlideshowEffectDialog slideshowEffectDialog = new SlideshowEffectDialog(this);

        letterTileProvider = new LetterTileProvider(this);
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // This array is read once here, and setGridIcon takes index 0 from it.
        letterTileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        lockMediaLayout = (LinearLayout) findViewById(R.id.lock_media);
        mediaGridLayout = (LinearLayout) findViewById(R.id.media_grid);
        slideshowAnimationLayout = (LinearLayout) findViewById(R.id.slideshow_animation);
        fastScrollLayout = (RelativeLayout) findViewById(R.id.fastscroll_layout);
        fastScrollerSwitch = (SwitchCompat) findViewById(R.id.fastscroller_switch);
        fastScrollEnabled = AppController.isFastScrollerEnabled();
        // The saved state is applied before the change listener is attached below, so this
        // setChecked does not write back to AppController.
        fastScrollerSwitch.setChecked(fastScrollEnabled);
        excludeFolderLayout = (LinearLayout) findViewById(R.id.excludefolder);


        // The lock row is shown only above API 11 (HONEYCOMB). On older versions it is hidden, so
        // its click handler cannot be reached.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            lockMediaLayout.setVisibility(View.VISIBLE);
        } else {
            lockMediaLayout.setVisibility(View.GONE);
        }

        lockMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(GallerySettings.this, LockSettings.class);
                // The app bar is shared with the lock screen under the transition name
                // appBarLayout. The options bundle is passed only on API 16 and later, where
                // startActivity accepts one.
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(GallerySettings.this, appBarLayout, "appBarLayout");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, compat.toBundle());
                } else {
                    startActivity(intent);
                }

            }
        });


        mediaGridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMediaGridDialog();
            }
        });

        // Toggles the field and sets the switch from it; the switch listener stores the setting.
        fastScrollLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fastScrollEnabled) {
                    fastScrollEnabled = true;
                } else {
                    fastScrollEnabled = false;
                }
                // Because the field was just flipped and matches the switch otherwise, the switch
                // changes state here, so its listener runs and persists the value.
                fastScrollerSwitch.setChecked(fastScrollEnabled);
            }
        });

        fastScrollerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This runs for both row taps and direct switch toggles, storing every change
                // immediately.
                fastScrollEnabled = isChecked;
                AppController.setFastScrollerEnabled(fastScrollEnabled);
            }
        });

        slideshowAnimationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created once in setupViews and reused for each tap.
                slideshowEffectDialog.showEffectDialog();
            }
        });


        excludeFolderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens without a transition, unlike the lock settings row.
                Intent intent = new Intent(GallerySettings.this, ExcludedFoldersScreen.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing after the transition lets the enter or shared-element transition run
                // in reverse. The event is still passed to the superclass afterwards.
                supportFinishAfterTransition();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMediaGridDialog() {
        gridDialog = new Dialog(this);
        // The title feature must be removed before setContentView. The transparent background and
        // custom animation style then dress the window.
        gridDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gridDialog.setContentView(R.layout.mediagrid_dialog);
        gridDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        gridDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        gridDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageView actionImage = (ImageView) gridDialog.findViewById(R.id.imgAction);
        setGridIcon(actionImage, "mediagrid");

        gridDialog.show();
        // Wiring happens after show; the views already exist because setContentView was called
        // above.
        setupMediaGridDialog(gridDialog);
    }


    private void setupMediaGridDialog(final Dialog gridDialog) {

        final LinearLayout mediaMainLayout = (LinearLayout) gridDialog.findViewById(R.id.media_main_layout);
        final LinearLayout albumMainLayout = (LinearLayout) gridDialog.findViewById(R.id.album_main_layout);
        final TextView mediaCurrentProgress = (TextView) gridDialog.findViewById(R.id.media_current_progress);
        final TextView albumCurrentProgress = (TextView) gridDialog.findViewById(R.id.album_current_progress);
        final BubbleSeekBar materialMediaSeekBar = (BubbleSeekBar) gridDialog.findViewById(R.id.material_media_seekbar);
        final SeekBar mediaSeekBar = (SeekBar) gridDialog.findViewById(R.id.media_seekbar);
        final BubbleSeekBar materialAlbumSeekBar = (BubbleSeekBar) gridDialog.findViewById(R.id.material_album_seekbar);
        final SeekBar albumSeekBar = (SeekBar) gridDialog.findViewById(R.id.album_seekbar);

        mediaGridSize = AppController.getMediaGridColumns();
        albumGridSize = AppController.getAlbumGridColumns();

        mediaCurrentProgress.setText(String.valueOf(mediaGridSize));
        albumCurrentProgress.setText(String.valueOf(albumGridSize));

        // On API 14 and later the bubble seek bar is used, with the column count as its progress.
        // On older versions the platform SeekBar is zero-based, so 3 columns is stored as progress
        // 2 and the listener adds 1 back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            materialMediaSeekBar.setVisibility(View.VISIBLE);
            mediaMainLayout.setVisibility(View.GONE);
            albumMainLayout.setVisibility(View.GONE);

            materialMediaSeekBar.setProgress(mediaGridSize);
            materialAlbumSeekBar.setProgress(albumGridSize);
        } else {
            materialMediaSeekBar.setVisibility(View.GONE);
            mediaMainLayout.setVisibility(View.VISIBLE);
            albumMainLayout.setVisibility(View.VISIBLE);

            // The listeners are attached only after this, so these calls do not fire them; the
            // fields already hold the stored counts.
            mediaSeekBar.setProgress(mediaGridSize - 1);
            albumSeekBar.setProgress(albumGridSize - 1);
        }


        materialMediaSeekBar.setOnProgressChangedListener(new BubbleSeekBar.ProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);
                // The bubble bar's progress is taken directly as the column count, with no offset,
                // unlike the platform bar below.
                mediaGridSize = progress;
            }
        });


        mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the zero-based progress back: progress 0 means one column. The label
                // shows the result.
                mediaGridSize = progress + 1;
                mediaCurrentProgress.setText(String.valueOf(mediaGridSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        materialAlbumSeekBar.setOnProgressChangedListener(new BubbleSeekBar.ProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);
                albumGridSize = progress;
            }
        });


        albumSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same offset as the media bar, so progress 4 becomes 5 album columns.
                albumGridSize = progress + 1;
                albumCurrentProgress.setText(String.valueOf(albumGridSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Looked up through the field rather than the parameter; both refer to the dialog just
        // created in showMediaGridDialog.
        TextView btnCancel = (TextView) this.gridDialog.findViewById(R.id.btn_cancel);
        TextView btnSet = (TextView) this.gridDialog.findViewById(R.id.btn_set);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses the dialog; the pending counts are not saved.
                GallerySettings.this.gridDialog.dismiss();
            }
        });


        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both counts are saved together. Then the home screen, if a live instance is held
                // in its static field, is refreshed so the new columns apply.
                AppController.setMediaGridColumns(mediaGridSize);
                AppController.setAlbumGridColumns(albumGridSize);
                GallerySettings.this.gridDialog.dismiss();

                if (GalleryHomeScreen.instance != null) {
                    GalleryHomeScreen.instance.refresh(false);
                }
            }
        });
    }


    /**
     * Decodes a drawable chosen by iconType and passes it, with the tile size and colour, to
     * LetterTileProvider.getLetterTile, setting the result on the view. "mediagrid" selects the
     * grid icon; any other type uses user_thumb.
     */
    private void setGridIcon(final ImageView imageView, final String iconType) {
        try {
            Resources resources = getResources();

            Bitmap bitmap;

            // A null iconType throws here, and the catch below turns that into the plain
            // user_thumb image.
            switch (iconType) {
                case "mediagrid":
                    bitmap = BitmapFactory.decodeResource(resources,
                            R.drawable.ic_menu_grid_white);
                    break;
                default:
                    bitmap = BitmapFactory
                            .decodeResource(resources, R.drawable.user_thumb);
                    break;

            }


            // The tile colour is index 0 of letter_tile_colors, falling back to lightgrey if that
            // entry is undefined.
            imageView.setImageBitmap(letterTileProvider.getLetterTile(letterTileSize,
                    letterTileSize, letterTileColors.getColor(0, getResources()
                            .getColor(R.color.lightgrey)), bitmap));

        } catch (final Exception e) {
            // Any failure, in decoding or in tile creation, leaves the view showing user_thumb
            // instead.
            e.printStackTrace();
            imageView.setImageResource(R.drawable.user_thumb);
        }

    }

}
