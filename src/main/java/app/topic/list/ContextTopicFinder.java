/*
 * Adapts Topic.findTopics to TopicFinder, passing the held Context and the pack's database id
 * through unchanged.
 */
package app.topic.list;

import android.content.Context;

import java.util.List;

import leg.bc.models.Topic;

public class ContextTopicFinder implements TopicFinder {

    public Context context;

    public ContextTopicFinder(Context context) {
        this.context = context;
    }

    @Override
    public List<Topic> findTopics(String qpId) {
        return Topic.findTopics(context, qpId);
    }
}
