/*
 * Plays topics the way a user does, on top of PracticeTestBase: fill gaps, drag words or sort
 * options, then press the bar buttons. Play runs on pack 0 topic 0 or on a one-question pack built
 * from JSON. Tests check the question held by the visible page, the status icon drawn beside each
 * gap, the answer stored in QuestionDatabase, topic progress and the play count in SettingsPrefs.
 * Others cover paging and recreation, the reset dialog, the result screen, reopening a topic and
 * leaving with Back.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.grammar.util.SettingsPrefs;
import app.result.ResultFragment;
import bc.leg.R;
import leg.bc.models.Pack;
import leg.bc.models.Question;
import leg.bc.models.Topic;

/**
 * Practising a topic: the question pages, answering, progress, the result screen and leaving.
 * Topic 0 of pack 0 holds, in order: FIB drag-drop, horizontal reordering, grouping, MCQ.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w600dp-h900dp")
public class PracticeTest extends PracticeTestBase {

    private void answerFib(FragmentActivity practice, String... tiles) {
        // Gaps are collected once, before any tap. Step i taps a tile by its text and then gap i,
        // so tiles fill the gaps in order.
        List<View> gaps = withId(practice, R.id.bt_gap);
        for (int i = 0; i < tiles.length; i++) {
            tapText(practice, tiles[i]);
            gaps.get(i).performClick();
            runner.settle();
        }
    }

    private static Drawable status(View gap) {
        // The status icon is the img_status view found through the gap's parent.
        return ((ImageView) ((View) gap.getParent()).findViewById(R.id.img_status)).getDrawable();
    }

    private static int statusOf(View gap) {
        Drawable drawable = status(gap);
        // Yields the resource id the icon drawable was created from, such as R.drawable.correct,
        // or 0 when no icon is set.
        return drawable == null ? 0 : org.robolectric.Shadows.shadowOf(drawable).getCreatedFromResId();
    }

    private int topicProgress(int pack, int topic) {
        // Reads stored progress fresh through Topic.findTopics, so it reflects what was saved
        // rather than what a screen holds.
        Pack chosen = Pack.findPacks(context()).get(pack);
        return Topic.findTopics(context(), chosen.getQpID()).get(topic).getProgress();
    }

    @Test
    public void pagesCountAndStepWithNextAndPrev() {
        FragmentActivity practice = practice(0, 0);
        TextView counter = page(practice).getView().findViewById(R.id.tv_total_question);
        // Topic 0 holds four questions, so the counter reads "1 / 4" and Prev starts disabled.
        assertEquals("1 / 4", counter.getText().toString());
        assertFalse(page(practice).getView().findViewById(R.id.bt_prev).isEnabled());

        tapBar(practice, R.id.bt_next);
        assertEquals("2 / 4", ((TextView) page(practice).getView().findViewById(R.id.tv_total_question)).getText().toString());
        assertEquals("REORDERING", question(practice).getQuestionType());

        tapBar(practice, R.id.bt_prev);
        assertEquals("FIB", question(practice).getQuestionType());

        // Turning the device keeps the page: Next goes on from it.
        tapBar(practice, R.id.bt_next);
        // The old practice reference is stale after recreate(), so the settled top screen replaces
        // it before Next is pressed.
        runner.stack.get(runner.stack.size() - 1).recreate();
        practice = (FragmentActivity) runner.settle();
        tapBar(practice, R.id.bt_next);
        assertEquals("GROUPING", question(practice).getQuestionType());
        // The page's arguments still hold its packId after recreation.
        assertNotNull(page(practice).getArguments().getString("packId"));
    }

    @Test
    public void fibAnsweredRightIsMarkedStoredAndCountsTowardsTheTopic() {
        FragmentActivity practice = practice(0, 0);
        // The right answer for the topic's FIB: "went" in gap 1, "ate" in gap 2.
        answerFib(practice, "went", "ate");

        tapBar(practice, R.id.bt_check);

        Question question = question(practice);
        assertTrue(question.getPlayStatus());
        assertTrue(question.isCorrect);
        for (View gap : withId(practice, R.id.bt_gap)) {
            assertEquals(R.drawable.correct, statusOf(gap));
        }
        // The stored answer lists the 1-based choice numbers of the tiles used, here 2 and 4. One
        // right question out of four raises the topic to 25 % and the play count to 1.
        assertEquals("[2,4]", stored(question));
        assertEquals(25, topicProgress(0, 0));
        assertEquals(1, SettingsPrefs.getQuestionPlayCount(context()));
    }

    @Test
    public void fibAnsweredWrongIsMarkedWrong() {
        FragmentActivity practice = practice(0, 0);
        answerFib(practice, "go", "ate");

        // Only the first gap is wrong, so the question grades wrong as a whole while each gap gets
        // its own icon.
        tapBar(practice, R.id.bt_check);

        assertFalse(question(practice).isCorrect);
        assertEquals(R.drawable.wrong, statusOf(withId(practice, R.id.bt_gap).get(0)));
        assertEquals(R.drawable.correct, statusOf(withId(practice, R.id.bt_gap).get(1)));
    }

    @Test
    public void fibWithSeveralRightTilesPerGapGradesEachGapAndStoresOneTileEach() {
        FragmentActivity practice = practiceOwn(ownQuestion("FIB", "dragdrop", "2col", texts("I", "gap", "home and", "gap", "lunch."),
                texts("went", "gone", "ate", "eat", "went"), "[[1, 2], [3]]"));
        answerFib(practice, "eat", "ate");
        tapBar(practice, R.id.bt_check);
        assertFalse(question(practice).isCorrect);

        resetWhole(practice);
        // tapText picks the first "went" in layout order, choice 1, which is why the stored answer
        // is [1,3] rather than [5,3].
        answerFib(practice, "went", "ate");
        tapBar(practice, R.id.bt_check);
        assertTrue(question(practice).isCorrect);
        assertEquals("[1,3]", stored(question(practice)));
    }

    @Test
    public void reorderDraggedIntoOrderIsRightAndOutOfOrderWrong() {
        FragmentActivity practice = practice(0, 0);
        // The reordering question is at index 1. Each word of the sentence is dragged to the end
        // of the first row, in sentence order.
        goTo(practice, 1);
        app.question.fib.ReorderQuestionView reorder = (app.question.fib.ReorderQuestionView) view(practice);
        for (String word : "She has never been abroad.".split(" ")) {
            drag(practice, word, reorder.rows.get(0));
        }
        // wordsShown reads the tiles left to right, confirming the drops landed in order before
        // grading.
        assertEquals("She has never been abroad.", wordsShown(practice));

        tapBar(practice, R.id.bt_check);
        assertTrue(question(practice).isCorrect);
        assertTrue(stored(question(practice)).contains("abroad."));

        tapBar(practice, R.id.bt_reset);
        // After Reset, a lone "She" is checked and must grade as wrong.
        drag(practice, "She", reorder.rows.get(0));
        tapBar(practice, R.id.bt_check);
        assertFalse(question(practice).isCorrect);
    }

    @Test
    public void groupingAssignsEachOptionToAGroup() {
        FragmentActivity practice = practice(0, 0);
        goTo(practice, 2);
        sortNouns(practice);

        tapBar(practice, R.id.bt_check);

        assertTrue(question(practice).isCorrect);
        // One group number per option, 1-based: apple and chair are Countable (1), water and rice
        // are Uncountable (2).
        assertEquals("[1, 2, 1, 2]", stored(question(practice)));

        // Reset as a whole, the question is unanswered again: leaving it grades nothing.
        Question grouping = question(practice);
        // The question is kept before resetting, so the check after Next still looks at this
        // page's question and not the one now shown.
        resetWhole(practice);
        tapBar(practice, R.id.bt_next);
        assertFalse(grouping.getPlayStatus());
    }

    private void sortNouns(FragmentActivity practice) {
        // Each pair is an option tap followed by a group tap, and both go by text, so the first
        // match on the page is the one tapped.
        String[][] sorting = {{"apple", "Countable"}, {"water", "Uncountable"}, {"chair", "Countable"}, {"rice", "Uncountable"}};
        for (String[] pair : sorting) {
            tapText(practice, pair[0]);
            tapText(practice, pair[1]);
        }
    }

    @Test
    public void groupingSortedAfterAReshuffleIsRestoredAsSorted() {
        FragmentActivity practice = practiceOwn(ownQuestion("GROUPING", "", "2col", texts("apple", "water", "chair", "rice"),
                texts("Countable", "Uncountable"), "[[1, 2, 1, 2]]"));
        // Reset reshuffles the options; it is repeated until an uncountable one comes first.
        List<android.widget.LinearLayout> rows = ((app.question.fib.GroupingQuestionView) view(practice)).optionRows;
        // Stops once the top row's first option is water or rice, or after 50 resets, so the loop
        // always ends.
        for (int i = 0; i < 50 && !"water rice".contains(((TextView) rows.get(0).getChildAt(0).findViewById(R.id.tv_group)).getText()); i++) {
            tapBar(practice, R.id.bt_reset);
        }
        sortNouns(practice);
        tapBar(practice, R.id.bt_check);
        assertTrue(question(practice).isCorrect);

        // The reopened topic must grade the question right, even though the options were
        // reshuffled before they were sorted.
        assertTrue(question(openAgain(practice)).isCorrect);
    }

    @Test
    public void groupingResetRefillsFullRowsFirst() {
        FragmentActivity practice = practiceOwn(ownQuestion("GROUPING", "", "3col", texts("apple", "water", "chair", "rice"),
                texts("Countable", "Uncountable"), "[[1, 2, 1, 2]]"));
        tapText(practice, "apple");
        tapText(practice, "Countable");

        tapBar(practice, R.id.bt_reset);

        List<android.widget.LinearLayout> rows = ((app.question.fib.GroupingQuestionView) view(practice)).optionRows;
        // With the 3col layout and four options, Reset fills the first row to three before
        // starting the second, even after "apple" had been moved into a group.
        assertEquals(3, rows.get(0).getChildCount());
        assertEquals(1, rows.get(1).getChildCount());
    }

    @Test
    public void answerTogglesTheCorrectAnswerAndResetAsksWholeOrWrong() {
        FragmentActivity practice = practice(0, 0);
        answerFib(practice, "go", "ate");
        tapBar(practice, R.id.bt_check);

        // Answer toggles. The first tap shows the right tile "went" in gap 1, and the second puts
        // back the user's "go".
        tapBar(practice, R.id.bt_ans);
        assertEquals("went", ((TextView) withId(practice, R.id.bt_gap).get(0)).getText().toString());
        tapBar(practice, R.id.bt_ans);
        assertEquals("go", ((TextView) withId(practice, R.id.bt_gap).get(0)).getText().toString());

        tapBar(practice, R.id.bt_reset);
        Dialog reset = ShadowDialog.getLatestDialog();
        assertTrue(reset.isShowing());
        // bt_some_reset undoes only what is wrong. The question is unplayed again, the right "ate"
        // in gap 2 stays, and the whole-test setting stays false.
        reset.findViewById(R.id.bt_some_reset).performClick();
        runner.settle();
        assertFalse(question(practice).getPlayStatus());
        assertEquals("ate", ((TextView) withId(practice, R.id.bt_gap).get(1)).getText().toString());
        assertFalse(SettingsPrefs.getWholeTest(context()));
    }

    @Test
    public void doneShowsTheResultWithTheScoreAndContinueOpensTheFirstUnplayed() {
        FragmentActivity practice = practice(0, 0);
        answerFib(practice, "went", "ate");
        tapBar(practice, R.id.bt_check);

        // tv_top_right ends the topic. The result fragment is found by its tag, and its score text
        // must contain 1.
        tapBar(practice, R.id.tv_top_right);

        ResultFragment result = (ResultFragment) practice.getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
        View screen = result.getView();
        assertTrue(((TextView) screen.findViewById(R.id.tv_score)).getText().toString().contains("1"));
        // One circle per question: four.
        assertEquals(4, countCircles(screen.findViewById(R.id.root_result_circle)));

        // Continue opens the first unplayed question, the reordering page, since only the FIB was
        // played.
        screen.findViewById(R.id.tv_continue).performClick();
        runner.settle();
        assertEquals("REORDERING", question(practice).getQuestionType());
    }

    private static int countCircles(View root) {
        if (root instanceof TextView) {
            // A TextView counts as a circle only when its tag is a String. Groups are searched
            // recursively, and other leaves add nothing.
            return ((TextView) root).getTag() instanceof String ? 1 : 0;
        }
        int count = 0;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                count += countCircles(((android.view.ViewGroup) root).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void aPlayedQuestionIsRestoredWhenTheTopicOpensAgain() {
        FragmentActivity practice = practice(0, 0);
        // Gap 2 gets the wrong "go". After Back and reopening, the played state, the tile text and
        // the wrong icon must all come back from storage.
        answerFib(practice, "went", "go");
        tapBar(practice, R.id.bt_check);
        FragmentActivity again = openAgain(practice);

        assertTrue(question(again).getPlayStatus());
        assertEquals("went", ((TextView) withId(again, R.id.bt_gap).get(0)).getText().toString());
        assertEquals(R.drawable.wrong, statusOf(withId(again, R.id.bt_gap).get(1)));
    }

    @Test
    public void backWhileNextShowsTheCheckedAnswerLeavesCleanly() {
        FragmentActivity practice = practice(0, 0);
        answerFib(practice, "went", "ate");
        // Next is clicked directly, without the settle() that tapBar adds, so Back arrives while
        // that press is still being handled; the screen must still finish.
        page(practice).getView().findViewById(R.id.bt_next).performClick();

        practice.onBackPressed();
        runner.settle();

        assertTrue(practice.isFinishing());
    }

    @Test
    public void backLeavesPracticeAndResetsThePlayCount() {
        FragmentActivity practice = practice(0, 0);
        answerFib(practice, "went", "ate");
        tapBar(practice, R.id.bt_check);

        practice.onBackPressed();

        assertTrue(practice.isFinishing());
        // Back sets the play count to 0 after the checked question had raised it to 1.
        assertEquals(0, SettingsPrefs.getQuestionPlayCount(context()));
    }
}
