/*
 * Runs a practice session over the question list held by `DataStore`, showing one question
 * fragment at a time in the container and replacing it on next, previous or a pick from the result
 * screen. The current position is a static index shared by `Next`, `Previous`, `gotoQuestion`, the
 * back handler and the analytics calls, and it is set back to 0 in `onDestroy`. Running past the
 * last question, or backing out, checks the saved purchase list and, for an unbought pack, offers
 * a buy dialog that leads to `PurchaseItemActivity`. Answered questions feed a topic progress
 * percentage written through `DataBaseHelper`.
 */
package leg.bc.learnenglishgrammar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bc.leg.R;

import java.util.List;

import leg.bc.datastore.DataBaseHelper;
import leg.bc.datastore.DataStore;
import leg.bc.fragment.QuestionPracticeFragment1;
import leg.bc.fragment.ResultFragment;
import leg.bc.fragment.question.questiontype.DatabaseListener;
import leg.bc.models.Question;
import leg.bc.utils.AnalyticsTracker;
import leg.bc.utils.GeneralUtils;
import leg.bc.utils.SettingUtils;
import leg.bc.utils.SharePrefs;

public class MainActivity extends FragmentActivity implements QuestionPracticeFragment1.OnQuestionInteractionListener
        , ResultFragment.OnQuestionResultInteractionListener, DatabaseListener {

    private static final String TAG = "MainActivity";

    /**
     * Static, so the position is shared by every instance of this activity; callers must keep it
     * within 0 to size - 1 of the question list before indexing with it.
     */
    private static int index_question = 0;
    /**
     * Filled from `DataStore` in `onCreate` and indexed by `index_question` everywhere else.
     */
    private static List<Question> questions;
    private AlertDialog dialog = null;

    /**
     * Set when the buy dialog opens, so a second back press finishes instead of showing it again;
     * `Previous` clears it.
     */
    private boolean showedDialogBuy;
    private String mPackId;
    private String mPackName;
    private String mTopicName;
    /**
     * This GUID, not `mPackId`, is what fragments receive under the "packId" key and what the
     * purchase check and analytics use.
     */
    private String mPackGUID;
    /**
     * Either "back" or "home"; sent with the back-to-practice analytics event.
     */
    private String mExitType;
    /**
     * Stays null until `Next` runs past the end ("next") or the buy dialog is accepted on the last
     * question ("back"); passed on as "last_buy_from".
     */
    private String mBuyFrom = null;
    private String mTopicID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The list must hold at least one question, because a fresh start reads element 0 below.
        questions = DataStore.getQuestionTest();

        setExitType("back");
        Intent intent = getIntent();
        /* Check if we're recreating from a previously destroyed instance */
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PracticeFragment");
        // A tagged fragment is only found when the activity is rebuilt; otherwise the session
        // starts at the first question.
        if (fragment == null) { // There's no previous saved instance of the fragment
            QuestionPracticeFragment1 mFragment;
            mFragment = new QuestionPracticeFragment1();
            /* Create the Bundle for argument */
            Bundle bundle = new Bundle();
            bundle.putBoolean("practice", true);
            /* Put the argument in the bundle */
            mPackId = intent.getStringExtra("packId");
            mPackGUID = intent.getStringExtra("packGUID");
            mPackName = intent.getStringExtra("packName");
            mTopicName = intent.getStringExtra("topicName");
            mTopicID = intent.getStringExtra("topicID");
            // The fragment's "packId" argument is filled with the GUID, not with the "packId"
            // extra.
            bundle.putString("packId", mPackGUID);
            bundle.putString("packName", mPackName);
            bundle.putString("topicName", mTopicName);
            bundle.putInt("total_question", questions.size());
            Question question = (Question) questions.get(0);
            bundle.putSerializable("question", question);
            /* Setting the bundle object to corresponding fragments */
            mFragment.setArguments(bundle);
            mFragment.setNumQuestion(0);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, mFragment, "PracticeFragment");
            // `commitAllowingStateLoss` lets the replace go through even after state has been
            // saved, at the cost of not restoring it.
            transaction.commitAllowingStateLoss();
        } else {
            // On rebuild every fragment is hidden first and then only the practice fragment is
            // shown again.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            FragmentManager fManager = getSupportFragmentManager();
            for (Fragment view : fragments) {
                fManager.beginTransaction().hide(view).commit();
            }
            fManager.beginTransaction().show(fragment).commit();
        }
    }

    /**
     * Execute onBackPressed Fragment.
     */
    @Override
    public void onBackPressed() {
        Fragment resultFragment = getSupportFragmentManager().findFragmentByTag("ResultFragment");
        // A result screen kept on the back stack under a question opened from it does not count.
        if (resultFragment == null || !resultFragment.isVisible()) {
            // With a question showing: a bought pack finishes at once, an unbought one shows the
            // dialog on the first press and finishes on the next. The analytics number is 1-based,
            // so index 2 is reported as "_3".
            boolean isFound = checkBuyPack();
            AnalyticsTracker.getInstance().eventBackToMainPractice(mExitType, mPackGUID + "_" + mTopicName + "_" + (index_question + 1));
            if (isFound) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            } else {
                if (!showedDialogBuy) {
                    showDialogBuy();
                } else {
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            }
        } else {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    /**
     * Builds a two-button dialog whose texts come from `SettingUtils` keys; "Later" just leaves
     * the activity, "Now" opens the purchase screen and then leaves.
     */
    protected void showDialogBuy() {
        showedDialogBuy = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View child = getLayoutInflater().inflate(R.layout.dialog_2_buttons, null);

        TextView tvTitle = (TextView) child.findViewById(R.id.tv_title);
        String title = SettingUtils.getProperties(getApplicationContext(), "BUY");
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);

        TextView tvDetail = (TextView) child.findViewById(R.id.tv_detail);
        String detail_topic_buy = SettingUtils.getProperties(getApplicationContext(), "BUY_DIALOUGE");
        tvDetail.setText(detail_topic_buy);

        Button btnCancel = (Button) child.findViewById(R.id.bt_cancel);
        Button btnOk = (Button) child.findViewById(R.id.bt_ok);

        String laterBtn = SettingUtils.getProperties(getApplicationContext(), "Later");
        String nowBtn = SettingUtils.getProperties(getApplicationContext(), "NOW");
        btnCancel.setText(laterBtn);
        btnOk.setText(nowBtn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `dialog` is assigned before `show()`, so it is set by the time a button can be
                // clicked.
                dialog.dismiss();
                Log.v(TAG, "showDialogBuy # Later");
                AnalyticsTracker.getInstance().eventBuyDialog("Later");
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A buy started from the last question with no earlier source is recorded as
                // coming from "back".
                if (mBuyFrom == null && index_question == questions.size() - 1) {
                    setBuyFrom("back");
                }
                dialog.dismiss();
                AnalyticsTracker.getInstance().eventBuyDialog("Now");
                Intent intent = new Intent(MainActivity.this, PurchaseItemActivity.class);
                // The SKU comes from `DataStore`'s pack GUID with the "PRE_" prefix removed, e.g.
                // "PRE_B40" becomes "B40".
                String sku = DataStore.getPackGuid().replace("PRE_", "");
                intent.putExtra("BuyId", sku);
                intent.putExtra("last_buy_from", mBuyFrom);
                intent.putExtra("is_getMore", false);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        builder.setView(child);
        dialog = builder.create(); //create the dialog
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Looks for the pack among the comma-separated IDs saved under "TAG_BUY_ITEM", ignoring case.
     * A GUID containing "PRE" loses "PRE_" and has its last character replaced by 1 before the
     * match; any other GUID is compared as it is.
     */
    private boolean checkBuyPack() {
        boolean isFound = false;
        String sku = mPackGUID;
        String rePlaceLastIdSku = sku;
        if (sku.contains("PRE")) {
            sku = sku.replace("PRE_", "");
            rePlaceLastIdSku = sku.substring(0, sku.length() - 1) + "1"; // drop "PRE_" and replace the last character with 1, e.g. PRE_B40 to B41
        }
        // Example: a saved value "B41,C11" splits into two IDs, and "b41" matches the first.
        String[] arrBuy = SharePrefs.getPreferenceString(MainActivity.this, "TAG_BUY_ITEM", "").split(",");
        for (String buyItem :
                arrBuy) {
            if (buyItem.equalsIgnoreCase(rePlaceLastIdSku)) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    @Override
    public void OnInteraction(Bundle data) {
        // "next" wins over "prev"; a bundle with neither flag opens the result screen.
        boolean next = data.getBoolean("next");
        boolean prev = data.getBoolean("prev");

        if (next) {
            Next();

        } else if (prev) {
            Previous();
        } else {
            //The only thing for this interaction with main is to move to result fragment
            boolean isPractice = data.getBoolean("practice");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment resultFragment = new ResultFragment();

            Bundle bundleResult = new Bundle();
            bundleResult.putBoolean("practice", isPractice);
            resultFragment.setArguments(bundleResult);

            transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
            transaction.replace(R.id.container, resultFragment, "ResultFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // The result screen goes on the back stack, and `onBackPressed` finishes the activity
            // whenever it is the visible fragment.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    public void Next() {
        // The index is moved first and pulled back if it overshoots. With 10 questions at index 9
        // it becomes 10, is set back to 9, no new fragment is shown, and the buy path runs
        // instead.
        index_question++;
        if (index_question > (questions.size() - 1)) {
            index_question = (questions.size() - 1);//not go any further
            mBuyFrom = "next";
            Question question = questions.get(index_question);
            boolean playStatus = question.getPlayStatus(); //true is played
            if (!playStatus) {
                String questionType = question.getQuestionType();
                // This event uses the 0-based index, unlike the back-press and background events,
                // which add 1.
                String productId_topicName_noOfQuestion = mPackGUID + "_" + mTopicName + "_" + index_question;
                AnalyticsTracker.getInstance().eventSkipQuestion(productId_topicName_noOfQuestion, questionType);
            }
            boolean isFound = checkBuyPack();
            if (isFound) {
                // A bought pack only gets a toast when its GUID starts with "P"; otherwise nothing
                // happens at the end.
                if (mPackGUID.startsWith("P")) {
                    Toast.makeText(MainActivity.this, mPackName + " " + getString(R.string.ALREADY_PURCHASE), Toast.LENGTH_SHORT).show();
                }
            } else {
                showDialogBuy();
            }
        } else {
            // Within range, a new question fragment is built with the same arguments as the first
            // one, but for the new index.
            QuestionPracticeFragment1 mFragment;
            mFragment = new QuestionPracticeFragment1();

            /* Create the Bundle for argument */
            Bundle bundle = new Bundle();
            bundle.putBoolean("practice", true);

            /* Put the argument in the bundle */
            bundle.putString("packId", mPackGUID);
            bundle.putString("packName", mPackName);
            bundle.putString("topicName", mTopicName);
            Question question = questions.get(index_question);
            bundle.putSerializable("question", question);

            /* Setting the bundle object to corresponding fragments */
            mFragment.setArguments(bundle);
            bundle.putInt("total_question", questions.size());
            mFragment.setNumQuestion(index_question);
            /* Transit to corresponding fragment on demand*/
            Handler bhan = new Handler();

            final QuestionPracticeFragment1 finalMFragment = mFragment;
            // Posting to a `Handler` on the current thread's looper runs the transaction after the
            // current callback returns, not inside it.
            bhan.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                    transaction.replace(R.id.container, finalMFragment, "PracticeFragment");
                    // Each step adds a back stack entry, so the system back stack grows with every
                    // move.
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    }

    public void Previous() {

        // Clearing the flag means the buy dialog can appear again after moving back. At index 0
        // the index is held at 0 and the shown fragment stays.
        index_question--;
        showedDialogBuy = false;
        if (index_question < 0) {
            index_question = 0;
        } else {
            QuestionPracticeFragment1 mFragment = null;
            mFragment = new QuestionPracticeFragment1();

            /* Create the Bundle for argument */
            Bundle bundle = new Bundle();
            bundle.putBoolean("practice", true);

            /* Put the argument in the bundle */
            bundle.putString("packId", mPackGUID);
            bundle.putString("packName", mPackName);
            bundle.putString("topicName", mTopicName);
            Question question = (Question) questions.get(index_question);
            bundle.putSerializable("question", question);

            /* Setting the bundle object to corresponding fragments */
            mFragment.setArguments(bundle);
            bundle.putInt("total_question", questions.size());
            mFragment.setNumQuestion(index_question);
            /* Transit to corresponding fragment on demand*/

            Handler bhan = new Handler();
            final QuestionPracticeFragment1 finalMFragment = mFragment;
            bhan.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The animation pairs are swapped compared with `Next`, so the new question
                    // slides in from the other side.
                    transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right, R.anim.pull_in_right, R.anim.push_out_left);
                    transaction.replace(R.id.container, finalMFragment, "PracticeFragment");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public void setExitType(String exitType) {
        mExitType = exitType;
    }

    public void setBuyFrom(String buyFrom) {
        mBuyFrom = buyFrom;
    }

    @Override
    public void OnResultInteraction(Bundle data) {
        if (data != null) {
            // The result screen chooses the question by its "num" value; `gotoQuestion` indexes
            // the list with it without checking the range.
            index_question = data.getInt("num");
            gotoQuestion();
        }
    }

    /**
     * Same fragment build and posted replace as the forward path of `Next`, for whatever index is
     * already stored.
     */
    private void gotoQuestion() {
        QuestionPracticeFragment1 mFragment = null;
        mFragment = new QuestionPracticeFragment1();

        /* Create the Bundle for argument */
        Bundle bundle = new Bundle();
        bundle.putBoolean("practice", true);

        /* Put the argument in the bundle */
        bundle.putString("packId", mPackGUID);
        bundle.putString("packName", mPackName);
        bundle.putString("topicName", mTopicName);
        Question question = (Question) questions.get(index_question);
        bundle.putSerializable("question", question);

        /* Setting the bundle object to corresponding fragments */
        mFragment.setArguments(bundle);
        bundle.putInt("total_question", questions.size());
        mFragment.setNumQuestion(index_question);
        /* Transit to corresponding fragment on demand*/
        Handler bhan = new Handler();
        final QuestionPracticeFragment1 finalMFragment = mFragment;
        bhan.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                transaction.replace(R.id.container, finalMFragment, "PracticeFragment");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The exit type is reported as "home" only when the whole app went to the background.
        // onRestart sets it back, so a later back press reports "back".
        boolean isHomePress = GeneralUtils.isApplicationSentToBackground(getApplicationContext());
        if (isHomePress) {
            setExitType("home");
            Log.d(TAG, "onBackPressed # Label: Practice_" + mExitType);
            Log.d(TAG, "onBackPressed # Action: " + mPackGUID + "_" + mTopicName + "_" + (index_question + 1));
            // Reports the 1-based question number, matching the back-press event.
            AnalyticsTracker.getInstance().eventBackToMainPractice(mExitType, mPackGUID + "_" + mTopicName + "_" + (index_question + 1));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setExitType("back");
    }

    @Override
    public void updateProgress(int num) {
        Log.v(TAG, "#enter to >>>update Progress");
        // This local list hides the static field, but both come from
        // `DataStore.getQuestionTest()`.
        List<Question> questions = DataStore.getQuestionTest();
        DataBaseHelper dataBaseHelper = new DataBaseHelper(MainActivity.this);
        int progress = calculateTopicProgress();
        dataBaseHelper.updateTopicProgress(progress, questions.get(num).gettID());
    }

    /**
     * Combines the question IDs with stored responses for `mTopicID` with the IDs of questions
     * played in this session, adding each ID once. It returns that count as a percentage of the
     * list size, rounded up.
     */
    private int calculateTopicProgress() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
        List<String> qIDs = dataBaseHelper.countUserResponseByTopicID(mTopicID);
        List<Question> questions = DataStore.getQuestionTest();
        for (int i = 0, size = questions.size(); i < size; i++) {
            Question question = questions.get(i);
            if (question.getPlayStatus() && !qIDs.contains(question.getqID())) {
                qIDs.add(question.getqID());
            }
        }
        int qSize = DataStore.getQuestionTest().size();
        // Example: 7 distinct IDs over 30 questions gives 700 / 30 = 23.33, rounded up to 24.
        return ((int) Math.ceil((float) qIDs.size() * 100 / qSize));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static index would otherwise carry over into the next session.
        index_question = 0;
    }
}
