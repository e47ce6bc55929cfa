package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob native ad options; it holds nothing.
 */
public class NativeAdOptions {
    public static class Builder {
        /** Builds the options. */
        public NativeAdOptions a() {
            return new NativeAdOptions();
        }
    }
}
