package app.topic.list;

import leg.bc.models.Topic;

/**
 * Presenter for a pack's topic list; TopicPresenterImpl needs loadTopics to have run before
 * onTopicProgressChanged.
 */
public interface TopicPresenter {

    void start();

    void onPackSelected(String packName);

    void onTopicSelected(String packName, String topic);

    void onTopicProgressChanged(String packGuid, String packName, String topicName);

    void onTopicClicked(Topic topic);

    void refresh();

    void loadTopics(String packGuid, String packName);

    void onBannerClicked();
}
