/*
 * Persistence steps the topic presenter triggers: topic reset and pack progress saving.
 */
package app.topic.list;

public interface TopicNavigation {

    void resetTopic(String topicId);

    void savePackProgress(String packGuid, String qpId, int averageProgress);
}
