/*
 * Lets the user turn the app lock, the PIN lock and the fingerprint lock on or off. The three lock
 * states live in AppController's flags and are never held here. Every onResume calls
 * refreshLockState, which copies those flags onto the switches and checks whether the device has
 * fingerprint hardware and enrolled fingerprints. A row click or switch click either opens
 * LockScreenActivity with a "Type" extra, clears all three flags together, or shows a dialog when
 * something the lock needs is missing. Whatever changes in LockScreenActivity or the system
 * settings appears here on the next resume.
 */
package com.selvedex.gallery.Settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selvedex.gallery.R;
import com.selvedex.gallery.ads.AdManager;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.views.LetterTileProvider;
import com.selvedex.gallery.views.LockView.LockScreenActivity;

/**
 * The row and the switch for each option call the same handler, so they behave the same way. The
 * switches show state but do not store it.
 */
public class LockSettings extends AppCompatActivity {
    private Toolbar toolbar;
    private TypedArray letterTileColors;
    private LinearLayout enableLockLayout, pinLockLayout, fingerprintLayout, changePasswordLayout;
    private SwitchCompat enableLockSwitch, pinLockSwitch, fingerprintSwitch;
    private Dialog lockDialog;
    private LetterTileProvider letterTileProvider;
    private int tileSize;
    /**
     * Set only by refreshLockState, and only on API 23+ devices that have fingerprint hardware. It
     * stays false on every other device, and onFingerprintClick reads it to decide whether
     * fingerprint lock can be turned on.
     */
    private boolean fingerprintEnrolled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings);
        // The slide-in entry only runs on Lollipop and later. The status and navigation bar
        // backgrounds are left out of the slide so they stay fixed while the content moves up from
        // the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
        }
        // Starts as false. The real value is written by refreshLockState in onResume, which runs
        // before the user can tap anything.
        fingerprintEnrolled = false;
        setupToolbar();
        setupViews();
        AdManager adManager = new AdManager(this);
        adManager.loadBannerAd((AdView) findViewById(R.id.adView));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Lock Settings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews() {
        letterTileProvider = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        letterTileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);
        enableLockSwitch = (SwitchCompat) findViewById(R.id.switchEnableLock);
        fingerprintSwitch = (SwitchCompat) findViewById(R.id.switchFingerprint);
        pinLockSwitch = (SwitchCompat) findViewById(R.id.switchPinLock);
        changePasswordLayout = (LinearLayout) findViewById(R.id.changepassword_layout);
        enableLockLayout = (LinearLayout) findViewById(R.id.enablelock_layout);
        fingerprintLayout = (LinearLayout) findViewById(R.id.fingerprint_layout);
        pinLockLayout = (LinearLayout) findViewById(R.id.pinlock_layout);

        // A tap on the whole row works the same as a tap on the switch, so the user does not have
        // to hit the small switch itself.
        enableLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEnableLockClick();
            }
        });
        enableLockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEnableLockClick();
            }
        });
        pinLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN row always opens the lock screen in "CreatePassword" mode.
                // onPinLockClick ignores the argument when the PIN lock is already on.
                onPinLockClick("CreatePassword");
            }
        });
        pinLockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPinLockClick("CreatePassword");
            }
        });

        fingerprintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFingerprintClick();

            }
        });
        fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFingerprintClick();
            }
        });
        // startLockScreen does nothing unless the PIN lock is on. refreshLockState also hides this
        // row in that case, so the guard only matters if a click arrives before the next refresh.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLockScreen("ChangePassword");
            }
        });

    }

    /**
     * There are four outcomes. With no PIN lock, the "pinlock" prompt appears. With the
     * fingerprint lock on, it is turned off. With a PIN lock and enrolled fingerprints, all three
     * flags are set to true. With a PIN lock but no enrolled fingerprints, the "fingerprint" prompt
     * appears. Only the fingerprint switch is set here, so a row click shows the change at once;
     * the others catch up on the next refreshLockState.
     */
    private void onFingerprintClick() {
        if (!AppController.isPinLockEnabled()) {
            showLockRequiredDialog("pinlock");
        } else if (AppController.isFingerLockEnabled()) {
            AppController.setFingerLockEnabled(false);
            fingerprintSwitch.setChecked(false);
        } else if (fingerprintEnrolled) {
            AppController.setFingerLockEnabled(true);
            AppController.setLockEnabled(true);
            AppController.setPinLockEnabled(true);
            fingerprintSwitch.setChecked(true);
        } else {
            showLockRequiredDialog("fingerprint");
        }
    }

    /**
     * Does nothing when the PIN lock is off. Otherwise it forwards the given type as the "Type"
     * extra. The only caller passes "ChangePassword".
     */
    private void startLockScreen(String type) {
        if (AppController.isPinLockEnabled()) {
            Intent intent = new Intent(LockSettings.this, LockScreenActivity.class);
            intent.putExtra("Type", type);
            startActivity(intent);
        }
    }

    /**
     * When the PIN lock is off, the switch is shown as on before any flag changes. If
     * LockScreenActivity does not set the flag, onResume's refresh turns the switch back off. When
     * the PIN lock is on, all three flags and switches are cleared together, so turning off the
     * PIN also turns off the fingerprint lock and the main lock.
     */
    private void onPinLockClick(String type) {
        if (!AppController.isPinLockEnabled()) {
            pinLockSwitch.setChecked(true);
            Intent intent = new Intent(LockSettings.this, LockScreenActivity.class);
            intent.putExtra("Type", type);
            startActivity(intent);
        } else {
            AppController.setPinLockEnabled(false);
            AppController.setLockEnabled(false);
            AppController.setFingerLockEnabled(false);
            pinLockSwitch.setChecked(false);
            fingerprintSwitch.setChecked(false);
            enableLockSwitch.setChecked(false);
        }
    }

    /**
     * Works like onPinLockClick but checks isLockEnabled. Turning the main lock on always goes
     * through "CreatePassword", and turning it off clears all three flags and switches.
     */
    private void onEnableLockClick() {
        if (!AppController.isLockEnabled()) {
            enableLockSwitch.setChecked(true);
            Intent intent = new Intent(LockSettings.this, LockScreenActivity.class);
            intent.putExtra("Type", "CreatePassword");
            startActivity(intent);
        } else {
            AppController.setPinLockEnabled(false);
            AppController.setLockEnabled(false);
            AppController.setFingerLockEnabled(false);
            pinLockSwitch.setChecked(false);
            fingerprintSwitch.setChecked(false);
            enableLockSwitch.setChecked(false);
        }
    }

    /**
     * Builds a new Dialog on every call and stores it in lockDialog, so the button handlers always
     * dismiss the one being shown. Any type other than "pinlock" is treated as the fingerprint
     * case.
     */
    private void showLockRequiredDialog(final String type) {
        lockDialog = new Dialog(this);
        lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lockDialog.setContentView(R.layout.lock_alert_dialog);
        // The window background is made transparent so the layout's own background shape shows,
        // not the default dialog frame.
        lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        lockDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        lockDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //initializing views
        ImageView actionImage = (ImageView) lockDialog.findViewById(R.id.imgAction);
        loadLockIcon(actionImage, "lock");
        TextView alertLabel = (TextView) lockDialog.findViewById(R.id.txt_alert_lable);
        if (type.equals("pinlock"))
            alertLabel.setText("Please set any password first, to active this lock.");
        else
            alertLabel.setText("Can't find any fingerprint. Please set a fingerprint first.");
        TextView btnCancel = (TextView) lockDialog.findViewById(R.id.btn_cancel);
        TextView btnSet = (TextView) lockDialog.findViewById(R.id.btn_set);
        // The dialog is shown before its buttons get listeners. No click can be handled before
        // this method returns, because both happen on the UI thread.
        lockDialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sets the fingerprint switch back to the stored flag. This undoes the
                // visual toggle from a direct switch click that had its change refused.
                lockDialog.dismiss();
                if (AppController.isFingerLockEnabled())
                    fingerprintSwitch.setChecked(true);
                else
                    fingerprintSwitch.setChecked(false);
            }
        });
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockDialog.dismiss();
                if (type.equals("pinlock")) {
                    Intent intent = new Intent(LockSettings.this, LockScreenActivity.class);
                    intent.putExtra("Type", "CreatePassword");
                    startActivity(intent);
                } else {
                    // In the fingerprint case, this opens the system security settings screen so
                    // the user can enroll a fingerprint. The next onResume then sees the new
                    // enrollment.
                    Intent securitySettingsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    startActivity(securitySettingsIntent);
                }
            }
        });

    }

    /**
     * Copies the three AppController flags onto the switches. The change-password row is shown
     * only while the PIN lock is on. It then hides the fingerprint row if the device cannot use
     * fingerprints, or records whether any fingerprints are enrolled.
     */
    private void refreshLockState() {

        if (AppController.isPinLockEnabled()) {
            pinLockSwitch.setChecked(true);
            changePasswordLayout.setVisibility(View.VISIBLE);
        }
        else {
            pinLockSwitch.setChecked(false);
            changePasswordLayout.setVisibility(View.GONE);
        }
        if (AppController.isFingerLockEnabled()) {
            fingerprintSwitch.setChecked(true);
        }
        else
            fingerprintSwitch.setChecked(false);
        if (AppController.isLockEnabled()) {
            enableLockSwitch.setChecked(true);
        }
        else
            enableLockSwitch.setChecked(false);
        // FingerprintManager exists only from API 23. Older devices, devices without the service,
        // and devices without hardware all get the fingerprint row hidden, and fingerprintEnrolled
        // is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                if (!fingerprintManager.isHardwareDetected()) {
                    fingerprintLayout.setVisibility(View.GONE);
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    fingerprintEnrolled = false;
                } else {
                    fingerprintEnrolled = true;
                }
            } else {
                fingerprintLayout.setVisibility(View.GONE);
            }
        } else {
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The "lock" type draws ic_lock_white on the tile color at index 6 of letter_tile_colors.
     * Every other type draws user_thumb on the color at index 0. If anything in decoding or tiling
     * throws, the plain user_thumb resource is shown.
     */
    private void loadLockIcon(ImageView icon, String type) {

        Bitmap lockIcon = null;
        try {
            final Resources res = getResources();
            final int letterColorIndex;
            switch (type) {
                case "lock":

                    lockIcon = BitmapFactory.decodeResource(res,
                            R.drawable.ic_lock_white);
                    letterColorIndex = 6;
                    break;
                default:

                    lockIcon = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    letterColorIndex = 0;
                    break;
            }
            final int tileColor = letterTileColors.getColor(letterColorIndex, R.color.lightgrey);

            Bitmap bitmap = letterTileProvider.getIconTile(tileSize, tileSize, tileColor, lockIcon);
            icon.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            icon.setImageResource(R.drawable.user_thumb);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after LockScreenActivity or the
        // security settings close. This keeps the switches and fingerprintEnrolled in line with
        // what changed there.
        refreshLockState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button closes the screen with the reverse of the entry transition. The call still
        // falls through to super.
        if (id == android.R.id.home) {
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }
}
