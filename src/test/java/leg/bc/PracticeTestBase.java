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

import java.util.ArrayList;
import java.util.List;

import app.pack.QuestionDatabase;
import app.question.fib.BaseQuestionView;
import app.review.ui.BaseQuestionFragment;
import app.screen.packs.SavedPackLoader;
import bc.leg.R;
import leg.bc.learnenglishgrammar.activity.topic.TopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.Question;

/**
 * Helpers to play questions as a user does: open a topic, find views by their text, tap them.
 */
public abstract class PracticeTestBase extends AppTestBase {

    /** Installs the app, opens the pack's topic list and taps the topic: the practice screen. */
    protected FragmentActivity practice(int pack, int topic) {
        installed();
        Pack chosen = new SavedPackLoader(context()).getArrangedPacks().get(pack);
        Activity topics = runner.start(new Intent(context(), TopicActivity.class).putExtra("item", chosen));
        RecyclerView list = topics.findViewById(R.id.topic_item_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(topic).itemView.performClick();
        return (FragmentActivity) runner.settle();
    }

    /** The question page on screen. */
    protected BaseQuestionFragment page(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseQuestionFragment && fragment.isVisible()) {
                return (BaseQuestionFragment) fragment;
            }
        }
        return null;
    }

    protected BaseQuestionView view(FragmentActivity activity) {
        try {
            java.lang.reflect.Field field = BaseQuestionFragment.class.getDeclaredField("mBaseQuestion");
            field.setAccessible(true);
            return (BaseQuestionView) field.get(page(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected Question question(FragmentActivity activity) {
        return view(activity).getQuestion();
    }

    /** Shows page i by tapping Next from the first page. */
    protected void goTo(FragmentActivity activity, int index) {
        for (int i = 0; i < index; i++) {
            tapBar(activity, R.id.bt_next);
        }
    }

    protected void tapBar(FragmentActivity activity, int id) {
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
        withText(activity, text).get(0).performClick();
        runner.settle();
    }

    /** The answer stored for the question, or null. */
    protected String stored(Question question) {
        android.database.Cursor cursor = new QuestionDatabase(context()).queryUserResponses(question.getqID());
        String response = cursor.moveToFirst() ? new String(cursor.getBlob(cursor.getColumnIndexOrThrow("responseData"))) : null;
        cursor.close();
        return response;
    }

    protected static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
}
