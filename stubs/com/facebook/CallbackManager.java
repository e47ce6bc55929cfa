package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager (Facebook sharing is not rebuilt here): no
 * Facebook screen ever returns a result, so it handles nothing.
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
