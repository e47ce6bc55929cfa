/*
 * Supplies the topic-list banner interval; -1 means it is unavailable.
 */
package app.topic.list;

public interface TopicCountProvider {
    int getBannerInterval();
}
