package com.facebook.react.devsupport;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for React Native's DoubleTapReloadRecognizer (an engine with native libraries that
 * can't run here): tells when the R key is pressed twice within 200 ms, outside a text field.
 */
public class DoubleTapReloadRecognizer {

    private static final long DOUBLE_TAP_DELAY_MS = 200;

    private boolean waitingForSecondR;
    private long firstRTime;

    public boolean didDoubleTapR(int keyCode, View view) {
        if (keyCode != KeyEvent.KEYCODE_R || view instanceof EditText) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (waitingForSecondR && now - firstRTime <= DOUBLE_TAP_DELAY_MS) {
            waitingForSecondR = false;
            return true;
        }
        waitingForSecondR = true;
        firstRTime = now;
        return false;
    }
}
