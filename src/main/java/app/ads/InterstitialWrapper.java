/*
 * Wraps an AdMob interstitial behind the ScreenPresenter lifecycle: create() builds the ad and
 * attaches its listener, load() asks for an ad, and showIfLoaded() shows it once it has loaded.
 * Close, leaving the app, load and load-failure events all go to the inherited listener.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.grammar.util.ScreenPresenter;

/**
 * Constructing does not create the ad. interstitialAd stays null until create() calls createAd, so
 * load() or showIfLoaded() before that throws NullPointerException.
 */
public class InterstitialWrapper extends ScreenPresenter {

    public Context context;
    public String adUnitId;

    public InterstitialAd interstitialAd;

    public InterstitialWrapper(Context context, String adUnitId, ScreenListener listener) {
        super(listener);
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /**
     * Each call replaces interstitialAd with a new instance, so any ad already loaded into the old
     * one is dropped and load() must run again.
     */
    public void createAd(Context context, String adUnitId) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                InterstitialWrapper.this.listener.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                InterstitialWrapper.this.listener.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                InterstitialWrapper.this.listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                // The error code goes only to the superclass, so the listener learns that loading
                // failed but not why.
                InterstitialWrapper.this.listener.onAdFailedToLoad();
            }
        });
    }

    @Override
    public void load() {
        // A new request is built on each call, and the listed devices are marked as test devices.
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("5A2BD10731E543ED92AD981698828B63");
        builder.addTestDevice("D64FC0BCC46C920BA55E0349B0CE4FCD");
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void create() {
        createAd(context, adUnitId);
    }

    @Override
    public void showIfLoaded() {
        // When no ad has loaded yet this does nothing: it neither loads nor retries, so callers
        // should wait for onAdLoaded.
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }

}
