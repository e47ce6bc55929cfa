/*
 * Drives each older question view through Robolectric on a 600 by 900 dp screen and checks how it
 * is marked, stored and restored. A question is reached by opening a practice topic with
 * practice(pack, topic), or practiceOwn with a question built by ownQuestion, and then moving with
 * goTo. The test then acts on the page's views and presses bar buttons through tapBar. Results are
 * read from the shown question's isCorrect flag and play status, its stored answer string, the
 * user-response table and the latest dialog. The restore tests reopen the same topic with
 * openAgain and read the new activity.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import bc.leg.R;
import leg.bc.models.BaseElement;

/**
 * The question types drawn by the older views: MCQ with buttons or a picker, FIB with typed
 * answers, match-sort and vertical reordering, and labelling. Topic 1 of pack 0 holds, in order:
 * MCQ picker, FIB text, match-sort, labelling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp")
public class QuestionTypesTest extends PracticeTestBase {

    /**
     * Choices are looked up by view id counting up from this one, so FIRST_CHOICE + 1 is the
     * second choice and FIRST_CHOICE + 2 the third.
     */
    private static final int FIRST_CHOICE = app.question.fib.BaseQuestionView.FIRST_CHOICE_ID;

    @Test
    public void mcqButtonMarksThePickAndAnswerShowsTheRightOne() {
        FragmentActivity practice = practice(0, 0);
        // goTo counts from zero: in topic 1 the picker sits at 0 and the labelling question at 3,
        // so this reaches the fourth question of topic 0.
        goTo(practice, 3);
        View picked = page(practice).getView().findViewById(FIRST_CHOICE + 1);
        picked.performClick();

        // Checking stores the pick as a list of choice indexes, so the second choice gives "[1]".
        // The same result is written to the user-response row for the question's id, where
        // isCorrect reads 1.
        tapBar(practice, R.id.bt_check);

        assertTrue(question(practice).isCorrect);
        assertEquals("[1]", stored(question(practice)));
        android.database.Cursor saved = new app.pack.QuestionDatabase(context()).queryUserResponses(question(practice).getqID());
        saved.moveToFirst();
        assertEquals(1, saved.getInt(saved.getColumnIndexOrThrow("isCorrect")));
        saved.close();

        // Reset clears the earlier pick so another choice can be checked; the first choice is the
        // wrong one.
        tapBar(practice, R.id.bt_reset);
        page(practice).getView().findViewById(FIRST_CHOICE).performClick();
        tapBar(practice, R.id.bt_check);
        assertFalse(question(practice).isCorrect);

        // After the answer button, the second choice, which is the right one, is expected at half
        // alpha, within a 0.01 tolerance.
        tapBar(practice, R.id.bt_ans);
        assertEquals(0.5f, page(practice).getView().findViewById(FIRST_CHOICE + 1).getAlpha(), 0.01f);
    }

    @Test
    public void mcqButtonWithTwoAnswersChecksOnlyWithTwoPicks() {
        FragmentActivity practice = practice(1, 1);
        goTo(practice, 1);
        View run = page(practice).getView().findViewById(FIRST_CHOICE);
        View eat = page(practice).getView().findViewById(FIRST_CHOICE + 2);

        run.performClick();
        // With only one of the two answers picked, the page's Check() returns false. The check
        // goes through only after the third choice is also picked.
        assertFalse(page(practice).Check());
        eat.performClick();
        tapBar(practice, R.id.bt_check);

        assertTrue(question(practice).isCorrect);
    }

    @Test
    public void mcqPickerMarksTheChoicePicked() {
        FragmentActivity practice = practice(0, 1);
        // The picker is found by its fixed view id. settle lets the selection callback run before
        // the check, and the stored answer is the selected index, "[2]".
        Spinner picker = page(practice).getView().findViewById(5000);
        picker.setSelection(2);
        runner.settle();

        tapBar(practice, R.id.bt_check);

        assertTrue(question(practice).isCorrect);
        assertEquals("[2]", stored(question(practice)));
    }

    @Test
    public void fibTextAcceptsAnyListedAnswerIgnoringCase() {
        FragmentActivity practice = practice(0, 1);
        goTo(practice, 1);
        EditText gap = (EditText) withId(practice, R.id.ed_gap).get(0);
        // The typed "ARE" passes against a listed answer regardless of case, and the stored answer
        // keeps the text as typed, quoted inside the array.
        gap.setText("ARE");

        tapBar(practice, R.id.bt_check);
        assertTrue(question(practice).isCorrect);
        assertEquals("[\"ARE\"]", stored(question(practice)));

        tapBar(practice, R.id.bt_reset);
        ((EditText) withId(practice, R.id.ed_gap).get(0)).setText("is");
        tapBar(practice, R.id.bt_check);
        // "is" is not a listed answer, so the check fails.
        assertFalse(question(practice).isCorrect);
    }

    @Test
    public void matchSortSortedAgainstTheLeftColumnIsRightAndUnsortedWrong() {
        FragmentActivity practice = practice(0, 1);
        goTo(practice, 2);
        // rightGrid is the movable column; sortGrid puts its items in the given order against the
        // left column's rows.
        GridView grid = rightGrid(practice);

        sortGrid(practice, grid, java.util.Arrays.asList("meows", "barks", "moos"));
        tapBar(practice, R.id.bt_check);
        assertTrue(question(practice).isCorrect);

        // resetWhole brings back the start state before the second order is tried; with the first
        // two items swapped, the check fails.
        resetWhole(practice);
        sortGrid(practice, grid, java.util.Arrays.asList("barks", "meows", "moos"));
        tapBar(practice, R.id.bt_check);
        assertFalse(question(practice).isCorrect);
    }

    @Test
    public void verticalReorderSortedIsRight() {
        FragmentActivity practice = practice(1, 0);
        // The vertical layout uses the same right grid as match-sort, so sorting it into the
        // listed order is enough to be marked right.
        assertEquals("vertical", question(practice).getQuestionLayout());

        sortGrid(practice, rightGrid(practice), java.util.Arrays.asList("Wake up.", "Brush your teeth.", "Go to school."));
        tapBar(practice, R.id.bt_check);

        assertTrue(question(practice).isCorrect);
    }

    /**
     * Labelling reports its limits in a dialog, so the message is read from the detail text of the
     * most recent one.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_detail)).getText().toString();
    }

    @Test
    public void labellingTakesExactlyAsManyWordsAsAnswers() {
        FragmentActivity practice = practice(0, 1);
        goTo(practice, 3);

        // With one word picked for two answers, the check shows the no-word message and leaves
        // play status false.
        tapWord(practice, "go");
        tapBar(practice, R.id.bt_check);
        assertEquals(practice.getString(R.string.TEXT_LABELLING_NO_WORD), dialogText());
        assertFalse(question(practice).getPlayStatus());

        tapWord(practice, "eat");
        // A third word over the limit is refused with the limit dialog, so only "go" and "eat"
        // stay picked. The stored answer lists their word positions.
        tapWord(practice, "lunch.");
        assertEquals(practice.getString(R.string.TEXT_LABELLING_LIMIT), dialogText());

        tapBar(practice, R.id.bt_check);
        assertTrue(question(practice).isCorrect);
        assertEquals("[3, 7]", stored(question(practice)));
    }

    @Test
    public void fibTextShowsTextAroundLineBreaks() {
        // A word wider than the row (text here measures about a pixel a character), so the
        // line break after it comes on a full row.
        String longWord = new String(new char[700]).replace('\0', 'w');
        // The first line break follows a full row and the text contains a word tag. Each of the
        // tagged word and the gap must be drawn exactly once, neither dropped nor repeated across
        // the breaks.
        FragmentActivity practice = practiceOwn(ownQuestion("FIB", "text", "", texts(longWord + " <br/> Read:<br/><word>Note</word> They", "gap", "happy."),
                "[]", "[[\"are\"]]"));

        assertEquals(1, withText(practice, "Note").size());
        assertEquals(1, withId(practice, R.id.ed_gap).size());
    }

    @Test
    public void labellingOverTwoLinesIsRestoredWhenTheTopicOpensAgain() {
        FragmentActivity practice = practiceOwn(ownQuestion("LABELLING", "", "", texts("Yesterday I go to school.<br/>Then I eat lunch."),
                "[]", "[3, 8]"));
        // settle lets the words be laid out in rows before they are tapped; the two answers sit on
        // different lines on either side of the break.
        runner.settle();
        tapWord(practice, "go");
        tapWord(practice, "eat");
        tapBar(practice, R.id.bt_check);

        // Reopening reads the saved response, so the question must come back both played and
        // correct.
        FragmentActivity again = openAgain(practice);

        assertTrue(question(again).getPlayStatus());
        assertTrue(question(again).isCorrect);
    }

    @Test
    public void matchSortWithACommaInAChoiceIsRestoredWhenTheTopicOpensAgain() {
        FragmentActivity practice = practiceOwn(ownQuestion("MATCHSORT", "", "", texts("cat", "dog", "cow"),
                texts("meows, purrs", "barks", "moos"), "[]"));
        answerRight(practice);
        tapBar(practice, R.id.bt_check);

        FragmentActivity again = openAgain(practice);

        // The grid is read from the reopened activity, so it shows only what was restored from
        // storage.
        assertEquals("1", ((BaseElement) rightGrid(again).getAdapter().getItem(0)).getType());
    }
}
