/*
 * Loads one unified native ad into an AdmobNativeView that serves as this AnimatedView's view.
 * start() builds an AdLoader whose callbacks fill the view and then pass load, failure and click
 * events to the inherited listener, checking that listener for null each time. Each start() call
 * sends a new request.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import bc.leg.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.grammar.util.AnimatedView;

import leg.bc.admob.views.AdmobNativeView;

public class NativeAdWrapper extends AnimatedView {

    public Context context;
    public AdmobNativeView adView;

    public String adUnitId;

    public NativeAdWrapper(Context context, String unitId) {
        // The view is created here, so getView() returns a non-null view before any ad arrives; it
        // gets ad content only in onUnifiedNativeAdLoaded.
        adView = new AdmobNativeView(context);
        this.context = context;
        adUnitId = unitId;
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void setSize(int width, float density) {
        // Always full width at the fixed ad height, whatever the given width
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.ads_height));
        adView.setLayoutParams(params);
    }

    @Override
    public void start() {
        AdLoader.Builder builder =
                new AdLoader.Builder(context, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // The view is filled before the listener hears of it, so onAdLoaded sees a
                // populated view.
                adView.setup(ad);
                if (NativeAdWrapper.this.listener != null)
                    NativeAdWrapper.this.listener.onAdLoaded();
            }
        });
        builder.withAdListener(new AdListener()
        {
            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Only the fact of failure is passed on; errorCode is dropped and nothing retries
                // the request.
                if (NativeAdWrapper.this.listener != null)
                    NativeAdWrapper.this.listener.onAdFailedToLoad();
            }

            @Override
            public void onAdClicked()
            {
                super.onAdClicked();
                if (NativeAdWrapper.this.listener != null)
                    NativeAdWrapper.this.listener.onAdClicked();
            }
        });

        // The options keep the builder's defaults, so nothing about how the native ad is presented
        // is changed.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();

        // The request marks the listed device as a test device.
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.addTestDevice("B0B7A82E5E6537F9E813DF6DBD1A6E26");
        AdRequest adRequest = requestBuilder.build();
        // Loading runs asynchronously, and its result arrives only through the ad-loaded and
        // AdListener callbacks set up above.
        adLoader.loadAd(adRequest);
    }


}
