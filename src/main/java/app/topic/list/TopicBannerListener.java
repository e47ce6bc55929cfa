package app.topic.list;

/**
 * Analytics hooks that the presenter calls; they hold no list logic of their own.
 */
public interface TopicBannerListener {

    /**
     * Track the practice topic screen.
     */
    void trackTopicScreen();

    /**
     * Track ads loaded.
     */
    void trackBannerShown();

    /**
     * Track ads clicked.
     */
    void trackBannerClicked();

    /**
     * Track editing a pack from the topic list.
     */
    void trackEditClicked(String packName);

    /**
     * Track a topic reset.
     */
    void trackTopicReset(String pack, String topic);

}
