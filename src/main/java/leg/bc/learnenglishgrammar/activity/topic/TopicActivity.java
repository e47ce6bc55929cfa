/*
 * Shows the topics of one pack, received in the "item" extra, with native ad rows between them,
 * and starts the question screen for a chosen topic. onCreate reads the pack, sets up the toolbar
 * and list, builds a TopicPresenterImpl and asks it for the pack's topics. The presenter answers
 * through showTopicItems, showTopic, showResetDialog and the loading calls. showTopicItems gives
 * ad views to rows without a topic, keeps a copy in topicItems and builds a new adapter, after
 * which ads load one slot after another. On every return the topics reload; request or result code
 * 3 also closes this screen with result 2001 for PackActivity.
 */
package leg.bc.learnenglishgrammar.activity.topic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bc.leg.R;

import java.util.ArrayList;
import java.util.List;

import app.core.adapter.TopicAdapter;
import app.ads.NativeAdWrapper;
import app.pack.QuestionCache;
import app.questions.PackNameLocalizer;
import app.review.ui.BaseQuestionFragment;
import app.topic.list.ContextTopicCountProvider;
import app.topic.list.ContextTopicFinder;
import app.topic.list.TopicNavigator;
import app.topic.list.TopicPresenter;
import app.topic.list.TopicPresenterImpl;
import app.topic.list.TopicScreenActions;
import app.topic.list.TopicView;
import app.grammar.util.AnimatedView;
import app.grammar.util.SettingsPrefs;
import app.core.view.ItemDivider;

import leg.bc.learnenglishgrammar.activity.BaseActivity;
import leg.bc.learnenglishgrammar.activity.MainActivity;
import leg.bc.models.Pack;
import leg.bc.models.Topic;
import leg.bc.models.TopicItem;

/**
 * Acts as the presenter's TopicView and as the adapter's click listener.
 */
public class TopicActivity extends BaseActivity implements TopicAdapter.Listener, TopicView {
    private TopicAdapter adapter;
    private Dialog dialog;

    /**
     * Read from the intent in onCreate; its guid and qp id key every load and reset, and its path
     * and names go to the question screen.
     */
    private Pack pack;
    private TopicPresenter presenter;

    RecyclerView recyclerView;
    /**
     * Gap between ad rows from the topic setting; a value of 1 or less turns ad sizing and loading
     * off.
     */
    private int bannerInterval;
    Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Flipped by the edit menu item and set to true after a reset; while true, topic clicks are
     * ignored.
     */
    private boolean editing;
    /**
     * Copy of the last rows from showTopicItems; the ad code indexes into this list.
     */
    private List<TopicItem> topicItems = new ArrayList<>();


    @Override
    public void showLoading() {

        // Each call builds a new dialog, and hideLoading dismisses the one from the latest call.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.PLEASE_WAIT));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    @Override
    public void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3
                || resultCode == 3) {
            // PackActivity closes itself when it sees 2001, so the exit carries on back past the
            // pack list.
            setResult(2001);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        // Runs even after finish(), so the topics reload on every return and show current
        // progress.
        loadTopics(pack);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);


        // launch stores the pack under this same key, and the next lines use it straight away.
        pack = getIntent().getParcelableExtra("item");

        QuestionCache.log(pack.getGuid());

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_edit_practice);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_edit_pack) {
                    // The presenter gets the pack name before the flag flips, then the adapter is
                    // redrawn in the new mode.
                    presenter.onEditClicked(pack.getName());
                    editing = !editing;
                    if (editing) {
                        item.setIcon(R.drawable.icon_edit_done);
                    } else {
                        item.setIcon(R.drawable.icon_edit);
                    }
                    adapter.setEditMode(editing);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        // The title uses the localized pack name, the same value passed to the question screen.
        toolbar.setTitle(PackNameLocalizer.getLocalePackName(pack, this));
        toolbar.setTitleTextColor(Color.WHITE);

        recyclerView = findViewById(R.id.topic_item_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemDivider(getApplicationContext()));
        LinearLayoutManager recyleLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(recyleLayoutManager);

        bannerInterval = SettingsPrefs.getNativeExpressTopicEvery(getApplicationContext());
        presenter = new TopicPresenterImpl(this, new TopicNavigator(getApplicationContext()),
                new ContextTopicFinder(getApplicationContext()),
                new ContextTopicCountProvider(getApplicationContext()),
                new TopicScreenActions(this));

        loadTopics(pack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    // Ad slots sit at every bannerInterval-th position: size them to the list width, then start loading the first one.
    private void updateAdSizes() {

        if (bannerInterval <= 1)return;

        // Posting waits for layout, so getWidth gives the measured list width rather than 0.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                for (int index = bannerInterval - 1; index < topicItems.size(); index = index + bannerInterval) {
                    int recyclerViewWidth = recyclerView.getWidth();
                    topicItems.get(index).getAdView().setSize(recyclerViewWidth, density);
                }

                loadAd(bannerInterval - 1);
            }
        });
    }


    @Override
    public void showResetDialog(Topic topic) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        builder.setPositiveButton(R.string.CONTINUE, (dialog, id) -> {
            // Progress is set to 0 locally, then the presenter resets it by pack guid, qp id and
            // the topic id as a string.
            topic.setProgress(0);
            String topicID = String.valueOf(topic.getTopicId());
            presenter.resetTopic(
                    pack.getGuid(),
                    pack.getQpID(),
                    topicID);
            presenter.onTopicReset(pack.getName(), topic.getTitle());
            // After a reset the list is left in edit mode, whatever mode it was in before.
            editing = true;
            adapter.setEditMode(editing);
            adapter.notifyDataSetChanged();

        });
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setMessage(R.string.RESET_MESSEAGE);

        dialog = builder.create();

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void showTopic(Topic topic) {
        Intent intent = new Intent(this, MainActivity.class);
        // Pack and topic details go as intent extras, while the topic's questions are handed over
        // through QuestionCache.
        intent.putExtra(BaseQuestionFragment.EXTRA_PATH, pack.getPath());
        intent.putExtra(BaseQuestionFragment.EXTRA_QP_ID, pack.getQpID());
        intent.putExtra(BaseQuestionFragment.EXTRA_GUID, pack.getGuid());
        intent.putExtra(BaseQuestionFragment.EXTRA_PACK_NAME, pack.getName());
        intent.putExtra(BaseQuestionFragment.EXTRA_LOCALE_PACK_NAME, PackNameLocalizer.getLocalePackName(pack, this));
        intent.putExtra(BaseQuestionFragment.EXTRA_TOPIC_TITLE, topic.getTitle());
        intent.putExtra(BaseQuestionFragment.EXTRA_TOPIC_ID, String.valueOf(topic.getTopicId()));

        QuestionCache.setQuestions(topic.getQuestion());
        // Request code 5; when the question screen returns, onActivityResult reloads the topics.
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void showTopicItems(List<TopicItem> topicItems) {

        for (int index = 0; index < topicItems.size(); index++) {
            TopicItem item = topicItems.get(index);
            if (item.getTopic() == null) {
                NativeAdWrapper adView = new NativeAdWrapper(getApplicationContext(), SettingsPrefs.getTopicBannerAdUnit(getApplicationContext()));
                item.setAdView(adView);
            }
        }

        this.topicItems.clear();
        this.topicItems.addAll(topicItems);
        updateAdSizes();

        // Every call builds a new adapter over the presenter's list and only then sets the click
        // listener.
        adapter = new TopicAdapter(topicItems);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    private void loadTopics(Pack pack) {
        presenter.loadTopics(pack.getGuid(), pack.getQpID());
    }

    // Loads the ad slots one after another; either finishing callback moves on to the next slot.
    private void loadAd(final int index) {
        // The chain stops once the next index passes the end; with bannerInterval 4 and 10 rows it
        // loads 3, then 7, and stops at 11.
        if ( index >= topicItems.size() ) return;

        topicItems.get(index).getAdView().setListener(new AnimatedView.AnimatedViewListener() {
            @Override
            public void onAdLoaded() {
                // The next slot starts before the presenter hears of this load, and a failed load
                // moves on the same way.
                loadAd(index + bannerInterval);
                presenter.onBannerLoaded();
            }

            @Override
            public void onAdFailedToLoad() {
                loadAd(index + bannerInterval);
            }

            @Override
            public void onAdClicked() {
                presenter.onBannerClicked();
            }
        });

        topicItems.get(index).getAdView().start();

    }

    /**
     * Starts TopicActivity for a result with request code 2, putting the pack under "item", the
     * key onCreate reads.
     */
    public static void launch(Activity context, Pack pack) {
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("item", pack);
        context.startActivityForResult(intent, 2);
        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onTopicClicked(Topic topic) {
        if (!editing) {
            // The topic's questions are set with the application context before the presenter
            // handles the click; in edit mode neither step runs.
            topic.setQuestiontoTopic(getApplicationContext(), topic);
            presenter.onTopicClicked(topic);
        }
    }
}
