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

    private static final int FIRST_CHOICE = app.question.fib.BaseQuestionView.FIRST_CHOICE_ID;

    @Test
    public void mcqButtonMarksThePickAndAnswerShowsTheRightOne() {
        FragmentActivity practice = practice(0, 0);
        goTo(practice, 3);
        View picked = page(practice).getView().findViewById(FIRST_CHOICE + 1);
        picked.performClick();

        tapBar(practice, R.id.bt_check);

        assertTrue(question(practice).isCorrect);
        assertEquals("[1]", stored(question(practice)));

        tapBar(practice, R.id.bt_reset);
        page(practice).getView().findViewById(FIRST_CHOICE).performClick();
        tapBar(practice, R.id.bt_check);
        assertFalse(question(practice).isCorrect);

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
        assertFalse(page(practice).Check());
        eat.performClick();
        tapBar(practice, R.id.bt_check);

        assertTrue(question(practice).isCorrect);
    }

    @Test
    public void mcqPickerMarksTheChoicePicked() {
        FragmentActivity practice = practice(0, 1);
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
        gap.setText("ARE");

        tapBar(practice, R.id.bt_check);
        assertTrue(question(practice).isCorrect);
        assertEquals("[\"ARE\"]", stored(question(practice)));

        tapBar(practice, R.id.bt_reset);
        ((EditText) withId(practice, R.id.ed_gap).get(0)).setText("is");
        tapBar(practice, R.id.bt_check);
        assertFalse(question(practice).isCorrect);
    }

    /** Drags the grid's items into the given order, as a user does with the drag-reorder grid. */
    private void sortGrid(FragmentActivity practice, GridView grid, List<String> order) {
        for (int target = 0; target < order.size(); target++) {
            runner.settle();
            grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            grid.layout(0, 0, 600, grid.getMeasuredHeight());
            int from = itemsOf(grid).indexOf(order.get(target));
            View to = grid.getChildAt(target);
            long now = SystemClock.uptimeMillis();
            grid.getChildAt(from).findViewById(R.id.item_tv).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (to.getLeft() + to.getRight()) / 2f, (to.getTop() + to.getBottom()) / 2f, 0));
            grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (to.getLeft() + to.getRight()) / 2f, (to.getTop() + to.getBottom()) / 2f, 0));
        }
        runner.settle();
    }

    private static List<String> itemsOf(GridView grid) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(((BaseElement) grid.getAdapter().getItem(i)).getData());
        }
        return items;
    }

    private GridView rightGrid(FragmentActivity practice) {
        GridView found = null;
        for (View grid : gridsOf(page(practice).getView())) {
            if (grid.getVisibility() == View.VISIBLE) {
                found = (GridView) grid;
            }
        }
        return found;
    }

    private static List<View> gridsOf(View view) {
        List<View> grids = new ArrayList<>();
        if (view instanceof GridView) {
            grids.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                grids.addAll(gridsOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return grids;
    }

    @Test
    public void matchSortSortedAgainstTheLeftColumnIsRightAndUnsortedWrong() {
        FragmentActivity practice = practice(0, 1);
        goTo(practice, 2);
        GridView grid = rightGrid(practice);

        sortGrid(practice, grid, java.util.Arrays.asList("meows", "barks", "moos"));
        tapBar(practice, R.id.bt_check);
        assertTrue(question(practice).isCorrect);

        tapBar(practice, R.id.bt_reset);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_whole_reset).performClick();
        sortGrid(practice, grid, java.util.Arrays.asList("barks", "meows", "moos"));
        tapBar(practice, R.id.bt_check);
        assertFalse(question(practice).isCorrect);
    }

    @Test
    public void verticalReorderSortedIsRight() {
        FragmentActivity practice = practice(1, 0);
        assertEquals("vertical", question(practice).getQuestionLayout());

        sortGrid(practice, rightGrid(practice), java.util.Arrays.asList("Wake up.", "Brush your teeth.", "Go to school."));
        tapBar(practice, R.id.bt_check);

        assertTrue(question(practice).isCorrect);
    }

    private void tapWord(FragmentActivity practice, String word) {
        View item = withText(practice, word).get(0);
        while (!(item.getTag() instanceof app.question.fib.ReorderItemTag)) {
            item = (View) item.getParent();
        }
        item.performClick();
        runner.settle();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_detail)).getText().toString();
    }

    @Test
    public void labellingTakesExactlyAsManyWordsAsAnswers() {
        FragmentActivity practice = practice(0, 1);
        goTo(practice, 3);

        tapWord(practice, "go");
        tapBar(practice, R.id.bt_check);
        assertEquals(practice.getString(R.string.TEXT_LABELLING_NO_WORD), dialogText());
        assertFalse(question(practice).getPlayStatus());

        tapWord(practice, "eat");
        tapWord(practice, "lunch.");
        assertEquals(practice.getString(R.string.TEXT_LABELLING_LIMIT), dialogText());

        tapBar(practice, R.id.bt_check);
        assertTrue(question(practice).isCorrect);
        assertEquals("[3, 7]", stored(question(practice)));
    }
}
