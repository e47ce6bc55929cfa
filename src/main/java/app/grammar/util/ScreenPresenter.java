package app.grammar.util;

/**
 * Base class of an interstitial ad that reports its outcome to a ScreenListener.
 */
public abstract class ScreenPresenter {

    /**
     * Set by the constructor. This base class never calls it, so subclasses decide when each
     * callback fires.
     */
    public ScreenListener listener;

    public ScreenPresenter(ScreenListener listener) {
        this.listener = listener;
    }

    /** Requests an ad. */
    public abstract void load();

    /** Makes the ad and sets its listener, before load. */
    public abstract void create();

    /** Shows the ad if one has loaded. */
    public abstract void showIfLoaded();

    /**
     * Callbacks of a ScreenPresenter's ad.
     */
    public interface ScreenListener {
        void onAdLoaded();

        void onAdFailedToLoad();

        void onAdClosed();

        void onAdLeftApplication();
    }

}
