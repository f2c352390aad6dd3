// Stand-in for PinLockView's listener (com.andrognito.pinlockview, not served here): the PIN's progress
// as its keys are tapped.
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
