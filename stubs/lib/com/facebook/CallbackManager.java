package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager (a sign-in service that can't be had here): a
 * token that login callbacks are registered with. No activity results are handled, as the
 * stand-in's login opens no screen.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
