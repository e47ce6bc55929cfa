package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener (the ad service is not rebuilt here). Only onAdFailedToLoad
 * is ever fired, because no ad loads.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
