package app.grammar.util;

import android.view.View;

/**
 * Wraps a view animation. listener is null until setListener is called, and nothing here checks
 * for that.
 */
public abstract class AnimatedView {

    public AnimatedViewListener listener;

    public abstract View getView();

    /**
     * Set progress to arbitrary position during the view animation.
     */
    public abstract void setProgress(int duration, float position);

    public abstract void start();

    public void setListener(AnimatedViewListener listener) {
        this.listener = listener;
    }

    public interface AnimatedViewListener {

        public void onAnimationStart();

        public void onAnimationEnd();

        public void onAnimationCancel();

    }

}
