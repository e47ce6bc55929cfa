package app.grammar.util;

/**
 * Base class for a screen element that reports to a ScreenListener.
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

    public abstract void show();

    public abstract void hide();

    public abstract void refresh();

    /**
     * Callbacks of a ScreenPresenter.
     */
    public interface ScreenListener {
        void onShown();

        void onHidden();

        void onRefreshed();

        void onDismissed();
    }

}
