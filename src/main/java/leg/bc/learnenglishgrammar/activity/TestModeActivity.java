/*
 * Runs a timed test over a sampled question set for one pack, showing one QuestionFragment at a
 * time in R.id.container and switching to a ResultFragment when the fragment reports that the test
 * is over. The question list and current index are static; onCreate fills them from QuestionCache,
 * onBackPressed clears them, and every navigation method reads them to build the next fragment's
 * arguments. A single RepeatingTask field drives the clock: startTimer creates it once, pauseTimer
 * and resumeTimer stop and start it around fragment swaps, and stopTimer discards it so a later
 * start builds a new one. The result screen can send the user back into a chosen question,
 * optionally in review mode, through onResult.
 */
package leg.bc.learnenglishgrammar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import bc.leg.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.InterstitialWrapper;
import app.analytics.Analytics;
import app.pack.QuestionCache;
import app.questions.PackNameLocalizer;
import app.review.ui.BaseQuestionFragment;
import app.review.ui.QuestionFragment;
import app.question.fib.QuestionCallback2;
import app.result.ResultFragment;
import app.grammar.util.AnalyticsHelper;
import app.grammar.util.Prefs;
import app.grammar.util.QuestionSampler;
import app.grammar.util.RepeatingTask;
import app.grammar.util.ScreenPresenter;
import app.grammar.util.SettingsPrefs;
import app.grammar.util.TickCounter;
import app.grammar.util.TickListener;

import leg.bc.app.LEApplication;
import leg.bc.models.Pack;
import leg.bc.models.Question;

public class TestModeActivity extends BaseActivity implements BaseQuestionFragment.NavigationListener, ResultFragment.ResultListener, QuestionCallback2 {

    /**
     * Static, so the list outlives this activity instance until onBackPressed nulls it. It comes
     * from QuestionCache in onCreate and is written back there before the result screen opens, so
     * the play statuses set during the test reach that screen.
     */
    public static List<Question> questionList;
    /**
     * The fragment currently shown; each navigation replaces it with a new instance, and the timer
     * listener writes the clock text into whichever instance this field holds at tick time.
     */
    public QuestionFragment questionFragment;
    /**
     * Static position in questionList; navigation clamps it to 0..size-1, onResult sets it from
     * the result screen, and onBackPressed resets it to 0.
     */
    public static int currentIndex;
    public String packTitle = "";
    /**
     * Label sent with the back-to-main analytics event: "back" from onCreate, switched to "home"
     * by onStop.
     */
    public String exitType;
    public String packName = "";
    /**
     * Passed to each new question fragment as "review"; set by onResult and reset in onCreate.
     */
    public boolean reviewMode = false;
    public boolean continueTest = true;

    public InterstitialWrapper interstitialAd;

    /**
     * Dispatches on the flags in the fragment's bundle: "next" wins over "prev", and a bundle with
     * neither ends the test. On end, completion is reported, the questions are stored back in
     * QuestionCache for the result screen, and the fragment's "time" string is forwarded unchanged
     * to the ResultFragment.
     */
    @Override
    public void onQuestionNavigation(Bundle bundle) {
        boolean isNext = bundle.getBoolean("next");
        boolean isPrevious = bundle.getBoolean("prev");

        if(isNext){
            showNextQuestion();
        }else if(isPrevious){
            showPreviousQuestion();
        }else{
            reportCompletionIfDone();
            QuestionCache.setQuestions(questionList);
            FragmentTransaction transactionManager = getSupportFragmentManager().beginTransaction();
            Fragment resultPage = new ResultFragment();
            Bundle args = new Bundle();
            args.putBoolean("practice", false);
            args.putString("time", bundle.getString("time"));
            args.putString(ResultFragment.EXTRA_QUESTIONPRACTICE_PACKNAME, packTitle);
            resultPage.setArguments(args);
            transactionManager.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
            transactionManager.replace(R.id.container, resultPage, ResultFragment.TAG);
            // fragment close transition
            transactionManager.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // Committing with state loss allowed lets the swap go through even after the activity
            // state has been saved, though the transaction is then not kept if that state is
            // restored.
            transactionManager.addToBackStack(null);
            transactionManager.commitAllowingStateLoss();
        }
    }

    /**
     * Called by the result screen. A non-null bundle jumps to question "num": the running timer is
     * always discarded, and a new one starts only when "continue" is true, so revisiting a
     * question without continuing leaves the clock stopped. A null bundle only leaves review mode.
     */
    @Override
    public void onResult(Bundle bundle) {
        if (null != bundle) {
            int num = bundle.getInt("num");
            continueTest = bundle.getBoolean("continue", false);
            reviewMode = bundle.getBoolean("review", false);
            currentIndex = num;
            stopTimer();
            if (continueTest) {
                stopTimer();
                startTimer();
            }

            showCurrentQuestion();
        }else{
            reviewMode = false;
        }
    }

    /**
     * The percent argument is not used; progress is recomputed from play statuses. For example, 7
     * of 9 questions with play status true gives 77.77…, floored and stored both as the text
     * "77.0" (the double's string form) and as the int 77.
     */
    @Override
    public void onQuestionAnswered(int percent) {
        int total = questionList.size();
        int correct = 0;
        for(Question question : questionList){
            if(question.getPlayStatus()){
                correct += 1;
            }
        }
        double value = (double) correct * 100 / (double) total;
        Analytics.getInstance().setLastTestPackProgress(String.valueOf(Math.floor(value)));
        Analytics.getInstance().setLastTestPackProgressNumber((int)Math.floor(value));
    }

    /**
     * Drives the exit interstitial built in onBackPressed: the ad is shown as soon as it loads,
     * and loaded, dismissed and clicked events each go to both analytics helpers with the same
     * placement name, the ad unit from settings and the configured frequency. A failed load is
     * ignored.
     */
    public ScreenPresenter.ScreenListener adListener = new ScreenPresenter.ScreenListener() {
        @Override
        public void onAdLoaded() {
            interstitialAd.showIfLoaded();
            AnalyticsHelper.getInstance().logAdsLoaded("interstitial_testExit_overXQuestions", SettingsPrefs.getTestExitAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdLoaded("interstitial_testExit_overXQuestions",
                    SettingsPrefs.getTestExitAdUnit(getApplicationContext()),
                    String.valueOf(SettingsPrefs.getTestExitInterstitialEvery(getApplicationContext())));
        }

        @Override
        public void onAdClosed() {
            AnalyticsHelper.getInstance().logAdsDismissed("interstitial_testExit_overXQuestions", SettingsPrefs.getTestExitAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdDismissed("interstitial_testExit_overXQuestions",
                    SettingsPrefs.getTestExitAdUnit(getApplicationContext()),
                    String.valueOf(SettingsPrefs.getTestExitInterstitialEvery(getApplicationContext())));
        }

        @Override
        public void onAdLeftApplication() {
            AnalyticsHelper.getInstance().logAdsClicked("interstitial_testExit_overXQuestions", SettingsPrefs.getTestExitAdUnit(getApplicationContext()));
            Analytics.getInstance().trackAdClicked("interstitial_testExit_overXQuestions",
                    SettingsPrefs.getTestExitAdUnit(getApplicationContext()),
                    String.valueOf(SettingsPrefs.getTestExitInterstitialEvery(getApplicationContext())));
        }

        @Override
        public void onAdFailedToLoad() {}
    };

    public void setExitType(String exitType) {
        this.exitType = exitType;
    }

    @Override
    public void onBackPressed() {
        // Show the exit interstitial once enough questions have been played
        if(SettingsPrefs.getTestExitInterstitialEvery(getApplicationContext()) > 0
                && SettingsPrefs.getQuestionPlayCount(getApplicationContext()) >= SettingsPrefs.getTestExitInterstitialEvery(getApplicationContext())) {
            // Loading is asynchronous; the ad is shown from adListener.onAdLoaded, not here. A
            // frequency of 0 or below keeps the ad off.
            interstitialAd = new InterstitialWrapper(getApplicationContext(), SettingsPrefs.getTestExitAdUnit(getApplicationContext()), adListener);
            interstitialAd.create();
            interstitialAd.load();
        }

        // The play counter is cleared on every exit, whether or not the ad threshold was reached,
        // so counting starts again for the next test.
        SettingsPrefs.setQuestionPlayCount(getApplicationContext(),0);
        Fragment resultPage = getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("QuestionFragment");
        // The tagged fragment is cast to BaseQuestionFragment and released before the activity
        // finishes.
        if(null != fragment){
            ((BaseQuestionFragment) fragment).release();
        }

        // The back-to-main event is logged only when no ResultFragment is in the fragment manager,
        // that is when the user leaves before reaching the results.
        if(null== resultPage) {
            AnalyticsHelper.getInstance().logBackToMainTest(this.exitType);
        }

        // Clearing the static state keeps the next TestModeActivity from starting on a stale list
        // or index.
        currentIndex = 0;
        questionList = null;
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The preference becomes true once the user taps the info dialog's button. When it is
        // already true, the timer starts right after the first question is added; otherwise the
        // dialog is shown and its button starts the timer.
        boolean isShowDialog = Prefs.getBoolean(getApplicationContext(),
                getString(R.string.pref_show_test_info), false);

        reviewMode = false;

        this.setExitType("back");

        // Without an "item" extra, no questions are loaded, yet the dialog and the start analytics
        // still run, with packName left empty.
        if (getIntent().hasExtra("item")) {
            Pack pack = getIntent().getParcelableExtra("item");
            // Samples questions for the pack id and routes them through QuestionCache. The list
            // must hold at least one question, since the first is read to build the opening
            // fragment.
            QuestionSampler qs = new QuestionSampler(this, pack.getQpID());
            QuestionCache.setQuestions(qs.getQuestions());

            questionList = QuestionCache.getCachedQuestions();

            // Clears play status on every question so completion and progress counts start from
            // zero for this run.
            resetPlayStatus();
            packTitle = PackNameLocalizer.getLocalePackName(pack, this);
            packName = pack.getName();
            Bundle args = new Bundle();
            args.putString("firstTitle", packTitle);
            args.putInt("total_question", questionList.size());
            args.putBoolean("practice", false);
            args.putParcelable("question", questionList.get(0));

            questionFragment = new QuestionFragment();
            questionFragment.setQuestionIndex(0);
            questionFragment.setArguments(args);

            FragmentTransaction transactionManager = getSupportFragmentManager().beginTransaction();
            transactionManager.add(R.id.container, questionFragment, "QuestionFragment");
            transactionManager.commit();

            if(isShowDialog){
                startTimer();
            }
        }

        if(!isShowDialog){
            showTestInfoDialog();
        }

        Analytics.getInstance().trackTestPackStarted(packName);
        Analytics.getInstance().setLastTimePlayed();
        Analytics.getInstance().setLastTestPack(packName);
    }

    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, exitType stays "home", so a later back press logs "home" instead of
        // "back".
        boolean active = ((LEApplication) this.getApplication()).isAppOnForeground();
        if(active){
            this.setExitType("home");
            AnalyticsHelper.getInstance().logBackToMainTest(this.exitType);
        }
    }

    /**
     * Advances one question. At the last index, the increment is undone and nothing changes: with
     * 5 questions, index 4 becomes 5, is clamped back to 4, and no fragment is created. Otherwise
     * a fresh fragment carries the title, review flag, question and total.
     */
    public void showNextQuestion(){
        currentIndex += 1;
        if(currentIndex > questionList.size() - 1){
            currentIndex = questionList.size() - 1;
        }else{
            questionFragment = new QuestionFragment();
            Bundle args = new Bundle();
            args.putString("firstTitle", packTitle);
            args.putBoolean("practice", false);
            args.putBoolean("review", reviewMode);
            args.putParcelable("question", questionList.get(currentIndex));
            args.putInt("total_question", questionList.size());

            questionFragment.setArguments(args);
            questionFragment.setQuestionIndex(currentIndex);

            // The transaction is posted to this thread's message queue rather than run inline, so
            // it executes after the fragment callback that triggered it has returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transactionManager = getSupportFragmentManager().beginTransaction();
                    transactionManager.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                    transactionManager.replace(R.id.container, questionFragment, "QuestionFragment");
                    transactionManager.addToBackStack(null);
                    transactionManager.commitAllowingStateLoss();

                    // The clock is stopped and started again around the swap while keeping the
                    // same counter instance, unlike stopTimer, which discards it.
                    pauseTimer();
                    resumeTimer();
                }
            });
        }
    }

    /**
     * Mirrors showNextQuestion: it clamps at index 0, uses the reverse slide animations and leaves
     * the timer untouched.
     */
    public void showPreviousQuestion(){
        currentIndex -= 1;
        if(currentIndex < 0){
            currentIndex = 0;
        }else{
            questionFragment = new QuestionFragment();
            Bundle args = new Bundle();
            args.putString("firstTitle", packTitle);
            args.putBoolean("practice", false);
            args.putBoolean("review", reviewMode);
            args.putParcelable("question", questionList.get(currentIndex));
            args.putInt("total_question", questionList.size());

            questionFragment.setArguments(args);
            questionFragment.setQuestionIndex(currentIndex);

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transactionManager = getSupportFragmentManager().beginTransaction();
                    transactionManager.setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right, R.anim.pull_in_right, R.anim.push_out_left);
                    transactionManager.replace(R.id.container, questionFragment, "QuestionFragment");
                    transactionManager.addToBackStack(null);
                    transactionManager.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Rebuilds the fragment for currentIndex with no bounds check, so the index set by onResult
     * must lie within the list.
     */
    public final void showCurrentQuestion(){
        questionFragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putString("firstTitle", packTitle);
        args.putBoolean("practice", false);
        args.putBoolean("review", reviewMode);
        args.putParcelable("question", questionList.get(currentIndex));
        args.putInt("total_question", questionList.size());

        questionFragment.setArguments(args);
        questionFragment.setQuestionIndex(currentIndex);

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transactionManager = getSupportFragmentManager().beginTransaction();
                transactionManager.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                transactionManager.replace(R.id.container, questionFragment, "QuestionFragment");
                transactionManager.addToBackStack(null);
                transactionManager.commitAllowingStateLoss();

                pauseTimer();
                resumeTimer();
            }
        });
    }

    /**
     * Sends the finished event only when every question has play status true; an empty list also
     * counts as finished because the unplayed count stays 0.
     */
    public final void reportCompletionIfDone(){
        int totalUnPlayedQuestions = 0;
        for(Question question : questionList){
            if(!question.getPlayStatus()){
                totalUnPlayedQuestions += 1;
            }
        }

        if(totalUnPlayedQuestions > 0) {
            return;
        }

        Analytics.getInstance().trackTestPackFinished(packName);
    }

    /**
     * pauseTimer and resumeTimer do nothing before startTimer and after stopTimer, because the
     * counter field is then null.
     */
    public final void pauseTimer(){
        if(null != countDownTimer){
            countDownTimer.stop();
        }
    }

    public void resumeTimer(){
        if(null != countDownTimer){
            countDownTimer.start();
        }
    }

    public final void resetPlayStatus(){
        for(Question question : questionList){
            question.setPlayStatus(false);
        }
    }

    public final void showTestInfoDialog() {
        AlertDialog.Builder testInfoDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        testInfoDialogBuilder.setPositiveButton(R.string.TEST_MODE_GOT_IT, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                startTimer();
                Prefs.putBoolean(getApplicationContext(),
                        getString(R.string.pref_show_test_info),
                        true);
            }
        });
        testInfoDialogBuilder.setTitle(R.string.TEST_MODE_TITLE);
        testInfoDialogBuilder.setMessage(R.string.TEST_MODE_INFO);
        AlertDialog dialog = testInfoDialogBuilder.create();
        dialog.show();
    }

    public RepeatingTask countDownTimer;
    public TickListener timerListener = new TickListener() {

        @Override
        public void onTick(long milliseconds) {

            // Splits the tick's millisecond value into hours, minutes and seconds and zero-pads
            // each below 10. For 3725000 ms: 3725 s gives 62 minutes (reduced to 2 by the over-59
            // check), 5 seconds and 1 hour, each then prefixed with R.string.zero.
            int secondsLeft = (int) (milliseconds / 1000);

            int minutes = secondsLeft / 60;
            int seconds = secondsLeft % 60;
            int hours = secondsLeft / (60 * 60);

            if(minutes > 59) {
                minutes = minutes % 60;
            }
            if(seconds>59){
                seconds = 0;
            }

        String formatedMin = minutes < 10 ? getString(R.string.zero) + minutes : Integer.toString(minutes);
        String formatedSec = seconds < 10 ? getString(R.string.zero) + seconds : Integer.toString(seconds);
        String formatedHour = hours < 10 ? getString(R.string.zero) + hours : Integer.toString(hours);

            final String formatedTime = String.format("%s:%s:%s", formatedHour, formatedMin, formatedSec);

            // The text is set through runOnUiThread so the fragment's view is only touched on the
            // main thread, whichever thread delivers the tick.
            TestModeActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    questionFragment.showStatusText(formatedTime);
                }
            });

        }
    };

    public final void startTimer() {

        // The null check means repeated calls never stack counters; a new one can be created only
        // after stopTimer.
        if (null == countDownTimer) {
            // ticks every second, runs for at most ten hours
            countDownTimer = new TickCounter(1000,
                    TimeUnit.HOURS.toMillis(10), timerListener);
            countDownTimer.schedule();
        }
    }

    /**
     * Stops the counter and drops it, so the next startTimer creates a new TickCounter rather than
     * resuming this one.
     */
    public final void stopTimer() {
        if (null != countDownTimer) {
            pauseTimer();
            countDownTimer = null;
        }
    }

    /**
     * The pack travels as the parcelable "item" extra that onCreate reads back.
     */
    public static void launch(Context context, Pack item){
        Intent intent = new Intent(context, TestModeActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }
}
