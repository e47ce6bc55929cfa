package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener (the ad service is not rebuilt here). The callbacks keep the
 * short names that the app calls; only onAdFailedToLoad is ever fired, because no ad loads.
 */
public abstract class AdListener {
    /** Ad closed. */
    public void a() {
    }

    /** Ad left the application. */
    public void c() {
    }

    /** Ad loaded. */
    public void d() {
    }

    /** Ad clicked. */
    public void p() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
