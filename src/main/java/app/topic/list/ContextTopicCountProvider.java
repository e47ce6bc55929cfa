/*
 * Returns the topic-list banner interval from SettingsPrefs, read through the held Context.
 */
package app.topic.list;

import android.content.Context;

import app.grammar.util.SettingsPrefs;

public class ContextTopicCountProvider implements TopicCountProvider {
    public Context context;

    public ContextTopicCountProvider(Context context) {
        this.context = context;
    }

    /**
     * Get interval count.
     */
    @Override
    public int getBannerInterval() {
        // -1 makes TopicPresenterImpl.loadTopics stop before any topics are looked up.
        if (context == null) {
            return -1;
        }
        return SettingsPrefs.getNativeExpressTopicEvery(context);
    }
}
