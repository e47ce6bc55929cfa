package app.topic.list;

/**
 * The persistence side of the topic list: it resets a topic and stores a pack's progress.
 */
public interface TopicNavigation {

    void resetPack(String topicName);

    void saveTopicProgress(String packId, String packName, int averageProgress);
}
