/*
 * Reads the banner interval from settings; a null context gives -1, which makes
 * PackListPresenter.rebuildItems build no items.
 */
package app.screen.packs;

import android.content.Context;

import app.grammar.util.SettingsPrefs;

public class PackCountProvider implements PackCountSource {
    public Context context;

    public PackCountProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getBannerInterval() {
        return context == null ? -1 : SettingsPrefs.getNativeExpressQuestionEvery(context);
    }
}
