/*
 * Robolectric tests of the app's test mode, run on a w600dp-h900dp screen. Each test reaches a
 * TestModeActivity by opening the first pack from the test topic list, then drives it through
 * helpers of PracticeTestBase. The tests check how questions are sampled, how answers lock, the
 * result screen with its elapsed time, review, and leaving. The tests share state through the
 * preference pref_show_test_info, which decides whether the info dialog appears, and through the
 * static TestModeActivity.questionList, which holds the questions of the running test.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.grammar.util.Prefs;
import app.grammar.util.QuestionSampler;
import app.pack.QuestionDatabase;
import app.result.ResultFragment;
import bc.leg.R;
import leg.bc.learnenglishgrammar.activity.TestModeActivity;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

/**
 * Test mode: home, Test, the first pack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp")
public class TestModeTest extends PracticeTestBase {

    /**
     * Reuses the test topic list if it is already on top; otherwise it installs when nothing runs
     * and taps the home screen's Test image, then opens the first pack.
     */
    private TestModeActivity testMode() {
        if (runner.top() == null) {
            installed();
        }
        Activity list = runner.top() instanceof leg.bc.learnenglishgrammar.activity.testmode.TestTopicActivity
                ? runner.top() : tap(runner.top(), R.id.firstPage_bgTest_imageView);
        RecyclerView packs = list.findViewById(R.id.topicTestMode_item_recyclerView);
        // A RecyclerView has no view holders until it is measured and laid out, so without this
        // step item 0 would be null and the click would fail.
        packs.measure(0, 0);
        packs.layout(0, 0, 600, 2000);
        packs.findViewHolderForAdapterPosition(0).itemView.performClick();
        return as(runner.settle(), TestModeActivity.class);
    }

    /**
     * Marks the info dialog as already seen, so no dialog covers the test.
     */
    private TestModeActivity testModeInfoSeen() {
        installed();
        Prefs.putBoolean(context(), context().getString(R.string.pref_show_test_info), true);
        return testMode();
    }

    /**
     * Reads the countdown text from the current page fragment's tv_count view.
     */
    private String timer(FragmentActivity test) {
        return ((TextView) page(test).getView().findViewById(R.id.tv_count)).getText().toString();
    }

    @Test
    public void infoDialogShowsTheFirstTimeOnly() {
        TestModeActivity first = testMode();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        dialogButton(OK);
        assertTrue(Prefs.getBoolean(context(), context().getString(R.string.pref_show_test_info), false));
        assertNotNull(first.countDownTimer);
        first.onBackPressed();
        runner.settle();

        TestModeActivity again = testMode();

        // On the second opening the latest dialog is still the first one, so no new info dialog
        // was shown.
        assertEquals(info, ShadowDialog.getLatestDialog());
        assertNotNull(again.countDownTimer);
    }

    @Test
    public void aTestHoldsTwoQuestionsOfEachTopicOfThePack() {
        testModeInfoSeen();

        Pack pack = Pack.findPacks(context()).get(0);
        List<Topic> topics = Topic.findTopics(context(), pack.getQpID());
        Map<String, Integer> perTopic = new HashMap<>();
        for (Question question : TestModeActivity.questionList) {
            // merge stores 1 for a topic's first question and adds 1 for each later one.
            perTopic.merge(question.gettID(), 1, Integer::sum);
        }
        assertEquals(2 * topics.size(), TestModeActivity.questionList.size());
        for (Topic topic : topics) {
            // Topic ids are ints but a Question holds its topic id as a String, so the id is
            // converted before the lookup; a pack of 5 topics must give 10 questions, 2 per topic.
            assertEquals(Integer.valueOf(2), perTopic.get(String.valueOf(topic.getTopicId())));
        }
    }

    @Test
    public void anAnswerIsCheckedOnLeavingThePageAndThenLocked() {
        TestModeActivity test = testModeInfoSeen();
        Question first = question(test);
        answerRight(test);

        // Moving to the next page is what grades the first answer.
        tapBar(test, R.id.bt_next);
        assertTrue(first.getPlayStatus());
        assertTrue(first.isCorrect);
        tapBar(test, R.id.bt_prev);

        // Back on the answered page, the prevent_touch overlay is visible, so the answer can no
        // longer be changed.
        assertEquals(View.VISIBLE, page(test).getView().findViewById(R.id.prevent_touch).getVisibility());
    }

    @Test
    public void doneShowsTheResultWithTheTimeTaken() throws InterruptedException {
        TestModeActivity test = testModeInfoSeen();
        answerRight(test);
        // Real time has to pass for the countdown to move; 2.5 s keeps the text under ten seconds,
        // so it still starts with 00:00:0.
        Thread.sleep(2500);
        runner.settle();
        assertTrue(timer(test).startsWith("00:00:0"));

        tapBar(test, R.id.tv_top_right);

        View result = test.getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG).getView();
        String time = ((TextView) result.findViewById(R.id.tv_time)).getText().toString();
        // The reported time must be from 1 to 9 seconds; the score, with spaces removed, starts
        // with 1/ for the one right answer.
        assertTrue(time, time.matches(".*00:00:0[1-9]"));
        assertTrue(((TextView) result.findViewById(R.id.tv_score)).getText().toString().replace(" ", "").startsWith("1/"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_review).getVisibility());
    }

    @Test
    public void reviewShowsBothAnswersWithoutChangingThem() {
        TestModeActivity test = testModeInfoSeen();
        Question first = question(test);
        answerRight(test);
        tapBar(test, R.id.tv_top_right);
        String answered = first.getUserResponses();

        test.getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG).getView().findViewById(R.id.tv_review).performClick();
        runner.settle();
        assertEquals(View.VISIBLE, page(test).getView().findViewById(R.id.bottombar_review).getVisibility());
        assertTrue(view(test).getReview());
        // Switching between the right answer and the user's answer in review must leave the stored
        // response, play status and correctness as they were.
        tapBar(test, R.id.bt_review_ans);
        tapBar(test, R.id.bt_your_ans);

        assertEquals(first, question(test));
        assertEquals(answered, first.getUserResponses());
        assertTrue(first.getPlayStatus());
        assertTrue(first.isCorrect);
    }

    @Test
    public void backLeavesTheTest() {
        TestModeActivity test = testModeInfoSeen();

        test.onBackPressed();

        assertTrue(test.isFinishing());
        // Leaving clears the static question list as well as finishing the activity.
        assertNull(TestModeActivity.questionList);
    }

    @Test
    public void timerShowsHoursMinutesAndSeconds() {
        TestModeActivity test = testModeInfoSeen();

        // 1 h 2 min 5 s is (62 × 60 + 5) × 1000 = 3,725,000 ms, which must show as 01:02:05.
        test.timerListener.onTick(((1 * 60 + 2) * 60 + 5) * 1000L);
        runner.settle();

        assertEquals("01:02:05", timer(test));

        // A timer that ran to its end runs again when started again.
        final java.util.concurrent.atomic.AtomicInteger ticks = new java.util.concurrent.atomic.AtomicInteger();
        app.grammar.util.TickCounter counter = new app.grammar.util.TickCounter(5, 10, new app.grammar.util.TickListener() {
            @Override
            public void onTick(long milliseconds) {
                ticks.incrementAndGet();
            }
        });
        counter.start();
        waitFor(ticks, 2);
        long end = System.currentTimeMillis() + 5000;
        // Waits, for at most 5 s, until the counter reports it has stopped, so the second start
        // begins from a finished counter.
        while (counter.running && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        counter.start();
        waitFor(ticks, 3);
    }

    /**
     * Yields until the tick count reaches count or 5 s pass; the assertion then turns a timeout
     * into a failure.
     */
    private static void waitFor(java.util.concurrent.atomic.AtomicInteger ticks, int count) {
        long end = System.currentTimeMillis() + 5000;
        while (ticks.get() < count && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertTrue(ticks.get() >= count);
    }

    @Test
    public void samplingTakesTwoOfEachTopicsQuestions() {
        installed();
        // Uses the fourth pack, so sampling is checked beyond the pack that the UI tests open.
        Pack pack = Pack.findPacks(context()).get(3);
        List<Topic> topics = Topic.findTopics(context(), pack.getQpID());

        List<Question> sample = new QuestionSampler(context(), pack.getQpID()).getQuestions();

        assertEquals(2 * topics.size(), sample.size());
        // A topic of one question gives that question alone.
        String topicId = String.valueOf(topics.get(0).getTopicId());
        List<String> questionIds = new QuestionDatabase(context()).getQuestionIdsForTopic(topicId);
        android.database.sqlite.SQLiteDatabase database = android.database.sqlite.SQLiteDatabase.openDatabase(
                QuestionDatabase.databasePath + QuestionDatabase.databaseName, null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        // Deletes, straight in SQLite, every mapping of the first topic except its first question,
        // which leaves that topic with exactly one question.
        database.delete("questionMappings", "qID<>? AND topicID=?", new String[]{questionIds.get(0), topicId});
        database.close();
        // A topic with one question gives one question instead of two, so the new sample is one
        // smaller.
        assertEquals(2 * topics.size() - 1, new QuestionSampler(context(), pack.getQpID()).getQuestions().size());
        assertEquals(sample.size(), new java.util.HashSet<>(sample).size());
        for (Question question : sample) {
            boolean fromPack = false;
            for (Topic topic : topics) {
                // Every sampled question must belong to one of the pack's topics.
                fromPack |= question.gettID().equals(String.valueOf(topic.getTopicId()));
            }
            assertTrue(fromPack);
        }
    }
}
