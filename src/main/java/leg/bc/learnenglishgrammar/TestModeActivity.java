/*
 * Runs a timed test over the questions of one pack, showing them one at a time in
 * QuestionTestFragment. onCreate loads the pack's questions into DataStore, shows the first one
 * and starts a countdown whose ticks are formatted and pushed to the current fragment. The
 * fragment's callback moves next or previous, or ends the test with ResultFragment. The result
 * screen's callback can jump back to a chosen question in review mode and restart the timer. The
 * question list, index and review flag are static, so they persist across instances until
 * onBackPressed clears the list and index.
 */
package leg.bc.learnenglishgrammar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import bc.leg.R;

import java.util.ArrayList;
import java.util.List;

import leg.bc.datastore.DataStore;
import leg.bc.fragment.QuestionPracticeFragment1;
import leg.bc.fragment.QuestionTestFragment;
import leg.bc.fragment.ResultFragment;
import leg.bc.fragment.question.questiontype.BaseQuestion;
import leg.bc.fragment.question.questiontype.DatabaseListener;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.utils.AnalyticsTracker;
import leg.bc.utils.GeneralUtils;
import leg.bc.utils.LETimer;
import leg.bc.utils.QuestionTest;
import leg.bc.utils.Timer;
import leg.bc.utils.TimerListener;

public class TestModeActivity extends FragmentActivity implements
        QuestionPracticeFragment1.OnQuestionInteractionListener,
        ResultFragment.OnQuestionResultInteractionListener, DatabaseListener {

    private static final String TAG = "TestModeActivity";
    /**
     * The question list, current index and review flag are static, so they outlive this instance.
     * onBackPressed resets the list and index, while onCreate resets the review flag and, when it
     * starts a test, the index.
     */
    private static List<Question> questions;
    private static int index_question = 0;
    /**
     * The question fragment currently shown; every navigation replaces it, and timer ticks write
     * to whichever one it holds.
     */
    private QuestionTestFragment mFragment;
    private String mTitle = "";
    /**
     * Null when no countdown is running; startCountTimer only creates one when this is null, and
     * stopCountTimer sets it back.
     */
    private Timer mTimer;
    private ArrayList<BaseQuestion> mQuestionViewList;
    private static boolean isReview = false;
    /**
     * Set from the result screen; when true, returning to a question starts a fresh countdown.
     */
    private boolean isContinue = true;
    /**
     * Analytics label for how the test was left: "back" by default and after onRestart, "home"
     * when onStop sees the app sent to background.
     */
    private String mExitType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The static review flag may still be true from an earlier run, so each new test starts
        // outside review mode.
        isReview = false;
        setExitType("back");

        getResources().getDisplayMetrics();

        // Without an "item" extra, the container stays empty and no timer starts.
        if (getIntent().hasExtra("item")) {
            Pack item = getIntent().getParcelableExtra("item");
            item.getPath();

            QuestionTest questionTest = new QuestionTest(this,
                    "" + item.getQpID());

            // Questions are stored in DataStore first and then read back, so this list and
            // DataStore hold what getQuestionTest returns.
            DataStore.setQuestionTest(questionTest.getQuestion());
            questions = DataStore.getQuestionTest();
            setPlayStatusFalse();

            Bundle bundle = new Bundle();

            mTitle = item.getName();
            bundle.putString("firstTitle", item.getName());
            bundle.putInt("total_question", questions.size());
            bundle.putBoolean("practice", false);

            mFragment = new QuestionTestFragment();
            mFragment.setNumQuestion(0);
            index_question = 0;
            // questions.get(0) requires the pack to have at least one question.
            bundle.putSerializable("question", questions.get(0));
            mFragment.setArguments(bundle);

            FragmentTransaction fTransactionUS = getSupportFragmentManager()
                    .beginTransaction();
            fTransactionUS.add(R.id.container, mFragment, "TestFragment");
            fTransactionUS.commit();

            startCountTimer();
        }
    }

    /**
     * Clears the play status flag on every loaded question before the first one is shown.
     */
    private void setPlayStatusFalse() {
        for (Question question : questions) {
            question.setPlayStatus(false);
        }
    }

    @Override
    public void OnInteraction(Bundle b) {
        // A bundle with neither flag set means the test is over and the result screen should be
        // shown.
        boolean next = b.getBoolean("next");
        boolean prev = b.getBoolean("prev");

        if (next)
            Next();
        else if (prev)
            Previous();
        else {
            // Writes the current list, with any answers set on its questions, back to DataStore
            // before the result screen is created.
            DataStore.setQuestionTest(questions);
            FragmentTransaction fTransaction = getSupportFragmentManager()
                    .beginTransaction();

            Fragment resultFrag = new ResultFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("practice", false);
            bundle.putString("time", b.getString("time"));
            resultFrag.setArguments(bundle);

            fTransaction.setCustomAnimations(R.anim.pull_in_right,
                    R.anim.push_out_left, R.anim.pull_in_left,
                    R.anim.push_out_right);

            fTransaction.replace(R.id.container, resultFrag, "ResultFragment");
            fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fTransaction.addToBackStack(null);
            // commitAllowingStateLoss lets the swap go through even after the activity's state has
            // been saved.
            fTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void OnResultInteraction(Bundle b) {

        // A null bundle only clears review mode and leaves the current question and timer as they
        // are.
        if (b != null) {

            int num = b.getInt("num");
            b.getBoolean("goto");

            isContinue = b.getBoolean("continue");
            isReview = b.getBoolean("review");

            // The index is taken as given, with no range check; gotoQuestion then reads questions
            // at that position.
            index_question = num;

            // The old timer is always dropped. With continue set, a new one starts from its full
            // duration; without it, mTimer stays null, so ticks stop and later pause and resume
            // calls do nothing.
            stopCountTimer();

            if (isContinue) {
                stopCountTimer();
                startCountTimer();
            }

            gotoQuestion();
        } else
            isReview = false;
    }

    public void setExitType(String exitType) {
        this.mExitType = exitType;
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(
                "ResultFragment");
        Fragment fTest = getSupportFragmentManager().findFragmentByTag(
                "TestFragment");
        // Lets the current question fragment clear itself before the activity closes.
        if (fTest != null) {
            QuestionPracticeFragment1 qTest = (QuestionPracticeFragment1) fTest;
            qTest.clearQuestion();
        }

        // Leaving from the result screen sends no event; leaving from a question reports the
        // current exit type.
        if (f == null) {
            Log.d(TAG, "onBackPressed # Label: Test_" + mExitType);
            AnalyticsTracker.getInstance().eventBackToMainTest(mExitType);
        }

        // Clears the static state so the next test starts fresh.
        index_question = 0;
        questions = null;

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only a stop caused by the app going to background counts as "home"; a stop caused by
        // another screen of this app reports nothing.
        boolean isHomePress = GeneralUtils
                .isApplicationSentToBackground(getApplicationContext());

        // onRestart sets mExitType back, so a later back press reports "back".
        if (isHomePress) {
            setExitType("home");
            Log.d(TAG, "onBackPressed # Label: Test_" + mExitType);
            AnalyticsTracker.getInstance().eventBackToMainTest(mExitType);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setExitType("back");
    }

    /**
     * Nothing is written to outState and super is not called, so the framework's saved-state
     * handling is skipped for this activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void updateProgress(int number) {

    }

    /**
     * Moves one question forward. At the last question the index is clamped and nothing changes;
     * for example, with 10 questions and index 9, it becomes 10, then is set back to 9.
     */
    public void Next() {
        index_question++;

        if (index_question > questions.size() - 1) {
            index_question = questions.size() - 1;
        } else {
            mFragment = new QuestionTestFragment();

            Bundle bundle = new Bundle();
            bundle.putString("firstTitle", mTitle);
            bundle.putBoolean("practice", false);
            bundle.putBoolean("review", isReview);

            Question question = questions.get(index_question);

            bundle.putSerializable("question", question);

            mFragment.setArguments(bundle);
            // total_question is added after setArguments, on the same Bundle object that was
            // handed to the fragment.
            bundle.putInt("total_question", questions.size());

            mFragment.setNumQuestion(index_question);

            // The transaction is posted to the main thread's queue, so it runs after the current
            // callback returns.
            Handler bhan = new Handler();

            bhan.post(new Runnable() {

                @Override
                public void run() {

                    FragmentTransaction fTransactionUS = getSupportFragmentManager()
                            .beginTransaction();
                    fTransactionUS.setCustomAnimations(R.anim.pull_in_right,
                            R.anim.push_out_left, R.anim.pull_in_left,
                            R.anim.push_out_right);
                    fTransactionUS.replace(R.id.container, mFragment,
                            "TestFragment");
                    fTransactionUS.addToBackStack(null);
                    fTransactionUS.commitAllowingStateLoss();

                    // The timer is paused and resumed around the swap.
                    pauseCountTimer();
                    resumeCountTimer();
                }
            });
        }
    }

    /**
     * Shows the question at the current index without changing it; used after the result screen
     * sets the index.
     */
    private void gotoQuestion() {
        mFragment = new QuestionTestFragment();

        Bundle bundle = new Bundle();
        bundle.putString("firstTitle", mTitle);
        bundle.putBoolean("practice", false);
        bundle.putBoolean("review", isReview);

        Question question = questions.get(index_question);

        bundle.putSerializable("question", question);

        mFragment.setArguments(bundle);
        bundle.putInt("total_question", questions.size());

        mFragment.setNumQuestion(index_question);

        Handler bhan = new Handler();

        bhan.post(new Runnable() {

            @Override
            public void run() {

                FragmentTransaction fTransactionUS = getSupportFragmentManager()
                        .beginTransaction();
                fTransactionUS.setCustomAnimations(R.anim.pull_in_right,
                        R.anim.push_out_left, R.anim.pull_in_left,
                        R.anim.push_out_right);
                fTransactionUS.replace(R.id.container, mFragment,
                        "TestFragment");
                fTransactionUS.addToBackStack(null);
                fTransactionUS.commitAllowingStateLoss();

                pauseCountTimer();
                resumeCountTimer();
            }
        });
    }

    /**
     * Moves one question back, clamped at 0. For example, index 0 becomes -1, is set back to 0,
     * and no fragment is shown.
     */
    public void Previous() {

        index_question--;
        if (index_question < 0) {
            index_question = 0;
        } else {
            mFragment = new QuestionTestFragment();

            Bundle bundle = new Bundle();
            bundle.putString("firstTitle", mTitle);
            bundle.putBoolean("practice", false);
            bundle.putBoolean("review", isReview);

            Question question = questions.get(index_question);
            bundle.putSerializable("question", question);

            mFragment.setArguments(bundle);
            bundle.putInt("total_question", questions.size());
            mFragment.setNumQuestion(index_question);

            Handler bhan = new Handler();
            bhan.post(new Runnable() {

                @Override
                public void run() {
                    FragmentTransaction fTransactionUS = getSupportFragmentManager()
                            .beginTransaction();
                    // The enter and exit animations are swapped compared with Next, so the slide
                    // runs the other way.
                    fTransactionUS.setCustomAnimations(R.anim.pull_in_left,
                            R.anim.push_out_right, R.anim.pull_in_right,
                            R.anim.push_out_left);
                    fTransactionUS.replace(R.id.container, mFragment,
                            "TestFragment");
                    fTransactionUS.addToBackStack(null);
                    fTransactionUS.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Ticks every 1000 ms over 36000 × 1000 ms; a second call while a timer exists does nothing.
     */
    private void startCountTimer() {

        if (mTimer == null) {
            mTimer = new LETimer(1000, 36000 * 1000, mTimeListener);
            mTimer.start();
        }

    }

    private void pauseCountTimer() {
        if (mTimer != null)
            mTimer.pause();
    }

    public void resumeCountTimer() {
        if (mTimer != null)
            mTimer.resume();
    }

    /**
     * Pauses the timer, then drops the reference so that startCountTimer can create a new one.
     */
    private void stopCountTimer() {
        if (mTimer != null) {
            pauseCountTimer();
            mTimer = null;
        }
    }

    private TimerListener mTimeListener = new TimerListener() {

        // Splits the remaining seconds into hours, minutes and seconds. For example, 3,725,000 ms
        // gives 3725 s, which is 62 minutes (shown as 02), 5 seconds and 1 hour, so the text is
        // "01:02:05". Hours are not wrapped, so they can pass 99.
        @Override
        public void onTick(long millisUntilFinished) {

            String timeFormat = "%s:%s:%s";
            int timeRaw = (int) (millisUntilFinished / 1000);
            int min, hours, sec;

            min = timeRaw / 60;
            sec = timeRaw % 60;
            hours = (timeRaw) / 3600;

            if (min > 59)
                min = min % 60;
            if (sec > 59)
                sec = 0;
            String minu = (min < 10) ? "0" + min : "" + min;
            String secs = (sec < 10) ? "0" + sec : "" + sec;
            String hour = (hours < 10) ? "0" + hours : "" + hours;

            final String timeInString = String.format(timeFormat, hour, minu,
                    secs);
            // The text is posted to the UI thread, because the fragment's views can only be
            // changed there, whichever thread the timer calls from.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mFragment.setTimerCounter(timeInString);
                }
            });
        }

        @Override
        public void onFinish() {
        }
    };

    @Override
    protected void onDestroy() {
        // Pauses and drops the timer so no further ticks reach a fragment of a destroyed activity.
        stopCountTimer();
        super.onDestroy();
    }
}
