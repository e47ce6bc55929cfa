/*
 * Display callbacks driven by TopicPresenterImpl: loading is shown first, then the item list, then
 * loading is hidden.
 */
package app.topic.list;

import java.util.List;

import leg.bc.models.Topic;
import leg.bc.models.TopicItem;

public interface TopicView {
    void showTopic(Topic topic);

    void showTopicItems(List<TopicItem> topicItems);

    void showLoading();

    void hideLoading();
}
