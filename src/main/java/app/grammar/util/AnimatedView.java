package app.grammar.util;

import android.view.View;

/**
 * Wraps a native ad's view. listener is null until setListener is called.
 */
public abstract class AnimatedView {

    public AnimatedViewListener listener;

    public abstract View getView();

    /**
     * Sizes the view for a list of the given width.
     */
    public abstract void setSize(int width, float density);

    /** Loads an ad into the view. */
    public abstract void start();

    public void setListener(AnimatedViewListener listener) {
        this.listener = listener;
    }

    public interface AnimatedViewListener {

        public void onAdLoaded();

        public void onAdFailedToLoad();

        public void onAdClicked();

    }

}
