package app.grammar.question.types.fib;

import android.content.Context;

/**
 * Holds the application context for the length of a practice session: init when it starts,
 * release when it ends.
 */
public class FibManager {
    private static FibManager instance;
    private Context context;

    public static synchronized FibManager getInstance() {
        if (instance == null) {
            instance = new FibManager();
        }
        return instance;
    }

    public void init(Context appContext) {
        context = appContext;
    }

    public void release() {
        context = null;
    }
}
