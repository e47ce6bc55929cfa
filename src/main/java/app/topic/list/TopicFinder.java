package app.topic.list;

import java.util.List;

import leg.bc.models.Topic;

/**
 * Looks up a pack's topics by the pack's database id (qpID), not its guid.
 */
public interface TopicFinder {
    List<Topic> findTopics(String qpId);
}
