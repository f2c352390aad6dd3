/*
 * Exercises the lock settings screen from end to end. It covers creating and changing the PIN
 * through LockScreenActivity, the rule that switching off either the PIN lock or the whole lock
 * clears every lock flag, and the conditions under which the fingerprint lock can be switched on.
 * Each step checks both the AppController flags and the switches the screen shows. Robolectric's
 * FingerprintManager shadow supplies the sensor and the enrolled fingers.
 */
package com.selvedex.gallery.Settings;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.R;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.views.LockView.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {


    private static boolean checked(Activity lock, int switchId) {
        return ((SwitchCompat) lock.findViewById(switchId)).isChecked();
    }

    private static LockSettings openLockSettings(GallerySettings settings) {
        settings.findViewById(R.id.lock_media).performClick();
        // Checks only that an options bundle comes with the started activity, without examining
        // its content.
        assertNotNull(shadowOf(settings).peekNextStartedActivityForResult().options); // shared-element transition
        return Host.startNext();
    }

    @Test
    public void lockSettingsCreateAndChangeThePinAndTurningThePinLockOffClearsAllLocks() {
        // Here settings is opened through the settingsLinear view rather than the menu, and the
        // activity it starts is taken with startNext.
        Host.startHome().findViewById(R.id.settingsLinear).performClick();
        GallerySettings settings = Host.startNext();
        openLockSettings(settings).findViewById(R.id.enablelock_layout).performClick();
        LockScreenActivity create = Host.startNext();
        // The Type extra selects the lock screen's flow: CreatePassword here and ChangePassword
        // further on.
        assertEquals("CreatePassword", create.getIntent().getStringExtra("Type"));
        Host.enterPin(create, "1234");
        // Four digits finish the lock screen without any confirm key, store the PIN, and switch on
        // both the lock and the PIN lock.
        assertTrue(create.isFinishing());
        assertEquals("1234", AppController.getPassword());
        assertTrue(AppController.isLockEnabled() && AppController.isPinLockEnabled());

        // A newly opened lock settings screen must reflect the stored state in its switches.
        LockSettings lock = openLockSettings(settings);
        assertTrue(checked(lock, R.id.switchEnableLock) && checked(lock, R.id.switchPinLock));
        lock.findViewById(R.id.changepassword_layout).performClick();
        LockScreenActivity change = Host.startNext();
        assertEquals("ChangePassword", change.getIntent().getStringExtra("Type"));
        Host.enterPin(change, "5678");
        assertTrue(change.isFinishing());
        assertEquals("5678", AppController.getPassword());

        // The finger flag is set directly, so the next tap can show that switching the PIN lock
        // off clears it as well.
        AppController.setFingerLockEnabled(true);
        lock.findViewById(R.id.switchPinLock).performClick();
        assertFalse(AppController.isLockEnabled() || AppController.isPinLockEnabled() || AppController.isFingerLockEnabled());
        assertFalse(checked(lock, R.id.switchEnableLock) || checked(lock, R.id.switchPinLock) || checked(lock, R.id.switchFingerprint));

        // All three flags are set again directly in AppController, and a tap on the master switch
        // alone must clear them.
        AppController.setLockEnabled(true);
        AppController.setPinLockEnabled(true);
        AppController.setFingerLockEnabled(true);
        lock.findViewById(R.id.switchEnableLock).performClick();
        assertFalse(AppController.isLockEnabled() || AppController.isPinLockEnabled() || AppController.isFingerLockEnabled());
        assertFalse(checked(lock, R.id.switchEnableLock));
    }

    @Test
    public void fingerprintLockTurnsOnOnlyWithThePinLockAndAnEnrolledFinger() {
        ShadowFingerprintManager device = Shadow.extract(Host.app().getSystemService(FingerprintManager.class));
        // With hardware detected but no finger enrolled yet, the fingerprint row must still be
        // shown.
        device.setIsHardwareDetected(true);
        LockSettings lock = Host.start(new Intent(Host.app(), LockSettings.class));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.fingerprint_layout).getVisibility());
        lock.findViewById(R.id.switchFingerprint).performClick();
        // Without a PIN lock, the switch only raises an alert and stays off.
        assertEquals("Please set any password first, to active this lock.", alert());
        assertFalse(AppController.isFingerLockEnabled() || checked(lock, R.id.switchFingerprint));

        AppController.setLockEnabled(true);
        AppController.setPinLockEnabled(true);
        // With the lock and the PIN lock on, tapping the row instead of the switch reaches the
        // enrolment check and its alert.
        lock.findViewById(R.id.fingerprint_layout).performClick();
        assertEquals("Can't find any fingerprint. Please set a fingerprint first.", alert());
        assertFalse(AppController.isFingerLockEnabled());

        device.setDefaultFingerprints(1);
        // After one finger is enrolled, the screen is started again before the row is tapped.
        lock = Host.start(new Intent(Host.app(), LockSettings.class));
        lock.findViewById(R.id.fingerprint_layout).performClick();
        assertTrue(AppController.isFingerLockEnabled() && checked(lock, R.id.switchFingerprint));
        lock.findViewById(R.id.switchFingerprint).performClick();
        assertFalse(AppController.isFingerLockEnabled() || checked(lock, R.id.switchFingerprint));
        // Switching the fingerprint lock off leaves the PIN lock on.
        assertTrue(AppController.isPinLockEnabled());
    }

    private static String alert() {
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_alert_lable)).getText().toString();
        // Reads the label first, then dismisses the alert with its cancel button, so the screen is
        // back in its normal state for the next tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        return text;
    }
}
