/*
 * Shows a PIN lock screen whose mode comes from the "Type" intent extra: create, change or enter a
 * password. onCreate reads the mode, draws the lock icon, sets up the PIN pad and, when
 * AppController reports fingerprint lock as enabled, starts a fingerprint check that closes the
 * screen on success. A completed PIN is either saved as the new password with locking turned on,
 * or compared with the stored password in Unlock mode. Back is ignored in Unlock mode, so that
 * screen closes only through a matching PIN or fingerprint.
 */
package com.selvedex.gallery.views.LockView;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.selvedex.gallery.R;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.views.LetterTileProvider;

public class LockScreenActivity extends AppCompatActivity {

    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;

    private LetterTileProvider tileProvider;
    private String screenType = "";
    private int tileSize;
    private TypedArray tileColors;

    private ImageView lockImage;

    private TextView lockLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen);

        try {
            screenType = getIntent().getStringExtra("Type");
        } catch (Exception ex) {
        }
        // A missing extra gives null; normalising to "" keeps every later equalsIgnoreCase call
        // from throwing.
        if (screenType == null) {
            screenType = "";
        }

        initViews();
        setupPinLock();


        if (AppController.isFingerLockEnabled()) {
            // A new helper is built on every onCreate, so the keystore key is generated again each
            // time the screen opens.
            FingerprintHelper fingerprintHelper = new FingerprintHelper(this);

            fingerprintHelper.authenticate(new FingerprintHelper.FingerprintCallback() {
                @Override
                public void onSucceeded(FingerprintManager.AuthenticationResult result) {
                    // Closing the activity uncovers whatever screen started the lock.
                    finish();
                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onHelp(int helpMsgId, CharSequence helpString) {

                }

                @Override
                public void onError(int errMsgId, CharSequence errString) {

                }
            });
        }
    }

    private void setupPinLock() {

        lockLabel = findViewById(R.id.lock_lable);

        // Mode names are compared ignoring case, so "unlock" and "Unlock" both pick the Enter
        // Password label; any unknown mode shows plain "Password".
        if (screenType.equalsIgnoreCase("CreatePassword")) {
            lockLabel.setText("Create Password");
        } else if (screenType.equalsIgnoreCase("Unlock")) {
            lockLabel.setText("Enter Password");
        } else if (screenType.equalsIgnoreCase("ChangePassword")) {
            lockLabel.setText("Change Password");
        } else {
            lockLabel.setText("Password");
        }


        pinLockView = findViewById(R.id.pin_lock_view);

        // The key size is scaled from a base width of 130 through AppController so the pad fits
        // the screen width.
        pinLockView.setButtonSize((AppController.scaleToWidth(130)));

        indicatorDots = findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(indicatorDots);

        pinLockView.setShowDeleteButton(true);

        //Set listener
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // Only the PIN length is logged, keeping the digits out of the log.
                Log.d("LockScreen", "onComplete: " + pin.length());

                // Create and change modes behave alike: the entered PIN is saved directly and both
                // the general lock flag and the PIN lock flag are switched on.
                if (screenType.equalsIgnoreCase("CreatePassword") || screenType.equalsIgnoreCase("ChangePassword")) {
                    AppController.setLockEnabled(true);
                    AppController.setPinLockEnabled(true);
                    AppController.setPassword(pin);

                    finish();
                } else if (screenType.equalsIgnoreCase("Unlock")) {


                    // On a mismatch the entry is cleared so the user can try again; in any other
                    // mode a completed PIN is ignored.
                    if (AppController.getPassword().equalsIgnoreCase(pin)) {
                        finish();
                    } else {

                        pinLockView.resetPinLockView();

                    }
                }
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                Log.d("LockScreen", "onPinChange: " + pinLength);
            }
        });
    }

    private void initViews() {
        tileProvider = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        tileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        lockImage = (ImageView) findViewById(R.id.img_lock);

        setLockIcon(lockImage, "lock");

    }


    /**
     * Draws the chosen bitmap onto a square letter tile of tileSize, using index 8 of
     * letter_tile_colors as the background; key "lock" picks the purple lock icon and any other
     * key the user thumbnail. If anything throws, the thumbnail is shown on its own without the
     * tile.
     */
    private void setLockIcon(ImageView imageView, String key) {
        try {
            Resources res = getResources();
            Bitmap defaultIcon = null;
            switch (key) {
                case "lock":
                    defaultIcon = BitmapFactory.decodeResource(res, R.drawable.ic_lock_purple);
                    break;
                default:
                    defaultIcon = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    break;
            }
            Bitmap tileIcon = tileProvider.getLetterTile(tileSize, tileSize,
                    tileColors.getColor(8, R.color.lightgrey),
                    defaultIcon);
            imageView.setImageBitmap(tileIcon);
        } catch (Exception ex) {
            ex.printStackTrace();
            imageView.setImageResource(R.drawable.user_thumb);
        }
    }

    @Override
    public void onBackPressed() {

        // Swallowing back in Unlock mode stops the user from leaving the lock screen without
        // authenticating.
        if (!screenType.equalsIgnoreCase("Unlock")) {
            super.onBackPressed();
        }

    }
}
