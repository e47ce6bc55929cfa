/*
 * Runs one question page in practice or test mode. onViewCreated reads the arguments, sets the
 * titles and builds the question view that fits the question's type and response type, passing it
 * the MCQ or FIB choice callbacks and the bottom-bar controller defined here. The bottom-bar
 * actions (Next, Previous, Check, Reset, Answer, Done) grade through checkAnswer, which writes the
 * play status and result back into the Question, then send a bundle to the host through mListener.
 * Next and Previous send theirs after a short delay; Done sends at once. The page index in
 * mPositionNum feeds the title, the analytics key and the per-page choice sets in
 * answerUserQuestionMap, so it has to be in place before the view is created.
 */
package app.review.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bc.leg.R;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.grammar.util.AnalyticsHelper;
import app.grammar.util.AssetBitmapLoader;
import app.grammar.util.SettingsPrefs;
import app.question.fib.AnswerController;
import app.question.fib.BaseQuestionView;
import app.question.fib.GroupingQuestionView;
import app.question.fib.QuestionCallback;
import app.question.fib.QuestionFibDragDropView;
import app.question.fib.ReorderQuestionView;
import leg.bc.fragment.question.questiontype.QuestionFibTextView;
import leg.bc.fragment.question.questiontype.QuestionMCQPickerView;
import leg.bc.fragment.question.questiontype.QuestionMatchSortView;
import leg.bc.fragment.question.questiontype.QuestionMcqButtonView;
import leg.bc.fragment.question.questiontype.QuestionTextLabel;
import leg.bc.models.Question;

/**
 * Uses the title views, bottom-bar buttons, container, dialogs and isPractice flag it inherits
 * from BaseFragment.
 */
public class BaseQuestionFragment extends BaseFragment {
    /**
     * Intent extras of a practice topic, with the values TopicActivity puts.
     */
    public static final String EXTRA_PATH = "filename";
    /**
     * newInstance puts its topicId argument under this same key, and onViewCreated reads it into
     * mGUID.
     */
    public static final String EXTRA_QP_ID = "packId";
    public static final String EXTRA_GUID = "packGUID";
    public static final String EXTRA_PACK_NAME = "packName";
    public static final String EXTRA_LOCALE_PACK_NAME = "localePackName";
    public static final String EXTRA_TOPIC_TITLE = "topicName";
    public static final String EXTRA_TOPIC_ID = "topicID";
    public static final String EXTRA_SCREEN_NAME = "screenName";
    /** Set in the bundle that ends the questions: true in practice, false in a test. */
    public static final String EXTRA_PRACTICE = "practice";

    private static final String TAG = "QuestionFragment";
    protected boolean mAlreadyLoaded;
    /**
     * Host callback that onAttach wraps around the host's own interface method and onDetach
     * clears; the next, prev and done bundles all go through it.
     */
    protected OnQuestionInteractionListener mListener;
    /**
     * The view built for the current question by createQuestionType; it stays null when the
     * question type matches none of the branches.
     */
    protected BaseQuestionView mBaseQuestion;
    protected int mDisplayWidth;
    /**
     * Total question count for the title; -1 from onCreate until onViewCreated reads
     * total_question.
     */
    protected int mQuizSize;
    protected int mDisplayHeight;


    /**
     * Kept from onCreateView so that createQuestionType can inflate the question layout later, in
     * onViewCreated.
     */
    private LayoutInflater mInflater;

    protected String mTopicName;
    protected String mGUID;
    protected String mPackName;

    /**
     * Choice indexes picked in a multi-answer MCQ, keyed by the page index as text, for example
     * "3" for mPositionNum 3. Each value is a HashSet, so picking the same index twice counts
     * once.
     */
    protected HashMap<String, HashSet<Integer>> answerUserQuestionMap = new HashMap<>();
    /**
     * Page index set by setQuestionIndex; it is -1 until then, which the title shows as 0.
     */
    protected int mPositionNum = -1;

    /**
     * The single target the fragment talks to; onAttach adapts either host interface to it.
     */
    public interface OnQuestionInteractionListener {
        void OnInteraction(Bundle bundle);
    }

    /** A practice host: gets the next, previous and done bundles. */
    public interface QuestionListener {
        void onNavigate(Bundle options);
    }

    /** A test host: gets the next, previous and done bundles. */
    public interface NavigationListener {
        void onQuestionNavigation(Bundle bundle);
    }

    /**
     * A practice page: the localised pack name and the topic title head the page, which shows
     * question among questionCount questions.
     */
    public static BaseQuestionFragment newInstance(String topicId, String localePackName, String topicTitle, int questionCount,
                                                   boolean isPractice, Question question) {
        BaseQuestionFragment fragment = new BaseQuestionFragment();
        Bundle args = new Bundle();
        // Uses literal keys. "review" and "firstTitle", which createQuestionType and onViewCreated
        // also read, are never put here, so they read as false and as empty.
        args.putBoolean("practice", isPractice);
        // The topic id goes under "packId" and later becomes mGUID, the first part of the
        // skip-question analytics key.
        args.putString("packId", topicId);
        args.putString("packName", localePackName);
        args.putString("topicName", topicTitle);
        args.putInt("total_question", questionCount);
        args.putParcelable("question", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder until onViewCreated reads the real count from the arguments.
        mQuizSize = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        if (savedInstanceState == null && !mAlreadyLoaded) {
            mAlreadyLoaded = true;
        }
        Bundle bundle = getArguments();
        // isPractice is inherited; it decides the titles, the screen name logged, and the grading
        // and button rules below.
        isPractice = bundle.getBoolean("practice");
        mGUID = bundle.getString("packId");
        mPackName = bundle.getString("packName");
        mTopicName = bundle.getString("topicName");
        Question question = bundle.getParcelable("question");

        // A missing count reads as 0 from the Bundle.
        mQuizSize = bundle.getInt("total_question");

        // Practice shows the pack and topic names; a test shows firstTitle alone and hides the
        // second title line.
        if (isPractice) {
            mTvTitleFirst.setText(mPackName);
            mTvTitleSecond.setText(mTopicName);
        } else {
            String firstTitle = getArguments().getString("firstTitle", "");
            mTvTitleFirst.setText(firstTitle);
            mTvTitleSecond.setVisibility(View.GONE);
        }
        // Runs after isPractice and the display size are set, because the question view is built
        // with that size and flagged as test or practice.
        createQuestionType(question);


        // The first page can't go back, so Previous is disabled and dimmed; a page built while
        // mPositionNum is still -1 keeps it enabled.
        if(mPositionNum==0){
            mIvPrev.setEnabled(false);
            mIvPrev.setAlpha(0.6f);
        }
        updateTitleIndex();
        if(isPractice){
            AnalyticsHelper.getInstance().logScreen(getActivity(), "Practice");
        }else {
            AnalyticsHelper.getInstance().logScreen(getActivity(), "Test");
        }
    }

    private void createQuestionType(Question question) {
        // Inflated with no parent and then added to mContainer, so each call adds one more
        // question layout to the container.
        View buttonChoiceView = mInflater.inflate(R.layout.fragment_question, null);
        mContainer.addView(buttonChoiceView);
        LinearLayout verticalRoot = (LinearLayout) buttonChoiceView.findViewById(R.id.q_fib_root);
        // The inner column is emptied before the question view adds its own rows to it.
        verticalRoot.removeAllViews();
        BaseQuestionView baseQuestion = null;
        // Chooses the view by question type, then by response type, comparing without case; MCQ
        // types get the MCQ choice callbacks, FIB types the FIB ones, and the rest get null.
        if (question.getQuestionType().equalsIgnoreCase("MCQ") && question.getResponseType().equalsIgnoreCase("button")) {
            baseQuestion = new QuestionMcqButtonView(getActivity(), mDisplayWidth, mDisplayHeight, mAnswerMCQListener, mBottomBarListener, buttonChoiceView, question);
        } else if (question.getQuestionType().equalsIgnoreCase("MCQ") && question.getResponseType().equalsIgnoreCase("picker")) {
            baseQuestion = new QuestionMCQPickerView(getActivity(), mDisplayWidth, mDisplayHeight, mAnswerMCQListener, mBottomBarListener, buttonChoiceView, question);
        } else if (question.getQuestionType().equalsIgnoreCase("FIB")) {
            if (question.getResponseType().equalsIgnoreCase("button")) {
                // FIB with button responses uses the same drag-and-drop view as the dragdrop
                // response type.
                baseQuestion = new QuestionFibDragDropView(getActivity(), mDisplayWidth, mDisplayHeight, mAnswerFIBListener, mBottomBarListener, buttonChoiceView, question);
            } else if (question.getResponseType().equalsIgnoreCase("text")) {
                baseQuestion = new QuestionFibTextView(getActivity(), mDisplayWidth, mDisplayHeight, mAnswerFIBListener, mBottomBarListener, buttonChoiceView, question);
                //add click then hide keyboard
                setupEventHideKeyboard(mContainer);
            } else if (question.getResponseType().equalsIgnoreCase("dragdrop")) {
                baseQuestion = new QuestionFibDragDropView(getActivity(), mDisplayWidth, mDisplayHeight, mAnswerFIBListener, mBottomBarListener, buttonChoiceView, question);
            }
        } else if (question.getQuestionType().equalsIgnoreCase("REORDERING")) {
            // Horizontal reordering has its own view; any other layout reuses the match-sort view
            // flagged as reordering and hands it the scroll view it needs.
            if (question.getQuestionLayout().equalsIgnoreCase("horizontal")) {
                baseQuestion = new ReorderQuestionView(getActivity(), mDisplayWidth, mDisplayHeight, null, mBottomBarListener, buttonChoiceView, question);
            } else {
                baseQuestion = new QuestionMatchSortView(getActivity(), mDisplayWidth, mDisplayHeight, null, mBottomBarListener, buttonChoiceView, question);
                ((QuestionMatchSortView) baseQuestion).isReOrder = true;

                ((QuestionMatchSortView) baseQuestion).setScrollView(buttonChoiceView.findViewById(R.id.root_scroll));
            }
        } else if (question.getQuestionType().equalsIgnoreCase("MATCHSORT")) {
            baseQuestion = new QuestionMatchSortView(getActivity(), mDisplayWidth, mDisplayHeight, null, mBottomBarListener, buttonChoiceView, question);
            // Only MATCHSORT keeps the scroll view in the inherited mScrollView; the reordering
            // branch passes it straight to the view.
            mScrollView = (ScrollView) buttonChoiceView.findViewById(R.id.root_scroll);
            ((QuestionMatchSortView) baseQuestion).setScrollView(mScrollView);
        } else if (question.getQuestionType().equalsIgnoreCase("LABELLING")) {
            baseQuestion = new QuestionTextLabel(getActivity(), mDisplayWidth, mDisplayHeight, null, mBottomBarListener, buttonChoiceView, question);
        } else if (question.getQuestionType().equalsIgnoreCase("GROUPING")) {
            baseQuestion = new GroupingQuestionView(getActivity(), mDisplayWidth, mDisplayHeight, null, mBottomBarListener, buttonChoiceView, question);
        }

        // An unmatched type builds no view and leaves mBaseQuestion unset.
        if (baseQuestion != null) {
            mBaseQuestion = baseQuestion;
            // Review mode is only ever switched on here, never off.
            boolean isReview = getArguments().getBoolean("review");
            if (isReview) {
                mBaseQuestion.setReview(true);
            }
            // Test mode is the inverse of practice. The page number comes from mPositionNum, so
            // setQuestionIndex must be called before the view is created.
            baseQuestion.mIsTestMode = !isPractice;
            baseQuestion.setQuestionPage(mPositionNum);
            // Drawing comes last, after the view knows its page number and its mode.
            baseQuestion.startDrawQuestion();
        }
    }

    /**
     * The host activity must implement QuestionListener or NavigationListener; otherwise attaching
     * fails with a ClassCastException.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Practice hosts are tested first, so a host that implements both interfaces gets
        // onNavigate.
        if (activity instanceof QuestionListener) {
            mListener = ((QuestionListener) activity)::onNavigate;
        } else if (activity instanceof NavigationListener) {
            mListener = ((NavigationListener) activity)::onQuestionNavigation;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement QuestionListener or NavigationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sets the page index that the title, the Previous button, the analytics key and the choice
     * map all read.
     */
    public void setQuestionIndex(int num) {
        mPositionNum = num;
    }

    @Override
    public void Next() {
        // Defaults to 1 ms, so navigation still goes through the Handler.
        long delay = 1;
        if (mBaseQuestion != null) {
            // An unplayed question is graded on the way out; a question already played is left as
            // it is.
            if (!mBaseQuestion.getQuestion().getPlayStatus()) {
                boolean checked = Check();
                // A graded answer holds the page for 1.5 s before the next bundle goes out.
                if (checked) {
                    delay = 1500;
                }
                // In practice, every page left unplayed is logged as a skip, even when the check
                // just above graded it.
                if (isPractice) {
                    Question question = mBaseQuestion.getQuestion();
                    String questionType = question.getQuestionType();
                    // Example: mGUID "t7", topic "Verbs" and page 2 give the key "t7_Verbs_2".
                    String productId_topicName_noOfQuestion = mGUID+"_"+mTopicName+"_"+mPositionNum;
                    AnalyticsHelper.getInstance().logSkipQuestion(productId_topicName_noOfQuestion, questionType);
                }
            }
        }
        sendInteractionNext(delay);
    }


    /**
     * Posted to a Handler on the calling thread's looper. mListener is read when the runnable
     * runs, not when it is posted, and a fragment detached by then sends nothing.
     */
    protected void sendInteractionNext(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The host tells the bundles apart by which key is set: "next", "prev", or only
                // the mode flag for done.
                Bundle next = new Bundle();
                next.putBoolean("next", true);
                if (mListener != null)
                    mListener.OnInteraction(next);
            }
        }, delay);
    }

    @Override
    public void Previous() {
        long delay = 1;
        // Reads mBaseQuestion directly, so it expects createQuestionType to have built a view; it
        // uses the same grading and 1.5 s hold as Next, without the skip analytics.
        if (!mBaseQuestion.getQuestion().getPlayStatus()) {
            boolean checked = Check();
            if (checked) {
                delay = 1500;
            }
        }

        sendInteractionPrev(delay);
    }

    protected void sendInteractionPrev(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle prev = new Bundle();
                prev.putBoolean("prev", true);
                mListener.OnInteraction(prev);
            }
        }, delay);
    }


    /**
     * Choice callbacks for the MCQ views. They read mBottomBarListener at call time, so a
     * controller set later through setBottomBarListener is the one they drive.
     */
    private QuestionCallback mAnswerMCQListener = new QuestionCallback() {

        @Override
        public void choiceSelected(int index) {
            // Any pick asks the controller to enable check and reset.
            mBottomBarListener.onCheckButtonActive();
            mBottomBarListener.onResetButtonActive();
        }

        @Override
        public void choiceArraySelected(int index, boolean add) {
            // Records the pick or unpick first, so the set read below exists for this page.
            collectAnswerArray(index, add);
            HashSet<Integer> answersUserSelected = answerUserQuestionMap.get("" + mPositionNum);
            // Check and reset open only when the picks match the answer count: with 2 answers,
            // picks {0, 3} enable them and a third pick disables both. The disable path calls
            // setEnableView directly, so it also applies in a test, where onCheckButtonActive does
            // nothing.
            if (answersUserSelected.size() == mBaseQuestion.getQuestion().getAnswers().size()) {
                mBottomBarListener.onCheckButtonActive();
                mBottomBarListener.onResetButtonActive();
            } else {
                setEnableView(mIvCheck, false);
                setEnableView(mIvReset, false);
            }
        }

        @Override
        public void choiceArraySelected(ArrayList<Integer> updateAnswerList) {
            // Replaces this page's set with the view's full list; duplicates in the list collapse
            // into one entry.
            HashSet<Integer> answersUserSelected = new HashSet<>();
            for (Integer newAnser : updateAnswerList) {
                answersUserSelected.add(newAnser);
            }
            answerUserQuestionMap.put("" + mPositionNum, answersUserSelected);
            // Only enables on a full match; a shorter list leaves the buttons as they were.
            if (answersUserSelected.size() == mBaseQuestion.getQuestion().getAnswers().size()) {
                mBottomBarListener.onCheckButtonActive();
                mBottomBarListener.onResetButtonActive();
            }
        }
    };

    /**
     * FIB views get callbacks that do nothing, so their picks change no state here.
     */
    private QuestionCallback mAnswerFIBListener = new QuestionCallback() {
        @Override
        public void choiceSelected(int index) {

        }

        @Override
        public void choiceArraySelected(int index, boolean isFillAnswer) {

        }

        @Override
        public void choiceArraySelected(ArrayList<Integer> updateAnswerList) {

        }
    };

    /**
     * Default bottom-bar controller handed to every question view; check and answer-toggle changes
     * apply in practice only, reset changes in both modes.
     */
    private AnswerController mBottomBarListener = new AnswerController() {
        @Override
        public void onResetButtonInActive() {
            setEnableView(mIvReset, false);
        }

        @Override
        public void onResetButtonActive() {
            // With true this only enables reset; the reset rules run only for false.
            setResetButtonActive(true);
        }

        @Override
        public void onCheckButtonActive() {
            // In a test the check button is never enabled from here.
            if (isPractice) {
                setEnableView(mIvCheck, true);
            }
        }

        @Override
        public void onCheckButtonInActive() {
            if (isPractice) {
                setEnableView(mIvCheck, false);
            }
        }

        @Override
        public void onAnswerToggleActive(boolean toggle) {
            // Enabling and the label swap happen in practice only; true shows the "your answer"
            // icon and label, false the plain answer ones.
            if (isPractice) {
                mIvAns.setEnabled(true);
                mIvAns.setAlpha(1.0f);
                ImageView img = (ImageView) mIvAns.findViewById(R.id.icon_answer);
                TextView tv = (TextView) mIvAns.findViewById(R.id.lbl_answer);
                if (toggle) {
                    img.setImageResource(R.drawable.bt_your_answer);
                    tv.setText(getString(R.string.YOUR_ANSWER_TABBAR));
                } else {
                    img.setImageResource(R.drawable.bt_answer);
                    tv.setText(getString(R.string.ANSWER_TABBAR));
                }
            }

        }

        @Override
        public void onPerformCheckButton() {
            // The grade is dropped here; checkAnswer has already stored it in the Question.
            Check();
        }
    };


    @Override
    public void Reset() {
        // Sound stops before the reset rules run, and the choice buttons are unselected after
        // them.
        super.Reset();
        stopSound();
        // false disables the reset button and applies the reset rules in setResetButtonActive.
        setResetButtonActive(false);
        mBaseQuestion.setUnSelectedChoice();
        clear();
    }

    @Override
    public boolean Check() {
        // Any result tone still playing is stopped before the new grade; with no question view the
        // check returns false.
        super.Check();
        stopSound();
        boolean checkAnswer = mBaseQuestion != null ? checkAnswer(mBaseQuestion.getQuestion(), mPositionNum) : false;

        return checkAnswer;
    }

    @Override
    public void Answer() {
        // Stops any tone, then lets the view show its correct answer.
        super.Answer();
        stopSound();
        if (mBaseQuestion != null) {
            mBaseQuestion.showAnswer();
        }
    }

    /**
     * Replaces the controller used by the MCQ callbacks; views built earlier keep the one they
     * were given.
     */
    public void setBottomBarListener(AnswerController bottomBarListener) {
        mBottomBarListener = bottomBarListener;
    }

    /**
     * Enables or disables reset, and disabling is also where a reset is applied, by these rules in
     * order: an unplayed question resets whole; a played one with a single answer that isn't
     * GROUPING resets whole; a test resets whole; in practice with the remember setting on, the
     * saved whole-test choice selects a whole or a wrong-only reset; with it off, the user is
     * asked.
     */
    private void setResetButtonActive(final boolean active) {
        Question question = mBaseQuestion.getQuestion();
        setEnableView(mIvReset, active);
        if (!active) {
            if (!question.getPlayStatus()) {
                mBaseQuestion.resetAllUiQuestion();
            } else {
                // Example: a played practice MCQ with 3 answers and remember off reaches the
                // dialog, while one with 1 answer resets whole without asking.
                if (question.getAnswers().size() == 1 && !question.getQuestionType().equalsIgnoreCase("GROUPING")) {
                    mBaseQuestion.resetAllUiQuestion();
                } else {
                    if (mBaseQuestion.mIsTestMode) {
                        mBaseQuestion.resetAllUiQuestion();
                    } else {
                        boolean rememberAns = SettingsPrefs.getRememberSetting(getActivity());
                        if (rememberAns) {
                            boolean resetAns = SettingsPrefs.getWholeTest(getActivity());
                            if (resetAns) {
                                mBaseQuestion.resetAllUiQuestion();
                            } else {
                                mBaseQuestion.resetWrongAnswersQuestion();
                            }
                        } else {
                            showDialogReset(onClickResetDialog);
                        }
                    }
                }
            }
        }
    }

    /**
     * The button chosen here is saved with setTestWholeMode (partial as false, whole as true), which
     * is the value getWholeTest reads on later resets. Only a whole reset empties this
     * position's stored choice set.
     */
    private View.OnClickListener onClickResetDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read before the switch; it is null when this page has no picks recorded, which the
            // whole-reset branch allows for.
            HashSet<Integer> answersUserSelected = answerUserQuestionMap.get("" + mPositionNum);
            switch (v.getId()) {
                case R.id.bt_some_reset:
                    mBaseQuestion.resetWrongAnswersQuestion();
                    mResetAlertDialog.dismiss();
                    SettingsPrefs.setTestWholeMode(getActivity(), false);
                    break;
                case R.id.bt_whole_reset:
                    mBaseQuestion.resetAllUiQuestion();
                    mResetAlertDialog.dismiss();
                    SettingsPrefs.setTestWholeMode(getActivity(), true);
                    if (answersUserSelected != null) {
                        answersUserSelected.clear();
                    }
                    break;
            }
        }
    };

    /**
     * Keeps the page's set in step with each pick: add puts the index in and creates the set if
     * needed, unpick takes it out. Unpicking with no set yet stores an empty set, so the page has
     * an entry from then on.
     */
    private void collectAnswerArray(int index, boolean add) {
        if (add) {
            HashSet<Integer> answersUserSelected = answerUserQuestionMap.get("" + mPositionNum);
            if (answersUserSelected != null) {
                answersUserSelected.add(index);
                answerUserQuestionMap.put("" + mPositionNum, answersUserSelected);
            } else {
                HashSet<Integer> hashSelected = new HashSet<>();
                hashSelected.add(index);
                answerUserQuestionMap.put("" + mPositionNum, hashSelected);
            }
        } else {
            HashSet<Integer> answersUserSelected = answerUserQuestionMap.get("" + mPositionNum);
            if (answersUserSelected != null) {
                answersUserSelected.remove(index);
                answerUserQuestionMap.put("" + mPositionNum, answersUserSelected);
            } else {
                HashSet<Integer> hashSelected = new HashSet<>();
                hashSelected.remove(index);
                answerUserQuestionMap.put("" + mPositionNum, hashSelected);
            }
        }
    }

    /**
     * Slides untagged children out to the left and hides the tagged ones, except the child whose
     * tag equals tag, which is raised, shown and slid in from the right. Returns that child, or
     * null when no tag matches; tag must not be null once a tagged child is reached.
     */
    private View BringViewToFrontFromTag(String tag) {
        int size = mContainer.getChildCount();
        View v;
        View viewTarget = null;
        String t;
        for (int i = 0; i < size; i++) {
            v = mContainer.getChildAt(i);
            t = (String) v.getTag();
            if (t == null) {
                slideRightToLeftCurrent(v);
            } else {
                v.setVisibility(View.INVISIBLE);

                if (tag.equals(t)) {
                    v.bringToFront();
                    viewTarget = v;
                    viewTarget.setVisibility(View.VISIBLE);
                    slideRightToLeftNext(viewTarget);
                }
            }
        }
        return viewTarget;
    }

    public void slideRightToLeftNext(View parent) {
        // Starts one screen width to the right and ends at the view's own place over 1 s;
        // fillAfter keeps it drawn there.
        TranslateAnimation slide = new TranslateAnimation(mDisplayWidth, 0, 0, 0);
        slide.setDuration(1000);
        slide.setFillAfter(true);
        parent.startAnimation(slide);
    }

    public void slideRightToLeftCurrent(View parent) {
        // Moves one width to the left over 1 s; with fillAfter off, the view is drawn back in
        // place when the animation ends.
        TranslateAnimation slide = new TranslateAnimation(0, -mDisplayWidth, 0, 0);
        slide.setDuration(1000);
        slide.setFillAfter(false);
        parent.startAnimation(slide);
    }

    private void clear() {

    }

    /**
     * Grades the current page and drops the result.
     */
    public void checkAnswer() {
        checkAnswer(mBaseQuestion.getQuestion(), mPositionNum);
    }

    /**
     * Grades question as page curIdxQuestion and returns the view's checkQuestion result, which
     * decides whether the question is marked played and counted; correctness itself comes from the
     * view's getResultUserAnswer.
     */
    public boolean checkAnswer(Question question, int curIdxQuestion) {
        boolean isHasAnswer = false;
        String type = question.getQuestionType();
        // Derives the view's test flag from isPractice again before grading, as createQuestionType
        // did.
        if (!isPractice) mBaseQuestion.mIsTestMode = true;
        else mBaseQuestion.mIsTestMode = false;
        // Branches on the question type without case; a type none of the branches name returns
        // false and leaves the question unplayed.
        if (type.equalsIgnoreCase("MCQ")) {
            int sizeAnswer = question.getAnswers().size();
            // A single-answer MCQ is graded by response type: picker and button call different
            // checkQuestion overloads, and any other response type stays ungraded.
            if (sizeAnswer == 1) {
                if (question.getResponseType().equalsIgnoreCase("picker")) {
                    isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion);
                } else if (question.getResponseType().equalsIgnoreCase("button")) {
                    isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion, null);
                }
            } else {
                // A multi-answer MCQ has to be the button view and is graded only when the user
                // picked as many choices as there are answers; with 3 answers and 2 picks nothing
                // is graded and false is returned.
                QuestionMcqButtonView mcq = (QuestionMcqButtonView) mBaseQuestion;
                if (mcq.getSizemUserAnswerList() == question.getAnswers().size())
                    isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion, null);
            }


            clear();
        } else if (type.equalsIgnoreCase("FIB")) {
            // Each FIB response type grades the same way; an unknown response type stays ungraded.
            if (question.getResponseType().equalsIgnoreCase("button")) {
                isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion);
                if (isHasAnswer) {
                    question.setPlayStatus(true);
                }
            } else if (question.getResponseType().equalsIgnoreCase("text")) {
                isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion);
                if (isHasAnswer) {
                    question.setPlayStatus(true);
                }
            } else if (question.getResponseType().equalsIgnoreCase("dragdrop")) {
                isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion);
                if (isHasAnswer) {
                    question.setPlayStatus(true);
                }
            }
            clear();
        } else if (type.equalsIgnoreCase("REORDERING")) {
            isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion);
            if (isHasAnswer) {
                question.setPlayStatus(true);
            }
        } else if (type.equalsIgnoreCase("MATCHSORT")) { //MATCHSORT
            isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion);
            if (isHasAnswer) {
                question.setPlayStatus(true);
            }
        } else if (type.equalsIgnoreCase("LABELLING")) {//LABELLING
            // LABELLING tells a check press from a swipe through the inherited isPressedCheck; a
            // swipe grades only when canCheck allows it, and otherwise clears the view without
            // grading.
            QuestionTextLabel reorderQ = (QuestionTextLabel) mBaseQuestion;
            if (isPressedCheck) { //button check
                isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion);
                if (isHasAnswer) {
                    question.setPlayStatus(true);
                } else {
                    question.setPlayStatus(false);
                    // A failed check leaves the question unplayed and disables the answer button.
                    setEnableView(mIvAns, false);
                }
            } else { // swipe left / right
                if (reorderQ.canCheck()) { //can check
                    isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion);
                    if (isHasAnswer) {
                        question.setPlayStatus(true);
                    } else {
                        question.setPlayStatus(false);
                        setEnableView(mIvAns, false);
                    }
                } else {
                    ((QuestionTextLabel) mBaseQuestion).clearView();
                }
            }

        } else if (type.equalsIgnoreCase("GROUPING")) {//GROUPING
            isHasAnswer = mBaseQuestion.checkQuestion(curIdxQuestion);
            if (isHasAnswer) {
                question.setPlayStatus(true);
            }
        }

        // showAnswerIfTestMode
        mBaseQuestion.getQuestion().isCorrect = mBaseQuestion.getResultUserAnswer();
        // Whatever a branch set, the play status ends up equal to the grading result, and
        // correctness is copied from the view into both the field and the setter.
        question.setPlayStatus(isHasAnswer);
        question.setIsCorrect(mBaseQuestion.getResultUserAnswer());
        if (isHasAnswer) {
            if (mBaseQuestion.mIsTestMode) {
                mBaseQuestion.showAlphaIfTestMode(true);
            }
        }

        // After a successful check, practice mode activates the answer views, while test mode only
        // enables reset. Every answered question counts towards the exit ad.
        if (isHasAnswer) {
            // Read, add one and write back the stored counter: a count of 4 becomes 5.
            SettingsPrefs.setQuestionPlayCount(getActivity(), SettingsPrefs.getQuestionPlayCount(getActivity()) + 1);
            if (isPractice) {
                activeViewIfCheck();
            } else {
                setEnableView(mIvReset, true);
            }
        }


        return isHasAnswer;
    }

    protected void stopSound() {
        // Does nothing while no question view exists.
        if (mBaseQuestion != null) mBaseQuestion.stopPlaySound();
    }

    private void updateTitleIndex() {
        // mPositionNum is 0-based, so page 0 of 10 reads "1 / 10".
        mTvTotalQuestion.setText((mPositionNum + 1) + " / " + mQuizSize);
    }


    @Override
    protected void ShowInstruction() {
        super.ShowInstruction();
        // Index 5 selects Japanese and 6 selects Spanish; any other index uses English. For
        // example, Spanish gives "instruction/Spanish/mcqpicker.png".
        int idxLocale = SettingsPrefs.getLocaleIndex(getActivity());
        String folder = "English";
        switch (idxLocale) {
            case 5:
                folder = "Japanese";
                break;
            case 6:
                folder = "Spanish";
                break;
        }

        // Reads mBaseQuestion directly and picks one asset picture per type and layout; a type
        // none of the branches name shows no dialog.
        Question question = mBaseQuestion.getQuestion();
        if (question.getQuestionType().equalsIgnoreCase("MCQ")) {
            if (question.getResponseType().equalsIgnoreCase("button")) {
                if (question.getQuestionLayout().equalsIgnoreCase("2col")) {
                    // For a 2col MCQ the picture follows the type of the first left-column
                    // element, which must be a JSON object: audio or image. Any other type opens
                    // the dialog with no picture, and an empty left column opens none.
                    ArrayList<JsonElement> elements = question.getLeftCol();
                    if (elements.size() > 0) {
                        JsonElement element = elements.get(0);
                        String type = element.getAsJsonObject().get("type").getAsString();
                        Bitmap bm = null;
                        String path;
                        if (type.equalsIgnoreCase("audio")) {
                            path = "instruction/%s/mcqbuttondefaultaudio.png";
                            path = String.format(path, folder);
                            bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
                        } else if (type.equalsIgnoreCase("image")) {
                            path = "instruction/%s/mcqbutton2colwtimage.png";
                            path = String.format(path, folder);
                            bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
                        }
                        showInstruction(bm);
                    }
                } else {
                    String path = "instruction/%s/mcqbuttondefaultwtimage.png";
                    path = String.format(path, folder);
                    Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
                    showInstruction(bm);
                }
            } else {

                // Every MCQ response type other than button gets the picker picture.
                String path = "instruction/%s/mcqpicker.png";
                path = String.format(path, folder);
                Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
                showInstruction(bm);
            }


        } else if (question.getQuestionType().equalsIgnoreCase("FIB")) {
            if (question.getResponseType().equalsIgnoreCase("button")) {
                String path = "instruction/%s/gapfill2colwtimage.png";
                path = String.format(path, folder);
                Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
                showInstruction(bm);
            } else if (question.getResponseType().equalsIgnoreCase("text")) {
                String path = "instruction/%s/gapfillbuttondefaultwttext.png";
                path = String.format(path, folder);
                Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
                showInstruction(bm);
            } else if (question.getResponseType().equalsIgnoreCase("dragdrop")) {
                String path = "instruction/%s/gapfillpicker.png";
                path = String.format(path, folder);
                Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
                showInstruction(bm);
            }


        } else if (question.getQuestionType().equalsIgnoreCase("REORDERING")) {
            // The layout is compared without case, so it matches the "horizontal" that
            // createQuestionType tests for.
            if (question.getQuestionLayout().equalsIgnoreCase("Horizontal")) {
                String path = "instruction/%s/reordering(horizontal).png";
                path = String.format(path, folder);
                Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
                showInstruction(bm);
            } else {
                String path = "instruction/%s/re-ordering(vertical).png";
                path = String.format(path, folder);
                Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
                showInstruction(bm);
            }
        } else if (question.getQuestionType().equalsIgnoreCase("MATCHSORT")) {
            String path = "instruction/%s/matchingvertical.png";
            path = String.format(path, folder);
            Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
            showInstruction(bm);
        } else if (question.getQuestionType().equalsIgnoreCase("LABELLING")) {
            String path = "instruction/%s/textlabelling.png";
            path = String.format(path, folder);
            Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
            showInstruction(bm);
        } else if (question.getQuestionType().equalsIgnoreCase("GROUPING")) {
            String path = "instruction/%s/groupingquestion.png";
            path = String.format(path, folder);
            Bitmap bm = AssetBitmapLoader.loadBitmap(getActivity(), path);
            showInstruction(bm);
        }
    }

    /**
     * Keeps the dialog in mResetAlertDialog, the field the reset dialog's buttons dismiss.
     */
    private void showInstruction(Bitmap bm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View child = getActivity().getLayoutInflater().inflate(R.layout.dialog_hint, null);
        ImageView ivHint = (ImageView) child.findViewById(R.id.iv_instruction);
        child.setBackgroundColor(Color.TRANSPARENT);
        ivHint.setImageBitmap(bm);
        builder.setView(child);
        mResetAlertDialog = builder.create();
        mResetAlertDialog.show();
    }

    @Override
    protected void onPressDone() {
        // Done grades an unplayed practice question first; in a test the question is sent as it
        // stands.
        super.onPressDone();
        stopSound();
        // The text-gap keyboard is hidden before the page is left.
        hideKeyboardInFIBTEXT();
        Question question = mBaseQuestion.getQuestion();
        if (!question.getPlayStatus() && isPractice) {
            boolean isCheck = checkAnswer(question, mPositionNum);
            if (isCheck) {
                setEnableView(mIvCheck, false);
                setEnableView(mIvAns, true);
                setEnableView(mIvReset, true);
            }
        }

        // Any played question, graded now or earlier, leaves check off and answer and reset on.
        if (question.getPlayStatus()) {
            setEnableView(mIvCheck, false);
            setEnableView(mIvAns, true);
            setEnableView(mIvReset, true);
        }
        // Unlike the next and prev bundles, this one carries no navigation key, only the mode
        // flag.
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_PRACTICE, isPractice);
        mListener.OnInteraction(bundle);
    }

    protected void hideKeyboardInFIBTEXT() {
        // Only text-gap views have a keyboard to hide.
        if (mBaseQuestion instanceof QuestionFibTextView) {
            QuestionFibTextView baseQuestion = (QuestionFibTextView) mBaseQuestion;
            baseQuestion.hideKeyboard();
        }
    }



    /**
     * Marks the question unplayed, so Next or Previous grades it again the next time it is shown.
     */
    public void release() {
        mBaseQuestion.getQuestion().setPlayStatus(false);
    }
}
