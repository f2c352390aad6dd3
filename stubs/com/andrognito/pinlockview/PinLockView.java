// Stand-in for PinLockView (com.andrognito.pinlockview, not served here): a digit keypad whose taps
// build a PIN of PIN_LENGTH digits, with a delete key, reporting to a PinLockListener.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PinLockView extends LinearLayout {
    /**
     * The length is fixed at four here, while the library's PinLockView defaults to four but lets
     * it be changed through setPinLength or its pinLength attribute.
     */
    static final int PIN_LENGTH = 4;
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};

    private final List<Button> buttons = new ArrayList<>();
    private Button deleteButton;
    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            final String key = KEYS[i];
            Button button = new Button(context);
            button.setText(key);
            if (key.isEmpty()) {
                button.setVisibility(INVISIBLE);
            } else if (i == KEYS.length - 1) {
                deleteButton = button;
                button.setOnClickListener(v -> deleteDigit());
            } else {
                button.setOnClickListener(v -> addDigit(key));
            }
            buttons.add(button);
            row.addView(button);
        }
    }

    private void addDigit(String digit) {
        if (pin.length() == PIN_LENGTH) {
            return;
        }
        pin += digit;
        changed();
        if (pin.length() == PIN_LENGTH && listener != null) {
            listener.onComplete(pin);
        }
    }

    private void deleteDigit() {
        if (pin.isEmpty()) {
            return;
        }
        pin = pin.substring(0, pin.length() - 1);
        changed();
        if (pin.isEmpty() && listener != null) {
            listener.onEmpty();
        }
    }

    private void changed() {
        if (indicatorDots != null) {
            indicatorDots.setFilled(pin.length());
        }
        if (listener != null) {
            listener.onPinChange(pin.length(), pin);
        }
    }

    /** Sets the width and height of each key, in pixels. */
    public void setButtonSize(int size) {
        for (Button button : buttons) {
            button.setLayoutParams(new LayoutParams(size, size));
        }
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.setFilled(pin.length());
    }

    public void setShowDeleteButton(boolean show) {
        deleteButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    /** Clears the PIN entered so far. */
    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null) {
            indicatorDots.setFilled(0);
        }
    }
}
