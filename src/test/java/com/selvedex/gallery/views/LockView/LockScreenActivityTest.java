/*
 * Robolectric tests of LockScreenActivity in the three modes its "Type" extra selects: Unlock,
 * CreatePassword and ChangePassword. Lock settings are written through AppController before a
 * screen starts, PINs are typed with Host.enterPin, and every result is read off whether the
 * activity is finishing. Two tests reach the unlock screen by starting the home screen and taking
 * the activity it opens next. The third test starts each mode directly through lockScreen.
 */
package com.selvedex.gallery.views.LockView;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.selvedex.gallery.Host;
import com.selvedex.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {


    private static LockScreenActivity lockScreen(String type) {
        return Host.start(new Intent(Host.app(), LockScreenActivity.class).putExtra("Type", type));
    }

    /**
     * Stores the PIN and switches on both the general lock and the PIN lock, which the first two
     * tests rely on for the home screen to open the unlock screen.
     */
    private static void lockWith(String pin) {
        AppController.setPassword(pin);
        AppController.setLockEnabled(true);
        AppController.setPinLockEnabled(true);
    }

    @Test
    public void withTheLockOnHomeOpensTheUnlockScreenThatOnlyTheStoredPinCloses() {
        lockWith("2468");
        Host.startHome();
        LockScreenActivity lock = Host.startNext();
        assertEquals("Unlock", lock.getIntent().getStringExtra("Type"));
        Host.enterPin(lock, "1357");
        assertFalse(lock.isFinishing());
        // Back must leave the unlock screen open, or the lock could be passed without the PIN.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        Host.enterPin(lock, "2468");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withFingerprintLockOnARecognisedFingerUnlocks() {
        lockWith("2468");
        AppController.setFingerLockEnabled(true);
        // The shadow is given fingerprint hardware and one enrolled finger before the home screen
        // starts, so both are in place when the lock screen opens.
        ShadowFingerprintManager device = Shadow.extract(Host.app().getSystemService(FingerprintManager.class));
        device.setIsHardwareDetected(true);
        device.setDefaultFingerprints(1);
        Host.startHome();
        LockScreenActivity lock = Host.startNext();
        assertFalse(lock.isFinishing());
        device.authenticationSucceeds();
        Host.settle();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void createAndChangeStoreTheEnteredPinWhileUnlockOnlyComparesIt() {
        LockScreenActivity create = lockScreen("CreatePassword");
        Host.enterPin(create, "1111");
        assertTrue(create.isFinishing());
        assertTrue(AppController.isLockEnabled() && AppController.isPinLockEnabled());
        LockScreenActivity change = lockScreen("ChangePassword");
        Host.enterPin(change, "2222");
        assertTrue(change.isFinishing());
        assertEquals("2222", AppController.getPassword());
        LockScreenActivity unlock = lockScreen("Unlock");
        // A wrong PIN on Unlock keeps the screen open and leaves the stored "2222" untouched.
        Host.enterPin(unlock, "1111");
        assertFalse(unlock.isFinishing());
        assertEquals("2222", AppController.getPassword());
        Host.enterPin(unlock, "2222");
        assertTrue(unlock.isFinishing());
        LockScreenActivity leave = lockScreen("ChangePassword");
        // Unlike Unlock, back closes ChangePassword.
        leave.onBackPressed();
        assertTrue(leave.isFinishing());
    }
}
