package com.galberia.utils;

import android.view.KeyEvent;
import android.view.View;

/**
 * Hardware-key shortcuts: Enter on a focused control clicks it.
 */
public class KeyHandler {

    public boolean handleKey(int keyCode, View focused) {
        if (focused != null && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            return focused.performClick();
        }
        return false;
    }
}
