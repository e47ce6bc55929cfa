/*
 * Runs one practice session over a question list taken from QuestionCache, showing one
 * BaseQuestionFragment at a time in the container. Fragments call back through QuestionListener
 * and ResultListener to move forward, move back, open the result screen or jump back to a chosen
 * question. The static questions list and questionIndex hold the session position, which
 * navigation, analytics and the result screen's jump-back all read and change. Moving forward can
 * load an interstitial, and so can leaving with back; each ad listener shows the ad once it is
 * loaded and logs its events. Each answered question recomputes topic completion and correct
 * percentage, stores the completion and reports topic and pack progress to analytics.
 */
package leg.bc.learnenglishgrammar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.InterstitialWrapper;
import app.analytics.Analytics;
import app.pack.QuestionCache;
import app.pack.QuestionDatabase;
import app.review.ui.BaseQuestionFragment;
import app.result.ResultFragment;
import app.grammar.question.types.fib.FibManager;
import app.question.fib.QuestionCallback2;
import app.grammar.util.AnalyticsHelper;
import app.grammar.util.ScreenPresenter;
import app.grammar.util.SettingsPrefs;

import bc.leg.R;

import java.util.List;

import leg.bc.app.LEApplication;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

public class MainActivity extends BaseActivity implements BaseQuestionFragment.QuestionListener, ResultFragment.ResultListener, QuestionCallback2 {
    /**
     * Exit reasons passed to setExitType and logged when leaving: onCreate sets backKey and onStop
     * switches to homeKey.
     */
    public static String homeKey = "home";
    public static String backKey = "back";
    /**
     * Shared statically and refilled from QuestionCache in onCreate; onCreate reads
     * questions.get(0), so the cache must hold at least one question by then.
     */
    public static List<Question> questions;
    /**
     * Key read by onResult as the zero-based index to jump back to.
     */
    public static String numKey = "num";
    /**
     * Boolean key read by onNavigate; it is checked before prevKey, so if both are true, next
     * wins.
     */
    public static String nextKey = "next";
    public static String prevKey = "prev";
    /**
     * Zero-based position in questions, shared statically; analytics labels add 1 to it, and
     * onDestroy resets it to 0 only when the activity is finishing.
     */
    public static int questionIndex;
    /**
     * Replaced each time an interstitial is requested; only the newest wrapper is reachable from
     * the listeners.
     */
    public InterstitialWrapper adLoader;
    public String exitType;
    public String topicId, topicTitle, progressKey;
    public String packName;
    public String localePackName;
    /**
     * Counts every showNextQuestion call, including presses past the last question, and is
     * compared against the ad interval with modulo.
     */
    public int bcount = 0;
    /**
     * Snapshot of questions.size() taken in onCreate; it is passed to every question fragment and
     * compared with the ad interval.
     */
    public int questionCount;
    /**
     * Receives events for the exit interstitial requested in onBackPressed; each event is labelled
     * with the exit ad unit and the play-count threshold, and a failed load is ignored.
     */
    public ScreenPresenter.ScreenListener exitAdListener = new ScreenPresenter.ScreenListener() {
        @Override
        public void onAdLoaded() {
            // Shows the ad of whichever wrapper adLoader holds at that moment, which is the most
            // recently created one.
            adLoader.showIfLoaded();
            AnalyticsHelper.getInstance().logAdsLoaded("interstitial_practiceExit_overXQuestions", SettingsPrefs.getExitOverAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdLoaded("interstitial_practiceExit_overXQuestions", SettingsPrefs.getExitOverAdUnit(getApplicationContext()),
                    String.valueOf(SettingsPrefs.getPracticeExitInterstitialEvery(getApplicationContext())));
        }

        @Override
        public void onAdClosed() {
            AnalyticsHelper.getInstance().logAdsDismissed("interstitial_practiceExit_overXQuestions", SettingsPrefs.getExitOverAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdDismissed("interstitial_practiceExit_overXQuestions", SettingsPrefs.getExitOverAdUnit(getApplicationContext()),
                    String.valueOf(SettingsPrefs.getPracticeExitInterstitialEvery(getApplicationContext())));
        }

        @Override
        public void onAdLeftApplication() {
            AnalyticsHelper.getInstance().logAdsClicked("interstitial_practiceExit_overXQuestions", SettingsPrefs.getExitOverAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdClicked("interstitial_practiceExit_overXQuestions", SettingsPrefs.getExitOverAdUnit(getApplicationContext()),
                    String.valueOf(SettingsPrefs.getPracticeExitInterstitialEvery(getApplicationContext())));
        }

        @Override
        public void onAdFailedToLoad() {

        }
    };
    /**
     * Receives events for the interstitial requested in showNextQuestion, labelled with the
     * next-question ad unit and interval; a failed load is ignored.
     */
    public ScreenPresenter.ScreenListener nextAdListener = new ScreenPresenter.ScreenListener() {
        @Override
        public void onAdLoaded() {

            // Log Analytics
            adLoader.showIfLoaded();
            AnalyticsHelper.getInstance().logAdsLoaded("interstitial_practiceNext_afterXQuestions", String.valueOf(SettingsPrefs.getPracticeNextInterval(getApplicationContext())));
            Analytics.getInstance().trackAdLoaded("interstitial_practiceNext_afterXQuestions", SettingsPrefs.getNextQuestionAdUnit(getApplicationContext()),
                    String.valueOf(SettingsPrefs.getPracticeNextInterval(getApplicationContext())));
        }

        @Override
        public void onAdClosed() {
            // Log Analytics
            AnalyticsHelper.getInstance().logAdsDismissed("interstitial_practiceNext_afterXQuestions", SettingsPrefs.getNextQuestionAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdDismissed("interstitial_practiceNext_afterXQuestions", SettingsPrefs.getNextQuestionAdUnit(getApplicationContext()),
                    String.valueOf(SettingsPrefs.getPracticeNextInterval(getApplicationContext())));
        }

        @Override
        public void onAdLeftApplication() {
            // Log Analytics
            AnalyticsHelper.getInstance().logAdsClicked("interstitial_practiceNext_afterXQuestions", SettingsPrefs.getNextQuestionAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdClicked("interstitial_practiceNext_afterXQuestions", SettingsPrefs.getNextQuestionAdUnit(getApplicationContext()),
                    String.valueOf(SettingsPrefs.getPracticeNextInterval(getApplicationContext())));
        }

        @Override
        public void onAdFailedToLoad() {

        }
    };

    /**
     * Chooses next, then previous, and otherwise opens the result screen for this pack and topic.
     */
    @Override
    public void onNavigate(Bundle options) {
        boolean next = options.getBoolean(nextKey);
        boolean prev = options.getBoolean(prevKey);
        if (next) {
            showNextQuestion();
        } else if (prev) {
            showPreviousQuestion();
        } else {
            boolean isPractice = options.getBoolean(BaseQuestionFragment.EXTRA_PRACTICE);
            // The practice flag comes from the options sent by the fragment, not from the intent.
            ResultFragment resultFragment = ResultFragment.Companion.newInstance(isPractice, packName, topicTitle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
            transaction.replace(R.id.container, resultFragment, ResultFragment.TAG);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.addToBackStack(null);
            // Commits even after state has been saved, so the transaction can be lost on restore
            // rather than throwing.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Advances to the next question and may first request an interstitial, depending on the
     * practice-next interval N, where N of 0 or less turns the ad off.
     */
    public void showNextQuestion() {
        // Incremented before the modulo check, so the first press counts as 1; with N = 3 the ad
        // loads on presses 3, 6, 9 and so on.
        bcount++;
        // check interstitial
        questionIndex++;
        if (SettingsPrefs.getPracticeNextInterval(getApplicationContext()) > 0) {
            // Short topics (questionCount at most N) get a single ad, loaded when next is pressed
            // on the last question: with 5 questions, pressing from index 4 makes questionIndex 5,
            // which equals questionCount.
            if (questionCount <= SettingsPrefs.getPracticeNextInterval(getApplicationContext())) {
                // show interstitial at last question
                if (questionIndex == questionCount) {
                    adLoader = new InterstitialWrapper(getApplicationContext(), SettingsPrefs.getNextQuestionAdUnit(getApplicationContext()), nextAdListener);
                    adLoader.create();
                    adLoader.load();
                }
            } else {
                // show interstitial by number of next question
                if ((bcount % SettingsPrefs.getPracticeNextInterval(getApplicationContext())) == 0) {
                    adLoader = new InterstitialWrapper(getApplicationContext(), SettingsPrefs.getNextQuestionAdUnit(getApplicationContext()), nextAdListener);
                    adLoader.create();
                    adLoader.load();
                }
            }
        }

        // Pressing past the end pulls the index back to the last question and shows nothing new;
        // if that question was never played, a skip is logged as topicId_topicTitle_index.
        if (questionIndex > (questions.size() - 1)) {
            questionIndex = questions.size() - 1;
            Question q = questions.get(questionIndex);
            if (!q.getPlayStatus()) {
                String type = q.getQuestionType();
                String questionNumber = topicId + "_" + topicTitle + "_" + questionIndex;
                AnalyticsHelper.getInstance().logSkipQuestion(questionNumber, type);
            }
            return;
        }

        // Show question
        final BaseQuestionFragment groupFragment = BaseQuestionFragment.newInstance(topicId, localePackName, topicTitle, questionCount, true, questions.get(questionIndex));
        groupFragment.setQuestionIndex(questionIndex);
        // A Handler built with no looper argument uses this thread's looper, so the transaction
        // runs in a later message rather than inside the calling fragment's callback.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                // This tag is the one onCreate looks up to tell a recreated screen from a fresh
                // start.
                t.replace(R.id.container, groupFragment, "QuestionPracticeFragment");
                t.addToBackStack(null);
                t.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Steps back one question; at index 0 it stays at 0 and nothing is shown.
     */
    public void showPreviousQuestion() {
        questionIndex--;
        if (questionIndex < 0) {
            questionIndex = 0;
            return;
        }

        // show question
        final BaseQuestionFragment previousFragment = BaseQuestionFragment.newInstance(topicId, localePackName, topicTitle, questionCount, true, questions.get(questionIndex));
        previousFragment.setQuestionIndex(questionIndex);
        Handler prevHandler = new Handler();
        prevHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The enter and exit animations are swapped compared with the forward path, so the
                // page slides in from the left.
                transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right, R.anim.pull_in_right, R.anim.push_out_left);
                transaction.replace(R.id.container, previousFragment, "QuestionPracticeFragment");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Null options are ignored; a Bundle without numKey yields 0, which shows the first question,
     * and the index is not range-checked here.
     */
    @Override
    public void onResult(Bundle options) {
        if (options != null) {
            questionIndex = options.getInt(numKey);
            showCurrentQuestion();
        }
    }

    /**
     * Rebuilds the fragment for the current questionIndex using the forward animations; the index
     * must be within questions.
     */
    public final void showCurrentQuestion() {
        final BaseQuestionFragment resultQFragment = BaseQuestionFragment.newInstance(topicId, localePackName, topicTitle, questionCount, true, questions.get(questionIndex));
        resultQFragment.setQuestionIndex(questionIndex);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                transaction.replace(R.id.container, resultQFragment, "QuestionPracticeFragment");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    public void setExitType(String name) {
        exitType = name;
    }

    /**
     * The exit interstitial is requested before the play count is cleared, and the activity always
     * finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        Fragment resultFragment = getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);

        // Show ads
        if (SettingsPrefs.getPracticeExitInterstitialEvery(getApplicationContext()) > 0) {
            // With a threshold of 5, a play count of 7 loads the exit ad and a count of 3 does
            // not; the count is reset either way.
            if (SettingsPrefs.getQuestionPlayCount(getApplicationContext()) >= SettingsPrefs.getPracticeExitInterstitialEvery(getApplicationContext())) {
                adLoader = new InterstitialWrapper(getApplicationContext(), SettingsPrefs.getExitOverAdUnit(getApplicationContext()), exitAdListener);
                adLoader.create();
                adLoader.load();
            }
        }
        SettingsPrefs.setQuestionPlayCount(getApplicationContext(), 0);

        // Log analytics
        if (resultFragment == null) {
            AnalyticsHelper.getInstance().logBackToMainPractice(exitType, topicId + "_" + topicTitle + "_" + (questionIndex + 1));
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        SettingsPrefs.setQuestionPlayCount(getApplicationContext(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialised before any question fragment is created and released in onDestroy, so the
        // two calls are paired per activity instance.
        FibManager manager = FibManager.getInstance();
        manager.init(getApplicationContext());
        questions = QuestionCache.getCachedQuestions();

        setExitType(backKey);
        Intent intent = getIntent();
        // The question count is fixed here; later changes to the cache do not update it.
        questionCount = questions.size();
        Fragment questionFragment = getSupportFragmentManager().findFragmentByTag("QuestionPracticeFragment");

        // The intent extras are read on both paths, also when the question fragment is found by
        // tag after the activity was recreated.
        intent.getStringExtra(BaseQuestionFragment.EXTRA_SCREEN_NAME);
        topicId = intent.getStringExtra(BaseQuestionFragment.EXTRA_TOPIC_ID);
        packName = intent.getStringExtra(BaseQuestionFragment.EXTRA_PACK_NAME);
        localePackName = intent.getStringExtra(BaseQuestionFragment.EXTRA_LOCALE_PACK_NAME);
        topicTitle = intent.getStringExtra(BaseQuestionFragment.EXTRA_TOPIC_TITLE);
        // Holds the same topic-id extra as topicId and is the key completionPercent uses to load
        // the stored response ids.
        progressKey = intent.getStringExtra(BaseQuestionFragment.EXTRA_TOPIC_ID);
        // On a fresh start, shows the first question with no back-stack entry and no animation,
        // and resets the shared index.
        if (questionFragment == null) {
            BaseQuestionFragment groupQFragment = BaseQuestionFragment.newInstance(topicId, localePackName, topicTitle, questionCount, true, questions.get(0));
            groupQFragment.setQuestionIndex(0);
            questionIndex = 0;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, groupQFragment, "QuestionPracticeFragment");
            transaction.commitAllowingStateLoss();
        } else {
            // After recreation, every restored fragment is hidden in its own transaction, then the
            // tagged question fragment is shown; questionIndex keeps its static value.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f : fragments) {
                FragmentTransaction t = fm.beginTransaction();
                t.hide(f);
                t.commit();
            }
            FragmentTransaction t = fm.beginTransaction();
            t.show(questionFragment);
            t.commit();
        }

        // Log analytics pack and topic started
        Analytics.getInstance().trackPracticePackStarted(packName);
        Analytics.getInstance().trackPracticeTopicStarted(topicTitle);

        // others
        Analytics.getInstance().setLastTimePlayed();
        Analytics.getInstance().setLastPracticePack(packName);
        Analytics.getInstance().setLastPracticeTopic(topicTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared static index so the next practice opens at the first question; a
        // recreated screen keeps it. The static question list is left as it is.
        if (isFinishing())
            questionIndex = 0;

        FibManager.getInstance().release();
    }

    /**
     * Only when the application reports itself in the foreground is the exit logged, as homeKey;
     * exitType then stays homeKey for any later back-press log.
     */
    @Override
    public void onStop() {
        super.onStop();
        LEApplication application = (LEApplication) getApplication();
        boolean isAppOnForeground = application.isAppOnForeground();
        // Send analytics back to main practice
        if (isAppOnForeground) {
            setExitType(homeKey);
            AnalyticsHelper.getInstance().logBackToMainPractice(exitType, topicId + "_" + topicTitle + "_" + (questionIndex + 1));
        }
    }

    /**
     * currentQuestionId is used as a position in the cached list to find the topic whose progress
     * is stored.
     */
    @Override
    public void onQuestionAnswered(int currentQuestionId) {
        List<Question> mQuestions = QuestionCache.getCachedQuestions();
        // Record percentage to  database
        QuestionDatabase questionDatabase = new QuestionDatabase(this);
        int percent = completionPercent();
        questionDatabase.updateTopicProgress(percent, mQuestions.get(currentQuestionId).gettID());

        // Log analytics event with updated percentage
        int successPercentage = correctPercentage(mQuestions);
        reportProgress(percent, successPercentage);
    }

    /**
     * Adds up the progress of every topic in the pack and divides by the number of enabled topics,
     * rounding up: progress values 100, 50 and 0 with two enabled topics give 150 / 2 = 75. A null
     * topic list gives 0.
     */
    public final int getTopicProgress(String packID) {
        List<Topic> mTopics = Topic.findTopics(getApplicationContext(), packID);
        if (mTopics == null)
            return 0;
        float countTopics = 0;
        float countProgress = 0;
        for (Topic topic : mTopics) {
            countProgress += topic.getProgress();
        }
        for (Topic topic : mTopics) {
            if (topic.isEnable())
                countTopics++;
        }
        return (int) Math.ceil(countProgress / countTopics);
    }

    /**
     * Merges the response ids stored for progressKey with the ids of cached questions already
     * played, skipping duplicates, and returns that count as a percentage of the cached list,
     * rounded up: 3 stored ids plus 2 new played ids out of 12 questions gives ceil(500 / 12) =
     * 42.
     */
    public final int completionPercent() {
        List<String> iDs;
        QuestionDatabase questionDatabase = new QuestionDatabase(getApplicationContext());
        iDs = questionDatabase.getResponseIdsForTopic(progressKey);
        List<Question> mQuestions = QuestionCache.getCachedQuestions();
        for (int i = 0, size = mQuestions.size(); i < size; i++) {
            Question q = mQuestions.get(i);
            if (!q.getPlayStatus())
                continue;
            // Adds to the list returned by getResponseIdsForTopic, so that list must be
            // modifiable.
            if (!iDs.contains(q.getqID()))
                iDs.add(q.getqID());
        }
        int totalCompletion = QuestionCache.getCachedQuestions().size();
        return (int) Math.ceil(iDs.size() * 100.0F / totalCompletion);
    }

    /**
     * Share of questions marked correct, rounded down: 7 right out of 9 gives floor(77.7) = 77.
     */
    public final int correctPercentage(List<Question> mQuestions) {
        int right = 0;
        int total = mQuestions.size();
        for (Question question : mQuestions) {
            if (question.isCorrect()) {
                right++;
            }
        }
        return (int) Math.floor((double) right * 100.0 / total);
    }

    /**
     * The topic-finished event fires on every answered question while progress is 100, not only
     * the first time; the progress values are then stored as both text and numbers.
     */
    public final void reportProgress(int progress, int successPercentage) {
        if (progress == 100) {
            // log event topic finished
            Analytics.getInstance().trackPracticeTopicFinished(topicTitle);
        }
        Analytics.getInstance().setLastPracticeTopicProgress(String.valueOf(progress));
        Analytics.getInstance().setLastPracticeTopicProgressNumber(progress);
        Analytics.getInstance().setLastPracticeTopicPercentage(String.valueOf(successPercentage));
        Analytics.getInstance().setLastPracticeTopicPercentageNumber(successPercentage);
        List<Pack> mPacks = Pack.findPacks(getApplicationContext());
        // Pack names are matched case-insensitively, and each matching pack sets the pack progress
        // and checks whether its average topic progress has reached 100.
        for (Pack pack : mPacks) {
            if (pack.getName().equalsIgnoreCase(packName)) {
                Analytics.getInstance().setLastPracticePackProgress(String.valueOf(pack.getProgress()));
                Analytics.getInstance().setLastPracticePackProgressNumber(pack.getProgress());
                int packCompletion = getTopicProgress(pack.getQpID());
                if (packCompletion == 100) {
                    // log event pack finished
                    Analytics.getInstance().trackPracticePackFinished(packName);
                }
            }
        }
    }
}
