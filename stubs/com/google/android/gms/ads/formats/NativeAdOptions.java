package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob native ad options; it holds nothing.
 */
public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
