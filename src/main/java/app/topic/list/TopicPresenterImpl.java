package app.topic.list;

import java.util.ArrayList;
import java.util.List;

import leg.bc.models.Topic;
import leg.bc.models.TopicItem;

/**
 * Builds the topic list rows with banner slots between them, and saves the pack's average progress
 * after each load.
 */
public class TopicPresenterImpl implements TopicPresenter {

    public TopicView view;
    public TopicNavigation navigator;
    public TopicFinder finder;
    public List<Topic> topics;
    public List<TopicItem> items = new ArrayList<>();
    public int columns;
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
    public void loadTopics(String packId, String packName) {
        view.showLoading();
        items.clear();
        columns = countProvider.getCount();
        // -1 means no context was available: items stays empty, and nothing is shown or saved.
        if (columns == -1) {
            return;
        }
        topics = finder.findTopics(packName);
        // Intervals of 0 or 1 cannot interleave banners: j % 0 throws, and with j % 1 every row
        // would be a banner and i would never advance.
        if (columns <= 1) {
            for (Topic topic : topics) {
                items.add(new TopicItem(topic));
            }
            int averageProgress = computeAverageProgress();
            navigator.saveTopicProgress(packId, packName, averageProgress);
            view.showTopicItems(items);
            view.hideLoading();
            return;
        }
        // every columns-th row is a banner slot without a topic
        for (int i = 0, j = 0; i != topics.size(); ) {
            ++j;
            if ((j % columns) == 0) {
                items.add(new TopicItem(null));
            } else {
                items.add(new TopicItem(topics.get(i)));
                i++;
            }
        }
        int averageProgress = computeAverageProgress();
        navigator.saveTopicProgress(packId, packName, averageProgress);
        view.showTopicItems(items);
        view.hideLoading();
    }

    @Override
    public void onBannerClicked() {
        bannerListener.trackBannerClicked();
    }

    /**
     * Sums the progress of all topics but divides by the number of enabled ones, rounding up: 50 +
     * 31 + 0 with two enabled gives ceil(40.5) = 41.
     */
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
        return (int) Math.ceil(averageProgress / validTest);
    }

    /**
     * Reset the topic and save the pack progress.
     *
     * @param packId    selected pack id
     * @param packName  selected pack name
     * @param topicName selected topic name
     */
    @Override
    public void onTopicProgressChanged(String packId, String packName, String topicName) {
        // The average comes from the topics held since the last load and is taken before the reset
        // below.
        int averageProgress = computeAverageProgress();
        navigator.resetPack(topicName);
        navigator.saveTopicProgress(packId, packName, averageProgress);
    }

    @Override
    public void start() {
        bannerListener.openScreen();
    }

    @Override
    public void onPackSelected(String packName) {
        bannerListener.trackScreen(packName);
    }

    @Override
    public void onTopicSelected(String packName, String topicName) {
        bannerListener.trackPackTopicEvent(packName, topicName);
    }

    @Override
    public void refresh() {
        bannerListener.trackBannerShown();
    }
}
