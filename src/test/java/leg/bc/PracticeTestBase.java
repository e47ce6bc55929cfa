/*
 * Supplies the user-level actions the practice tests share. It opens practice for a saved pack or
 * for a pack built from inline JSON, finds the visible question page and its question, finds views
 * by text or id, and taps, drags or sorts them. Most actions end with runner.settle(), so queued
 * work runs before the next step inspects the screen. page() anchors most helpers, and view()
 * reads that page's question view through reflection. answerRight() dispatches on question type to
 * the matching helper, so a test can answer a question without knowing its layout.
 */
package leg.bc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import app.pack.QuestionDatabase;
import app.question.fib.BaseQuestionView;
import app.review.ui.BaseQuestionFragment;
import app.screen.packs.SavedPackLoader;
import bc.leg.R;
import leg.bc.learnenglishgrammar.activity.topic.TopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

/**
 * Helpers to play questions as a user does: open a topic, find views by their text, tap them.
 */
public abstract class PracticeTestBase extends AppTestBase {

    /** Installs the app, opens the pack's topic list and taps the topic: the practice screen. */
    protected FragmentActivity practice(int pack, int topic) {
        installed();
        // The index counts in the saved arrangement. The pack travels in the "item" extra, the
        // same extra DeepLinkTest reads back from TopicActivity.
        Pack chosen = new SavedPackLoader(context()).getArrangedPacks().get(pack);
        runner.start(new Intent(context(), TopicActivity.class).putExtra("item", chosen));
        return openTopic(topic);
    }

    /** Taps the topic on the topic list on screen: the practice screen. */
    protected FragmentActivity openTopic(int topic) {
        RecyclerView list = runner.top().findViewById(R.id.topic_item_recyclerView);
        // Laid out by hand, because a RecyclerView binds no rows before layout and the row to
        // click would have no view holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(topic).itemView.performClick();
        return (FragmentActivity) runner.settle();
    }

    /**
     * Installs the app, adds a pack of one topic holding the given questions (pack-file JSON), as
     * the app installs a pack file, and opens that topic.
     */
    protected FragmentActivity practiceOwn(String questions) {
        installed();
        // The file name and the guid OWNQP001 are fixed, so each call overwrites the same file;
        // the guid is how the inserted pack is found again below.
        java.io.File file = new java.io.File(context().getFilesDir(), "own.json");
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(file, "{\"guid\": \"OWNQP001\", \"title\": \"Own\", "
                    + "\"topics\": [{\"title\": \"Own\", \"questions\": [" + questions + "]}]}", "utf-8");
        } catch (java.io.IOException e) {
            // An IOException fails the test as an AssertionError, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
        // The file goes through PackLoader.parsePack and insertPack, the same route as an
        // installed pack file.
        new QuestionDatabase(context()).insertPack(app.grammar.util.PackLoader.parsePack(context(), file.getPath(), false));
        // If no pack carries that guid, no topic screen starts, and openTopic then works on
        // whatever screen is on top.
        for (Pack pack : Pack.findPacks(context())) {
            if (pack.getGuid().equals("OWNQP001")) {
                runner.start(new Intent(context(), TopicActivity.class).putExtra("item", pack));
            }
        }
        return openTopic(0);
    }

    /** One question of the pack-file format; body, choices and answers are JSON arrays. */
    protected static String ownQuestion(String type, String response, String options, String body, String choices, String answers) {
        // Arguments are pasted into the JSON text as they stand. type, response and options must
        // be plain words without quotes, while body, choices and answers must already be JSON
        // arrays. The layout, model paragraph and one-line command label are fixed.
        return "{\"questionType\": \"" + type + "\", \"responseType\": \"" + response + "\", \"questionLayout\": \"\", "
                + "\"optionsLayout\": \"" + options + "\", \"commandLabel\": [{\"data\": \"Do it.\", \"type\": \"text\"}], "
                + "\"questionBody\": " + body + ", \"leftCol\": [], \"rightCol\": [], \"choices\": " + choices + ", "
                + "\"answers\": " + answers + ", \"modelParagraph\": \"\"}";
    }

    /** Text elements of the pack-file format, "gap" for a gap. */
    protected static String texts(String... items) {
        List<String> elements = new ArrayList<>();
        for (String item : items) {
            // "gap" becomes the bare JSON string "gap" and anything else becomes a text element;
            // texts("I", "gap") gives [{"data": "I", "type": "text"}, "gap"]. Items go in
            // unescaped.
            elements.add(item.equals("gap") ? "\"gap\"" : "{\"data\": \"" + item + "\", \"type\": \"text\"}");
        }
        return "[" + String.join(", ", elements) + "]";
    }

    /** Taps Reset on a played question and chooses to reset the whole question. */
    protected void resetWhole(FragmentActivity practice) {
        tapBar(practice, R.id.bt_reset);
        // The reset dialog offers a whole reset and a partial one (bt_some_reset); this clicks the
        // whole one on the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_whole_reset).performClick();
        runner.settle();
    }

    /** Leaves practice with Back and opens the same topic again. */
    protected FragmentActivity openAgain(FragmentActivity practice) {
        // Back returns to the topic list, whose topic 0 is tapped again; the practice object
        // passed in is stale afterwards.
        practice.onBackPressed();
        runner.settle();
        return openTopic(0);
    }

    /** The question page on screen. */
    protected BaseQuestionFragment page(FragmentActivity activity) {
        // Takes the first visible question page the fragment manager holds, or null when none is
        // visible, so callers then fail on their next call.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseQuestionFragment && fragment.isVisible()) {
                return (BaseQuestionFragment) fragment;
            }
        }
        return null;
    }

    protected BaseQuestionView view(FragmentActivity activity) {
        try {
            // The page keeps its question view in the private field mBaseQuestion. If the field is
            // renamed, the test fails with an AssertionError.
            java.lang.reflect.Field field = BaseQuestionFragment.class.getDeclaredField("mBaseQuestion");
            field.setAccessible(true);
            return (BaseQuestionView) field.get(page(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected Question question(FragmentActivity activity) {
        // Taken fresh from the visible page, so after paging it is the new page's question.
        return view(activity).getQuestion();
    }

    /** Shows page i by tapping Next from the first page. */
    protected void goTo(FragmentActivity activity, int index) {
        // Counts Next taps from wherever the screen is, so it reaches page index only when called
        // on the first page.
        for (int i = 0; i < index; i++) {
            tapBar(activity, R.id.bt_next);
        }
    }

    protected void tapBar(FragmentActivity activity, int id) {
        // Looks the id up in the visible page's own view, so bar buttons of hidden pages are not
        // hit.
        page(activity).getView().findViewById(id).performClick();
        runner.settle();
    }

    /** Every visible text view of the page whose text is the given one, in layout order. */
    protected List<TextView> withText(FragmentActivity activity, String text) {
        List<TextView> found = new ArrayList<>();
        collect(page(activity).getView(), text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden tiles never
        // match. Text is compared after trimming.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Every view of the page with the given id, in layout order. */
    protected List<View> withId(FragmentActivity activity, int id) {
        List<View> found = new ArrayList<>();
        collectId(page(activity).getView(), id, found);
        return found;
    }

    private static void collectId(View view, int id, List<View> found) {
        // Unlike withText, hidden views are included, so gap lists keep their full count and
        // order.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectId(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    protected void tapText(FragmentActivity activity, String text) {
        // The first match in layout order is tapped; a text with no match throws
        // IndexOutOfBoundsException.
        withText(activity, text).get(0).performClick();
        runner.settle();
    }

    /** The answer stored for the question, or null. */
    protected String stored(Question question) {
        android.database.Cursor cursor = new QuestionDatabase(context()).queryUserResponses(question.getqID());
        // Only the first row is read. Its responseData blob becomes a String in the platform
        // default charset, or null when no row exists, and the cursor is closed before returning.
        String response = cursor.moveToFirst() ? new String(cursor.getBlob(cursor.getColumnIndexOrThrow("responseData"))) : null;
        cursor.close();
        return response;
    }

    /** Answers the question on screen rightly, by type, as a user would. */
    protected void answerRight(FragmentActivity activity) {
        Question question = question(activity);
        // Answer numbers are 1-based choice numbers, hence the - 1 wherever they index choices.
        List<Object> answers = question.getAnswers();
        List<BaseElement> choices = question.getChoice();
        String type = question.getQuestionType();
        // Tile FIB taps each right tile, and taps gap i only when there are several answers; with
        // one answer only the tile is tapped.
        if (type.equals("FIB") && !question.getResponseType().equals("text")) {
            List<View> gaps = withId(activity, R.id.bt_gap);
            for (int i = 0; i < answers.size(); i++) {
                tapText(activity, choices.get(number(answers.get(i)) - 1).getData());
                if (answers.size() > 1) {
                    gaps.get(i).performClick();
                    runner.settle();
                }
            }
        } else if (type.equals("FIB")) {
            // Typed FIB sets each ed_gap to its answer; a list answer supplies its first entry.
            List<View> gaps = withId(activity, R.id.ed_gap);
            for (int i = 0; i < answers.size(); i++) {
                Object answer = answers.get(i);
                ((android.widget.EditText) gaps.get(i)).setText(answer instanceof List ? (String) ((List<?>) answer).get(0) : answer.toString());
            }
        } else if (type.equals("MCQ") && question.getResponseType().equals("button")) {
            for (Object answer : answers) {
                // Button MCQ: choice n is the view with id FIRST_CHOICE_ID + n - 1, clicked once
                // per right answer.
                page(activity).getView().findViewById(app.question.fib.BaseQuestionView.FIRST_CHOICE_ID + number(answer) - 1).performClick();
            }
        } else if (type.equals("MCQ")) {
            ((android.widget.Spinner) page(activity).getView().findViewById(5000)).setSelection(number(answers.get(0)));
        } else if (type.equals("GROUPING")) {
            // Grouping answers hold one JsonArray with a group number per body option. Each option
            // is tapped, then the choice naming its group.
            com.google.gson.JsonArray groups = (com.google.gson.JsonArray) answers.get(0);
            for (int i = 0; i < groups.size(); i++) {
                tapText(activity, question.getQuestionBody().get(i).getData());
                tapText(activity, choices.get(groups.get(i).getAsInt() - 1).getData());
            }
        } else if (type.equals("MATCHSORT") || !question.getQuestionLayout().equals("horizontal") && type.equals("REORDERING")) {
            List<String> order = new ArrayList<>();
            for (BaseElement choice : choices) {
                order.add(choice.getData());
            }
            sortGrid(activity, rightGrid(activity), order);
        } else if (type.equals("REORDERING")) {
            // Horizontal reordering drags the choices, in listed order, to the end of the first
            // row.
            for (BaseElement word : choices) {
                drag(activity, word.getData(), ((app.question.fib.ReorderQuestionView) view(activity)).rows.get(0));
            }
        } else if (type.equals("LABELLING")) {
            // Labelling splits the first body element on whitespace; each answer is the 1-based
            // index of the word to tap.
            String[] words = question.getQuestionBody().get(0).getData().split("\\s+");
            for (Object answer : answers) {
                tapWord(activity, words[number(answer) - 1]);
            }
        }
        runner.settle();
    }

    private static int number(Object answer) {
        // Parsed as a double because an answer may print as 2 or 2.0; the cast drops the fraction,
        // so "2.0" gives 2.
        return (int) Double.parseDouble(answer.toString());
    }

    /** Drags the grid's items into the given order, as a user does with the drag-reorder grid. */
    protected void sortGrid(FragmentActivity practice, GridView grid, List<String> order) {
        // Each pass moves one item into slot target, so the slots before it already hold the
        // wanted items. For order [a, b] on a grid showing [b, a], the first pass drags a from
        // slot 1 onto slot 0.
        for (int target = 0; target < order.size(); target++) {
            runner.settle();
            // Measured and laid out again every pass, exactly 600 px wide and at most 2000 px
            // high, because the previous drag changes which child sits where.
            grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            grid.layout(0, 0, 600, grid.getMeasuredHeight());
            int from = itemsOf(grid).indexOf(order.get(target));
            View to = grid.getChildAt(target);
            long now = SystemClock.uptimeMillis();
            // The press goes to the item's text view at (1, 1). The move and release go to the
            // grid at the centre of the target child, and all three events share one timestamp.
            grid.getChildAt(from).findViewById(R.id.item_tv).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (to.getLeft() + to.getRight()) / 2f, (to.getTop() + to.getBottom()) / 2f, 0));
            grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (to.getLeft() + to.getRight()) / 2f, (to.getTop() + to.getBottom()) / 2f, 0));
        }
        runner.settle();
    }

    protected static List<String> itemsOf(GridView grid) {
        // Reads the adapter's data order, the order the sorting is measured against.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(((BaseElement) grid.getAdapter().getItem(i)).getData());
        }
        return items;
    }

    protected GridView rightGrid(FragmentActivity practice) {
        // The last visible grid in layout order wins, because the loop keeps overwriting found;
        // null when no grid is visible.
        GridView found = null;
        for (View grid : gridsOf(page(practice).getView())) {
            if (grid.getVisibility() == View.VISIBLE) {
                found = (GridView) grid;
            }
        }
        return found;
    }

    protected static List<View> gridsOf(View view) {
        List<View> grids = new ArrayList<>();
        // A GridView is collected without searching inside it.
        if (view instanceof GridView) {
            grids.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                grids.addAll(gridsOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return grids;
    }

    protected void tapWord(FragmentActivity practice, String word) {
        View item = withText(practice, word).get(0);
        // Climbs from the matched text to the enclosing view tagged with ReorderItemTag, which
        // takes the click; the word must sit inside such a view.
        while (!(item.getTag() instanceof app.question.fib.ReorderItemTag)) {
            item = (View) item.getParent();
        }
        item.performClick();
        runner.settle();
    }

    /** Drags a word to the end of a row, as Android reports a drag and drop. */
    protected void drag(FragmentActivity practice, String word, android.widget.LinearLayout row) {
        View item = withText(practice, word).get(0);
        while (!(item.getTag() instanceof app.question.fib.ReorderItemTag)) {
            item = (View) item.getParent();
        }
        // The row's OnDragListener is pulled out and called directly, so no real drag session is
        // needed.
        View.OnDragListener listener = dragListenerOf(row);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // Events follow a drop's order: started, entered, drop, ended. The item travels as the
            // local state, and the result flag is true only on the drop.
            listener.onDrag(row, DragEvent.obtain(action, 10000, 0, 0, 0, 0, item, null, null, null, null, action == DragEvent.ACTION_DROP));
        }
        runner.settle();
    }

    protected static View.OnDragListener dragListenerOf(View row) {
        try {
            // View keeps its listeners in the private mListenerInfo object, whose mOnDragListener
            // field holds the row's listener; a missing field fails the test with an
            // AssertionError.
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(row);
            java.lang.reflect.Field drag = listeners.getClass().getDeclaredField("mOnDragListener");
            drag.setAccessible(true);
            return (View.OnDragListener) drag.get(listeners);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected String wordsShown(FragmentActivity practice) {
        List<String> shown = new ArrayList<>();
        // Only tv_reorder views under q_fib_root count, joined by single spaces in layout order.
        collectWords(page(practice).getView().findViewById(R.id.q_fib_root), shown);
        return String.join(" ", shown);
    }

    protected static void collectWords(View view, List<String> words) {
        // A tv_reorder view is read but not searched further; other groups are searched
        // recursively.
        if (view.getId() == R.id.tv_reorder) {
            words.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectWords(((android.view.ViewGroup) view).getChildAt(i), words);
            }
        }
    }

    protected static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * BUTTON_POSITIVE under a short name for dialogButton calls.
     */
    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}
