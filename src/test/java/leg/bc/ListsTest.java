/*
 * Exercises the practice pack list, a pack's topic list and the test pack list through real
 * screens opened from home, plus two presenter calculations run without any screen. Screen tests
 * lay out each RecyclerView by hand so view holders exist, then tap rows and toolbar actions. They
 * check both what is shown and what was stored, through Pack.findPacks, Topic.findTopics,
 * QuestionDatabase and SavedPackLoader. Edit mode is entered and left by firing the same toolbar
 * action twice. The presenter tests feed fixed packs or topics and compare the resulting rows or
 * average.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.adapter.PackAdapter;
import app.pack.QuestionCache;
import app.pack.QuestionDatabase;
import app.screen.packs.PackListPresenter;
import app.screen.packs.SavedPackLoader;
import app.topic.list.TopicPresenterImpl;
import bc.leg.R;
import leg.bc.learnenglishgrammar.activity.MainActivity;
import leg.bc.learnenglishgrammar.activity.TestModeActivity;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;
import leg.bc.learnenglishgrammar.activity.pack.PackActivity;
import leg.bc.learnenglishgrammar.activity.topic.TopicActivity;
import leg.bc.models.Pack;
import leg.bc.models.PackItem;
import leg.bc.models.Topic;

/**
 * The practice pack list, a pack's topic list and the test pack list.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestBase {

    private PackActivity packList() {
        // Taps the practice tile on a freshly installed home screen and expects the pack list.
        return as(tap(installed(), R.id.firstPage_bgPractice_imageView), PackActivity.class);
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A RecyclerView binds no view holders before layout, so findViewHolderForAdapterPosition
        // would return null. The tall 4000-pixel frame lets rows further down be bound too.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String rowText(RecyclerView list, int position) {
        // Pack rows and topic rows are both read through itemPack_packName_textView, so the topic
        // rows carry the same ids.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.itemPack_packName_textView)).getText().toString();
    }

    private static void menu(Activity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit_pack, 0);
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private TopicActivity topicsOf(PackActivity packs, int position) {
        list(packs, R.id.pack_item_recyclerView).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Clicking a pack row starts the topic list; settle() returns the new top screen, expected
        // to be TopicActivity.
        return as(runner.settle(), TopicActivity.class);
    }

    @Test
    public void packListShowsTheNinePacksWithAnAdRowEveryFourthRow() {
        RecyclerView list = list(packList(), R.id.pack_item_recyclerView);

        // Nine packs plus ad rows at positions 3 and 7 make 11 items. View type 1 marks the ad
        // rows, so packs sit at 0–2, 4–6 and 8–10, which is why position 4 holds Elementary Pack
        // 2.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(3));
        assertEquals(1, list.getAdapter().getItemViewType(7));
        assertEquals("Beginner Pack 1", rowText(list, 0));
        assertEquals("Elementary Pack 1", rowText(list, 2));
        assertEquals("Elementary Pack 2", rowText(list, 4));
        // A pack never played shows its progress as "0 %".
        assertEquals("0 %", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.itemPack_packPercent_textView)).getText().toString());
    }

    @Test
    public void editModeDragSavesTheNewOrderForTheNextVisit() {
        PackActivity packs = packList();
        menu(packs);
        RecyclerView list = list(packs, R.id.pack_item_recyclerView);
        // In edit mode the ad rows are gone, leaving the nine packs.
        assertEquals(9, list.getAdapter().getItemCount());

        ((PackAdapter) list.getAdapter()).onItemMoved(0, 1);
        menu(packs);

        assertEquals("BCQP0002", new SavedPackLoader(context()).getArrangedPacks().get(0).getGuid());
        // Closing the list and opening it again from home shows the swapped order is read back
        // from storage, not just held by the old adapter.
        packs.finish();
        runner.settle();
        PackActivity again = as(tap(runner.top(), R.id.firstPage_bgPractice_imageView), PackActivity.class);
        assertEquals("Beginner Pack 2", rowText(list(again, R.id.pack_item_recyclerView), 0));
    }

    @Test
    public void resetIconClearsThePacksProgressAndAnswers() {
        PackActivity packs = packList();
        Pack first = Pack.findPacks(context()).get(0);
        List<Topic> topics = Topic.findTopics(context(), first.getQpID());
        QuestionDatabase database = new QuestionDatabase(context());
        String topicId = String.valueOf(topics.get(0).getTopicId());
        // Seeds progress and a stored answer for the first question of the pack's first topic, so
        // the reset has something to clear.
        database.updateTopicProgress(50, topicId);
        database.saveUserResponse(database.getQuestionIdsForTopic(topicId).get(0), topicId, "[1]", true);
        menu(packs);

        // The refresh icon is tapped while the list is in edit mode, and the reset happens only
        // after its dialog is confirmed.
        list(packs, R.id.pack_item_recyclerView).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.itemPack_refresh_imageView).performClick();
        confirm();

        // Three stores must be cleared: the topic's progress, its saved answers and the pack's own
        // progress.
        assertEquals(0, Topic.findTopics(context(), first.getQpID()).get(0).getProgress());
        assertTrue(database.getResponseIdsForTopic(topicId).isEmpty());
        assertEquals(0, Pack.findPacks(context()).get(0).getProgress());
    }

    @Test
    public void topicListShowsTheTopicsAndATapOpensPractice() {
        TopicActivity topics = topicsOf(packList(), 0);
        RecyclerView list = list(topics, R.id.topic_item_recyclerView);
        assertEquals("Simple Present", rowText(list, 0));
        assertEquals("Have got", rowText(list, 1));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity practice = runner.settle();

        assertEquals(MainActivity.class, practice.getClass());
        // Tapping the first topic fills QuestionCache with its four questions, the first being the
        // FIB one.
        assertEquals(4, QuestionCache.getCachedQuestions().size());
        assertEquals("FIB", QuestionCache.getCachedQuestions().get(0).getQuestionType());
    }

    @Test
    public void returningFromPracticeShowsTheProgressAndSavesThePackAverage() {
        TopicActivity topics = topicsOf(packList(), 0);
        list(topics, R.id.topic_item_recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity practice = runner.settle();
        Topic first = Topic.findTopics(context(), Pack.findPacks(context()).get(0).getQpID()).get(0);
        // Writing 50 % straight into the database while practice is open lets the test check only
        // what returning does with it.
        new QuestionDatabase(context()).updateTopicProgress(50, String.valueOf(first.getTopicId()));

        practice.onBackPressed();
        // Back must land on the same TopicActivity instance. It then shows 50 % and stores a pack
        // average of 25, both in the pack table and in the saved arrangement.
        assertEquals(topics, runner.settle());

        assertEquals("50 %", ((TextView) list(topics, R.id.topic_item_recyclerView).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.itemPack_packPercent_textView)).getText().toString());
        assertEquals(25, Pack.findPacks(context()).get(0).getProgress());
        assertEquals(25, new SavedPackLoader(context()).getArrangedPacks().get(0).getProgress());
    }

    @Test
    public void editModeResetsOneTopic() {
        PackActivity packs = packList();
        Topic second = Topic.findTopics(context(), Pack.findPacks(context()).get(0).getQpID()).get(1);
        String topicId = String.valueOf(second.getTopicId());
        // Puts 75 % on the pack's second topic before opening its list, so row 1 has progress to
        // reset.
        new QuestionDatabase(context()).updateTopicProgress(75, topicId);
        TopicActivity topics = topicsOf(packs, 0);
        menu(topics);

        list(topics, R.id.topic_item_recyclerView).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.itemPack_refresh_imageView).performClick();
        confirm();

        assertEquals(0, Topic.findTopics(context(), Pack.findPacks(context()).get(0).getQpID()).get(1).getProgress());
    }

    @Test
    public void testPackListOpensTestModeForTheTappedPack() {
        FirstActivity home = installed();
        Activity testList = tap(home, R.id.firstPage_bgTest_imageView);
        RecyclerView list = list(testList, R.id.topicTestMode_item_recyclerView);
        // The test pack list also has 11 items, and position 1 is expected to carry BCQP0002 into
        // TestModeActivity through the "item" extra.
        assertEquals(11, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent test = started(testList);

        assertEquals(TestModeActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("BCQP0002", ((Pack) test.getParcelableExtra("item")).getGuid());
    }

    @Test
    public void adRowsFillEveryIntervalthSlotBetweenThePacks() {
        List<PackItem> rendered = new ArrayList<>();
        // Five packs A to E and a banner interval of 3 are supplied by overriding the loader and
        // the count provider.
        PackListPresenter presenter = new PackListPresenter(new RecordingRenderer(rendered), null, null,
                new SavedPackLoader(context()) {
                    @Override
                    public ArrayList<Pack> getArrangedPacks() {
                        return new ArrayList<>(Arrays.asList(new Pack("A", "A"), new Pack("B", "B"), new Pack("C", "C"),
                                new Pack("D", "D"), new Pack("E", "E")));
                    }
                }, new app.screen.packs.PackCountProvider(context()) {
                    @Override
                    public int getBannerInterval() {
                        return 3;
                    }
                }, null, null);

        // With interval 3, every third slot is an ad: A, B, ad, C, D, ad, E. So positions 2 and 5
        // are ads, and the trailing E gets none.
        presenter.loadPacks();

        StringBuilder rows = new StringBuilder();
        for (PackItem item : rendered) {
            // A PackItem without a pack is an ad row and prints as a dash.
            rows.append(item.getPack() == null ? "-" : item.getPack().getGuid());
        }
        assertEquals("AB-CD-E", rows.toString());
    }

    @Test
    public void packAverageIsTheProgressOverTheTopicsWithQuestionsRoundedUp() {
        // All collaborators are null; only the topics field and computeAverageProgress are used.
        TopicPresenterImpl presenter = new TopicPresenterImpl(null, null, null, null, null);
        // Only topics with questions count: (50 + 31) / 2 = 40.5, expected as 41. The 0 % topic
        // without questions is left out.
        presenter.topics = Arrays.asList(topic(50, true), topic(31, true), topic(0, false));

        assertEquals(41, presenter.computeAverageProgress());
    }

    private static Topic topic(int progress, boolean enabled) {
        // Builds a Topic from minimal JSON. One empty question object makes it count as having
        // questions, while an empty array leaves it out of the average.
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("title", "t");
        com.google.gson.JsonArray questions = new com.google.gson.JsonArray();
        if (enabled) {
            questions.add(new com.google.gson.JsonObject());
        }
        json.add("questions", questions);
        Topic topic = new Topic(json);
        topic.setProgress(progress);
        return topic;
    }

    /**
     * Keeps only what renderItems receives, since the interval test reads nothing else.
     */
    private static class RecordingRenderer implements app.screen.packs.PackListRenderer {
        private final List<PackItem> rendered;

        RecordingRenderer(List<PackItem> rendered) {
            this.rendered = rendered;
        }

        @Override
        public void renderPack(Pack pack) {
        }

        @Override
        public void renderItems(List<PackItem> items) {
            rendered.addAll(items);
        }

        @Override
        public void renderSelected(Pack pack) {
        }

        @Override
        public void renderGrid(List<PackItem> list) {
        }

        @Override
        public void renderRows(List<PackItem> items) {
        }
    }
}
