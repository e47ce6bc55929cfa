/*
 * Builds the topic list for one pack, inserting banner placeholder rows between topics, and saves
 * the pack's average progress whenever topics load or a topic is reset. loadTopics reads the
 * interval from TopicCountProvider, fetches topics by database id, fills items, saves progress
 * through TopicNavigation and hands the rows to TopicView. The topics field loaded there is reused
 * by computeAverageProgress and resetTopic. Tracking calls go straight to TopicBannerListener.
 */
package app.topic.list;

import java.util.ArrayList;
import java.util.List;

import leg.bc.models.Topic;
import leg.bc.models.TopicItem;

public class TopicPresenterImpl implements TopicPresenter {

    public TopicView view;
    public TopicNavigation navigator;
    public TopicFinder finder;
    public List<Topic> topics;
    public List<TopicItem> items = new ArrayList<>();
    public int bannerInterval;
    public TopicCountProvider countProvider;
    public TopicBannerListener bannerListener;

    public TopicPresenterImpl(TopicView topicView, TopicNavigation navigation,
                              TopicFinder finder, TopicCountProvider topicCountProvider,
                              TopicBannerListener bannerListener) {
        view = topicView;
        navigator = navigation;
        this.finder = finder;
        countProvider = topicCountProvider;
        this.bannerListener = bannerListener;
    }

    /**
     * Show the selected topic.
     *
     * @param topic selected topic
     */
    @Override
    public void onTopicClicked(Topic topic) {
        view.showTopic(topic);
    }

    @Override
    public void loadTopics(String packGuid, String qpId) {
        view.showLoading();
        items.clear();
        bannerInterval = countProvider.getBannerInterval();
        // -1 comes from a provider without a Context; the method then stops after showLoading,
        // without fetching or showing topics.
        if (bannerInterval == -1) {
            return;
        }
        topics = finder.findTopics(qpId);
        // An interval of 0 or 1, or any negative other than -1, gives a plain list with no banner
        // rows.
        if (bannerInterval <= 1) {
            for (Topic topic : topics) {
                items.add(new TopicItem(topic));
            }
            int averageProgress = computeAverageProgress();
            navigator.savePackProgress(packGuid, qpId, averageProgress);
            view.showTopicItems(items);
            view.hideLoading();
            return;
        }
        // every bannerInterval-th row is a banner slot without a topic
        for (int i = 0, j = 0; i != topics.size(); ) {
            // j counts rows and i counts topics. With interval 3 and topics A, B, C, D the rows
            // are A, B, banner, C, D. The loop ends on the last topic, so no banner follows it.
            ++j;
            if ((j % bannerInterval) == 0) {
                items.add(new TopicItem(null));
            } else {
                items.add(new TopicItem(topics.get(i)));
                i++;
            }
        }
        int averageProgress = computeAverageProgress();
        navigator.savePackProgress(packGuid, qpId, averageProgress);
        view.showTopicItems(items);
        view.hideLoading();
    }

    @Override
    public void onBannerClicked() {
        bannerListener.trackBannerClicked();
    }

    public final int computeAverageProgress() {
        float averageProgress = 0;
        float validTest = 0;
        for (Topic topic : topics) {
            averageProgress += topic.getProgress();
        }
        for (Topic topic : topics) {
            if (topic.isEnable()) {
                validTest++;
            }
        }
        // Sums the progress of all topics but divides by the number of enabled ones. For example,
        // three enabled topics at 100, 50 and 1 give 151/3 = 50.33, rounded up to 51.
        return (int) Math.ceil(averageProgress / validTest);
    }

    /**
     * Reset the topic and save the pack progress.
     *
     * @param packGuid selected pack guid
     * @param qpId     selected pack's database id
     * @param topicId  selected topic's id
     */
    @Override
    public void resetTopic(String packGuid, String qpId, String topicId) {
        // Computed from the topics as last loaded, before the reset, so the saved pack value still
        // includes the reset topic's earlier progress.
        int averageProgress = computeAverageProgress();
        navigator.resetTopic(topicId);
        navigator.savePackProgress(packGuid, qpId, averageProgress);
    }

    @Override
    public void start() {
        bannerListener.trackTopicScreen();
    }

    @Override
    public void onEditClicked(String packName) {
        bannerListener.trackEditClicked(packName);
    }

    @Override
    public void onTopicReset(String packName, String topicName) {
        bannerListener.trackTopicReset(packName, topicName);
    }

    @Override
    public void onBannerLoaded() {
        bannerListener.trackBannerShown();
    }
}
