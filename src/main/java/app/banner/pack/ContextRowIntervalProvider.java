/*
 * Returns the question banner interval from SettingsPrefs, read through the held Context.
 */
package app.banner.pack;

import android.content.Context;

import app.grammar.util.SettingsPrefs;

public class ContextRowIntervalProvider implements RowIntervalProvider {

    public Context context;

    public ContextRowIntervalProvider(Context context) {
        this.context = context;
    }

    /**
     * Get interval count.
     */
    @Override
    public int getInterval() {
        // -1 marks that no Context is held, so no setting can be read.
        if (context == null) {
            return -1;
        }
        return SettingsPrefs.getNativeExpressQuestionEvery(context);
    }
}
