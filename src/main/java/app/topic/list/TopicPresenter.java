package app.topic.list;

import leg.bc.models.Topic;

/**
 * Presenter for a pack's topic list; TopicPresenterImpl needs loadTopics to have run before
 * resetTopic.
 */
public interface TopicPresenter {

    void start();

    void onEditClicked(String packName);

    void onTopicReset(String packName, String topic);

    void resetTopic(String packGuid, String qpId, String topicId);

    void onTopicClicked(Topic topic);

    void onBannerLoaded();

    void loadTopics(String packGuid, String qpId);

    void onBannerClicked();
}
