/*
 * Shows a matching or reordering question as a one-column grid of draggable choices that is graded
 * position by position against the stored choice order. startDrawQuestion builds the view once, in
 * this order: initDataAnswer, then the left column or the reorder prompt, then createAnswerLayout,
 * setRubric and readUserResponses. Later calls only re-run the check. Each item's BaseElement type
 * carries its grading state ("1" right, "0" wrong, "Text" cleared), and isPlay gates grading and
 * saving. A second, hidden grid keeps the choices in stored order so showAnswer can swap it in.
 * saveUserResponses and readUserResponses store and restore the user's order as a JSON array
 * string.
 */
package leg.bc.fragment.question.questiontype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.question.fib.AnswerController;
import app.question.fib.BaseQuestionView;
import app.question.fib.QuestionCallback;
import app.question.fib.QuestionCallback2;
import bc.leg.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.pack.QuestionDatabase;
import leg.bc.fragment.question.adapter.DynamicAdapter;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

import org.apache.commons.io.FileUtils;
import org.askerov.dynamicgrid.DynamicGridView;

public class QuestionMatchSortView extends BaseQuestionView {

    private static final String TAG = QuestionMatchSortView.class.getName();

    //Dynamic Grid
    private DynamicGridView mDynamicAnswerView;
    /**
     * The grid the user drags items in; its order is what checkQuestion grades.
     */
    private DynamicGridView mDynamicRightGridView;

    // Adapter
    private leg.bc.fragment.question.adapter.DynamicAdapter mRightAdapter;
    private leg.bc.fragment.question.adapter.DynamicAdapter mAnswerAdapter;
    /**
     * Vertical column of question-body rows shown beside the grid for matching questions.
     */
    private LinearLayout li;

    /**
     * Set when the grid's edit mode changes or responses are restored; checkQuestion does nothing
     * while it is false.
     */
    private boolean isPlay = false;
    public boolean isReOrder = false;
    private boolean enterTouch;
    boolean isTouch;

    /**
     * Row height in pixels for every row in both columns, fixed by calculateHperRow.
     */
    private int mRowHeight;
    private int mColumn = 1;
    private TextView mTvReorderQuestion;
    /**
     * Starts at 99 dp and is turned into pixels in place by calculateHperRow.
     */
    private int CHOICE_FRAME_WIDTH_DENSITY = 99;
    /**
     * Stays true for reordering questions; createAnswerLayout uses it to choose right-aligned or
     * centred grids.
     */
    boolean isNoQuestionLayout = true;
    int lines;
    private ScrollView scrollView;
    /**
     * Status bar height in pixels, or 0 if the system resource is not found.
     */
    private int mStatusBarH = 0;

    public QuestionMatchSortView(Context context, int displayWidth,
                                 int displayHeight,
                                 QuestionCallback answerChoiceClickListener,
                                 AnswerController bottomBarListener, View parent,
                                 Question question) {
        super(context, displayWidth, displayHeight, answerChoiceClickListener,
                bottomBarListener, parent, question);
        // getIdentifier returns 0 when the platform has no such dimen, so the size is read only
        // for a positive id.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
           mStatusBarH = mContext.getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Builds both adapters and grids from the choices, wires drag handling and then shuffles the
     * user's list. It must run before any layout method, because they read mRowHeight and the
     * grids.
     */
    private void initDataAnswer(){
        List<BaseElement> answers = new ArrayList<>();
        List<BaseElement> correctAnswers = new ArrayList<>();

        // Each list gets its own copies, so marking an item in the user's grid never touches the
        // answer grid or the question's choices.
        for (int i = 0; i < mQuestion.getChoice().size(); i++) {
            BaseElement data = mQuestion.getChoice().get(i);
            BaseElement baseElement= new BaseElement();
            BaseElement correctElement= new BaseElement();
            baseElement.setData(data.getData());
            baseElement.setType(data.getType());
            correctElement.setData(data.getData());
            correctElement.setType(data.getType());

            answers.add(baseElement);
            correctAnswers.add(correctElement);
        }

        ArrayList<BaseElement> qBody = mQuestion.getQuestionBody();

        if (!mQuestion.getQuestionType().equalsIgnoreCase("REORDERING")) {
            this.isReOrder = false;
        } else {
            this.isReOrder = true;
        }
        // Both adapters start in the same order as getChoice(); only the user's list is shuffled
        // at the end.
        mRightAdapter = new DynamicAdapter(mContext, answers, mColumn, isReOrder);
        mAnswerAdapter = new DynamicAdapter(mContext, correctAnswers, mColumn, isReOrder);
        // Status icons follow the review flag, but outside test mode they are always shown.
        mRightAdapter.showStatusImage(getReview());
        if (!mIsTestMode){
            mRightAdapter.showStatusImage(true);
        }
        // With no question body there is no left column, so item text is centred.
        if (qBody.size() <=0) {
            mRightAdapter.setCenterText();
            mAnswerAdapter.setCenterText();
        }
        mDynamicRightGridView = new DynamicGridView(mContext);
        mDynamicAnswerView = new DynamicGridView(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        Log.d(TAG, "initDataAnswer # mRowHeight: " + mRowHeight);
        mDynamicRightGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mDynamicRightGridView.enableDrag(false);
        mDynamicRightGridView.setNumColumns(mColumn);
        mDynamicRightGridView.setColumnWidth(GridView.LayoutParams.MATCH_PARENT);

        mDynamicAnswerView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mDynamicAnswerView.enableDrag(false);
        mDynamicAnswerView.setNumColumns(mColumn);
        mDynamicAnswerView.setColumnWidth(GridView.LayoutParams.MATCH_PARENT);
        // For reordering questions the adapters are switched to reorder mode only after both grids
        // are set up.
        if (mQuestion.getQuestionType().equalsIgnoreCase("REORDERING")) {
            this.isReOrder = true;
            mRightAdapter.setReOrder();
            mAnswerAdapter.setReOrder();
        }
        mDynamicRightGridView.setAdapter(mRightAdapter);
        mDynamicAnswerView.setAdapter(mAnswerAdapter);

        // Must run before setRowHeight, since it is what sets mRowHeight.
        calculateHperRow();

        mRightAdapter.setRowHeight(mRowHeight);
        mRightAdapter.notifyDataSetChanged();

        mAnswerAdapter.setRowHeight(mRowHeight);

        if (qBody.size() <=0) {
            mRightAdapter.setCenterText();
        }
        /**
         * Set Listener DynamicGridView
         */
        mDynamicRightGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                Log.d(TAG, "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Log.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
                mRightAdapter.notifyDataSetChanged();
            }
        });

        // A drop leaves edit mode and turns dragging off again, so the next drag must begin with a
        // new press on an item.
        mDynamicRightGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                mDynamicRightGridView.stopEditMode();
                isTouch = false;
                mDynamicRightGridView.enableDrag(false);
                enterTouch = false;
                mRightAdapter.notifyDataSetChanged();
            }
        });

        // Returning false leaves every touch to the grid's own handling.
        mDynamicRightGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // A press on an item begins the drag for that position, but only while the question is not
        // yet played. Pressing also turns on the check and reset buttons.
        mRightAdapter.setItemTouch(new DynamicAdapter.ItemTouchListener() {

            @Override
            public void actionDown(int position) {
                if (!mQuestion.getPlayStatus()) {
                    enterTouch = true;
                    mDynamicRightGridView.enableDrag(true);
                    mDynamicRightGridView.setPositionDrag(position);
                    mDynamicRightGridView.setWobbleInEditMode(false);
                    mDynamicRightGridView.startEditMode();
                    // CHECK BUTTON ACTIVE
                    mBottomBarListener.onCheckButtonActive();
                    mBottomBarListener.onResetButtonActive();
                }
            }

            @Override
            public void actionUp() {
                mDynamicRightGridView.enableDrag(false);
            }
        });

        // Any change of edit mode, including the first press, marks the question as played, which
        // lets checkQuestion grade it.
        mDynamicRightGridView.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {

            @Override
            public void onEditModeChanged(boolean inEditMode) {
                isPlay = true;
                mRightAdapter.notifyDataSetChanged();
            }
        });
        // Shuffles the list returned by getItems; the answer adapter keeps the stored order.
        Collections.shuffle(mRightAdapter.getItems());
    }

    /**
     * Picks the row height from how wide the longest choice text would be on one line. The choice
     * list must hold at least one item, since index is used without a check.
     */
    private void calculateHperRow() {
        ArrayList<BaseElement> choiceList = mQuestion.getChoice();

        //get the longest text in expected answer list to determined mRowHeight
        int maxLength = 0;
        int index = -1;
        // A length of 0 counts as "nothing found yet", so an empty first choice is replaced by the
        // next one whatever its length.
        for (int i = 0; i < choiceList.size(); i++) {
            String choice = choiceList.get(i).getData();
            if (maxLength == 0) {
                maxLength = choice.length();
                index = i;
            } else if (maxLength < choice.length()) {
                maxLength = choice.length();
                index = i;
            }
        }
        //create mockup TextView with the longest expected answer
        TextView choiceMockupTV = new TextView(mContext);
        choiceMockupTV.setText(choiceList.get(index).getData());

        //padding
        int p = dpToPx(5);
        choiceMockupTV.setPadding(p, p, p, p);

        //set maxTextPixelSize DP for Choice Matching question
        choiceMockupTV.measure(0, 0);
        // measure(0, 0) passes an UNSPECIFIED spec, so the width is the full single-line text
        // width plus the 5-unit padding on each side.
        int maxTextLenth = choiceMockupTV.getMeasuredWidth();
        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Scales the field in place, so the result is right only on the first call.
        // startDrawQuestion's isDraw flag makes initDataAnswer run once.
        CHOICE_FRAME_WIDTH_DENSITY = (int) (CHOICE_FRAME_WIDTH_DENSITY * displayMetrics.density);
        int framePad = CHOICE_FRAME_WIDTH_DENSITY;
        // Number of frame widths the text spans. At density 2 the frame is 198 px, so a 450 px
        // text gives ceil(450 / 198) = 3.
        maxLines = (int) Math.ceil((double) maxTextLenth / framePad);
        Log.d(TAG, "initDataAnswer # maxLines: " + maxLines);

        // A one-line text gets a 65-unit row; anything wider gets 85 units.
        if (maxLines == 1) {
            mRowHeight = dpToPx(65);
        } else {
            mRowHeight = dpToPx(85);
        }
    }

    private int maxLines;
    private static final int CHOICE_FRAME_WIDTH = 393;
    private static final int SUM_FRAME_HEIGHT = 107;
    int hAnswer;

    /**
     * On the first call it builds the whole view; later calls only re-grade (this happens only if
     * isPlay is set) and scroll the outer ScrollView back to the top.
     */
    @Override
    public void startDrawQuestion() {
        super.startDrawQuestion();
        if (isDraw) {
            checkQuestion(mQuestionNumber);
            setScrollToTop();

        } else {
        isDraw = true;

        // Must come first, because the layout steps below use the grids and mRowHeight that it
        // creates.
        initDataAnswer();

        li = new LinearLayout(mContext);
        li.setOrientation(LinearLayout.VERTICAL);

        // Only matching questions get the left column, and only they add li to the parent.
        if (!mQuestion.getQuestionType().equalsIgnoreCase("REORDERING")) {
            createQuestionLayout();
            mParent.addView(li);
        }

        if (isReOrder) {
            /**
             * Load re-order question
             */
            ArrayList<BaseElement> elements = mQuestion.getQuestionBody();
            // Only the first body element is shown as the reorder prompt.
            if (elements.size() > 0) {
                BaseElement element = elements.get(0);
                String question = element.getData();
                mTvReorderQuestion = new TextView(mContext);
                mTvReorderQuestion.setText(question);
                // A fixed id lets createAnswerLayout place both grids below this prompt. The
                // prompt must exist before createAnswerLayout runs, because that method checks for
                // it.
                mTvReorderQuestion.setId(232323);
                RelativeLayout.LayoutParams params;
                params =    new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                params.addRule(RelativeLayout.BELOW, mParent.findViewById(R.id.tv_question).getId());
                params.addRule(RelativeLayout.ALIGN_LEFT, mParent.findViewById(R.id.tv_question).getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, mParent.findViewById(R.id.tv_question).getId());
                int m = dpToPx(10);
                params.setMargins(m, m , m, m);
                mParent.addView(mTvReorderQuestion);
                mTvReorderQuestion.setLayoutParams(params);
            }
        }

        createAnswerLayout();
            mDynamicRightGridView.measure(0, 0);

            // The left column is half the screen wide and as tall as the answer area computed in
            // createAnswerLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mDisplayWidth / 2, hAnswer);
            // Syntax: addRule(relativeToVerb, layoutSubject);
            params.addRule(RelativeLayout.BELOW, mParent.findViewById(R.id.tv_question).getId());


            // pxToDp multiplies by density, so at density 2 this margin is 40 px.
            int p = pxToDp(20);
            int just = pxToDp(5);
            params.setMargins(p, 0, p, 0);
            li.setLayoutParams(params);

        // Restoring saved responses comes last, after the grids and their adapters are in place.
        setRubric();
        readUserResponses();

        if (getReview()) {
            mDynamicRightGridView.setEnabled(false);
        }
    }
    }

    /**
     * Adds one inflated row per body element to li, each as tall as a grid row.
     */
    @Override
    protected void createQuestionLayout() {
        ArrayList<BaseElement> elements = mQuestion.getQuestionBody();
        if (!mQuestion.getQuestionType().equalsIgnoreCase("REORDERING")) {

            isNoQuestionLayout = false;
            for (BaseElement element : elements) {
                final BaseElement bodyQuest = new BaseElement(element);
                final RelativeLayout relativeLayout = new RelativeLayout(mContext);
                // With attachToRoot true, inflate returns relativeLayout itself, so the row is a
                // new view with no parent yet.
                final View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_left, relativeLayout, true);
                final TextView tvQ = (TextView) convertView.findViewById(R.id.item_tv);
                final String str = bodyQuest.getData();
                tvQ.setText(str);
                Log.d(TAG, "createQuestionLayout # mRowHeight: " + mRowHeight);
                RelativeLayout.LayoutParams params;
                // Each label gets mRowHeight plus pxToDp(5) above and below, the same per-row
                // total that createAnswerLayout allows for.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mRowHeight);
                params.setMargins(0, pxToDp(5), 0, pxToDp(5));
                tvQ.setLayoutParams(params);
                tvQ.setGravity(Gravity.CENTER_VERTICAL);
                // Detaches the row if it already has a parent, since addView below fails on a view
                // that already has one.
                ViewGroup viewGroup = (ViewGroup) convertView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(convertView);
                }
                li.addView(convertView);
            }
        }
    }

    /**
     * Sizes and places both grids in the parent, and shows only the user's grid.
     */
    @Override
    protected void createAnswerLayout() {
        imgDetail.setVisibility(View.GONE);
        // Per-row height budget. At density 2 with 130 px rows this is 130 + 20 = 150 px.
        int h = mRowHeight + pxToDp(10);
        int count = mQuestion.getChoice().size();
        // Screen height less a fixed header allowance. With xdpi 320 (factor 2), a 1920 px display
        // and a 50 px status bar this is 1920 - dpToPx(207) = 1506 px.
        hAnswer = (mDisplayHeight - dpToPx(SUM_FRAME_HEIGHT + mStatusBarH*2));
        // If the rows need more room, the grid grows to hold them all plus pxToDp(50). Twelve 150
        // px rows give 1800 + 100 = 1900 px, so the grid itself never has to scroll.
        if (hAnswer < (h * count)) {
            hAnswer = (h * count)+ pxToDp(50);
        }
        final RelativeLayout.LayoutParams paramsAnswer = new RelativeLayout.LayoutParams(mDisplayWidth, hAnswer);
        paramsAnswer.setMargins(0, 0, 0, 0);
        final RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(mDisplayWidth, hAnswer);
        paramsRight.setMargins(0, 0, 0, 0);
        // Matching questions keep the grids right-aligned beside the left column; reordering
        // questions or ones with no left column get them centred.
        if (!isNoQuestionLayout && !isReOrder)
        {
            paramsAnswer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        else {
            paramsAnswer.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsRight.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // A reorder prompt, when present, pushes both grids below it; otherwise they sit under the
        // rubric beside li.
        if (mTvReorderQuestion != null) {
            paramsAnswer.addRule(RelativeLayout.BELOW, mTvReorderQuestion.getId());
            paramsRight.addRule(RelativeLayout.BELOW, mTvReorderQuestion.getId());
        } else {
            paramsAnswer.addRule(RelativeLayout.ALIGN_TOP, li.getId());
            paramsRight.addRule(RelativeLayout.ALIGN_TOP, li.getId());
            paramsRight.addRule(RelativeLayout.ALIGN_BOTTOM, li.getId());
            paramsAnswer.addRule(RelativeLayout.BELOW, mParent.findViewById(R.id.tv_question).getId());
            paramsRight.addRule(RelativeLayout.BELOW, mParent.findViewById(R.id.tv_question).getId());
        }

        mParent.addView(mDynamicAnswerView);
        mParent.addView(mDynamicRightGridView);
        mParent.setPadding(0, 0, 0, 0);
        mParent.measure(0, 0);

        mDynamicAnswerView.setLayoutParams(paramsRight);
        mDynamicRightGridView.setLayoutParams(paramsRight);
        // The answer grid is hidden until showAnswer toggles it on.
        mDynamicAnswerView.setVisibility(View.GONE);
        mDynamicRightGridView.setVerticalScrollBarEnabled(false);
        mDynamicAnswerView.setVerticalScrollBarEnabled(false);
        mDynamicRightGridView.setHorizontalScrollBarEnabled(false);
        mDynamicAnswerView.setHorizontalScrollBarEnabled(false);
        setScrollToTop();
    }

    /**
     * Shows the first rubric element if it is text, turning "<br />" into newlines before the HTML
     * parse. With no rubric the question TextView is hidden.
     */
    @Override
    protected void setRubric() {
        if (rubric.size() > 0) {
            final BaseElement commandBase = rubric.get(0);
            if (commandBase.getType().equalsIgnoreCase("text")) {
                String label = commandBase.getData().replace("<br />", "\n");

                tvQuestion.setText(Html.fromHtml(label));

                Log.i(TAG, "setRubric # getLineCount: " + tvQuestion.getLineCount());
                if (tvQuestion.getLineCount() > 1) {
                }

            }
        } else {
            tvQuestion.setVisibility(View.GONE);
        }
    }

    /**
     * Shrinks the rubric text by 0.5 sp per pass until it fits on one line; for example 16 sp
     * becomes 15.5, then 15, and so on.
     */
    private void resizeRubicText(int numLine) {
        lines = numLine;
        float sp = pixelsToSp(mContext, tvQuestion.getTextSize());
        Log.i(TAG, "resizeRubicText # getTextSize: " + sp);
        tvQuestion.setTextSize(sp - 0.5f);
        // post runs after the next layout pass, so getLineCount reflects the new size before the
        // method decides whether to shrink again.
        tvQuestion.post(new Runnable() {
            @Override
            public void run() {
                lines = tvQuestion.getLineCount();
                Log.i(TAG, "resizeRubicText # getLineCount: " + lines);
                if (lines > 1) {
                    resizeRubicText(lines);
                }
            }
        });
    }

    /**
     * Turns a pixel size into sp by dividing by scaledDensity; at 2.625, 42 px is 16 sp.
     */
    private float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    @Override
    protected void setLeftCol() {
        super.setLeftCol();
    }

    /**
     * Grades the user's order against the choices position by position and returns true only if
     * grading ran. For choices [A, B, C] and a user order [A, C, B], the result is [1, 0, 0],
     * which counts as wrong.
     */
    @Override
    public boolean checkQuestion(int currentQuestion) {
        boolean isCheck = false;
        if (isPlay) {
            ArrayList<BaseElement> baseElements = mQuestion.getChoice();
            int[] result = new int[baseElements.size()];
            boolean hasWrong = false;
            BaseElement baseElement;
            BaseElement userReOrder;
            for (int i = 0; i < baseElements.size(); i++) {
                baseElement = baseElements.get(i);
                userReOrder = (BaseElement) mRightAdapter.getItem(i);
                // Items match after trimming and ignoring case. The item's type is overwritten
                // with "1" or "0" so the adapter can draw the status.
                if (userReOrder.getData().trim().equalsIgnoreCase(baseElement.getData().trim())) {
                    userReOrder.setType("1");
                    result[i] = 1;
                } else {
                    userReOrder.setType("0");
                    result[i] = 0;
                    hasWrong = true;
                }
            }
            isCheck = true;
            updateResult(result);
            if (hasWrong) {
                playSoundInCorrectResult();
                mResultUserAnswer = false;
                mQuestion.isCorrect =false;
            } else {
                playSoundCorrectResult();
                mResultUserAnswer = true;
                mQuestion.isCorrect =true;
            }

            // After grading, the grid is locked and the check button turned off until a reset.
            mDynamicRightGridView.setEnabled(false);
            // INACTIVE CHECK BUTTON
            mBottomBarListener.onCheckButtonInActive();
            if (isPlay){
                mQuestion.setPlayStatus(true);
                // The context must implement QuestionCallback2, or this cast throws.
                QuestionCallback2 dbListener = (QuestionCallback2) mContext;
                dbListener.onQuestionAnswered(mQuestionNumber);
                saveUserResponses();
            }
        }
        return isCheck;
    }

    /**
     * Writes each grading state into the item type and refreshes the grid. In test mode outside
     * review nothing is redrawn, so the marks stay hidden.
     */
    private void updateResult(int[] result) {
        if (!mIsTestMode || getReview()) {
            for (int i = 0; i < result.length; i++) {
                int state = result[i];
                BaseElement baseElement = (BaseElement) mRightAdapter.getItem(i);
                baseElement.setType("" + state);
            }
            mRightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears grading and play status, returns each item's type to "Text", reshuffles the items and
     * unlocks dragging. Clearing play status lets actionDown start drags again.
     */
    @Override
    public void resetAllUiQuestion() {
        super.resetAllUiQuestion();
        isPlay = false;
        mQuestion.setPlayStatus(false);
        List<Object> result = mRightAdapter.getItems();
        for (int i = 0; i < result.size(); i++) {
            BaseElement baseElement = (BaseElement) mRightAdapter.getItem(i);
            baseElement.setType("Text");
        }

        Collections.shuffle(result);
        Handler handler = new Handler();
        mDynamicRightGridView.setEnabled(true);
        mDynamicRightGridView.enableDrag(true);
        mRightAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the right items where they are and clears all marks. When more than two items are
     * wrong, it also rotates the texts among the wrong positions.
     */
    @Override
    public void resetWrongAnswersQuestion() {
        super.resetWrongAnswersQuestion();
        isPlay = false;
        mQuestion.setPlayStatus(false);
        List<Object> result = mRightAdapter.getItems();
        LinkedList<String> wrongAnswerList = new LinkedList<>();
        BaseElement baseElement;
        int i;
        for (i = 0; i < result.size(); i++) {
            baseElement = (BaseElement) result.get(i);

            // Only items marked "0" by the last check count as wrong; the marks are cleared in the
            // same pass.
            if (baseElement.getType().equalsIgnoreCase("0")) {
                wrongAnswerList.add(baseElement.getData());
            }
            baseElement.setType("Text");
        }

        String temp;
        int point = 0;

        // Rotation goes in list order. With wrong texts [B, C, D], B's slot takes C, C's takes D
        // and D's takes B, because point wraps with the modulo. With two or fewer wrong items
        // nothing moves.
        if (wrongAnswerList.size() > 2) {
            for (i = 0; i < result.size(); i++) {
                baseElement = (BaseElement) result.get(i);
                temp = baseElement.getData();
                if (wrongAnswerList.contains(temp)) {
                    try {
                        // Each wrong item takes the next wrong item's text, so every one moves.
                        baseElement.setData(wrongAnswerList.get((point + 1) % wrongAnswerList.size()));
                    } catch (IndexOutOfBoundsException e) {
                    }
                    point = point + 1;
                }
            }
        }

        mDynamicRightGridView.setEnabled(true);
        mDynamicRightGridView.enableDrag(true);

        mRightAdapter.notifyDataSetChanged();
        // With nothing wrong, the question can be checked again at once without a new drag.
        if (wrongAnswerList.size() <= 0) {
            mBottomBarListener.onCheckButtonActive();
            isPlay = true;
        }
    }

    /**
     * Each call flips between showing the stored-order answer grid and the user's graded grid.
     */
    @Override
    public void showAnswer() {
        super.showAnswer();
        isShowAnswer = !isShowAnswer;
        if (isShowAnswer){
           mDynamicAnswerView.setVisibility(View.VISIBLE);
           mDynamicRightGridView.setVisibility(View.INVISIBLE);
           mBottomBarListener.onResetButtonInActive();
           mBottomBarListener.onAnswerToggleActive(true);
        } else if (mQuestion.getPlayStatus()) {
            checkQuestion(mQuestionNumber);
            mDynamicRightGridView.setVisibility(View.VISIBLE);
            mDynamicAnswerView.setVisibility(View.INVISIBLE);
            mBottomBarListener.onResetButtonActive();
            mBottomBarListener.onAnswerToggleActive(false);
        }
        // Either way both grids end up locked and scrolled to their top.
        mDynamicRightGridView.setEnabled(false) ;
        mDynamicAnswerView.setEnabled(false);
        mDynamicRightGridView.scrollTo(0,0);
        mDynamicAnswerView.scrollTo(0,0);
        mDynamicAnswerView.setFocusable(false);
        mDynamicRightGridView.setFocusable(false);
        Handler handler = new Handler();
        // The outer ScrollView is reset after 200 ms so the scroll happens after the visibility
        // change has been laid out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScrollToTop();
            }
        }, 200);

         tvQuestion.requestFocus();

    }

    /**
     * Multiplies by display density and rounds: at density 2, 20 gives 40.
     */
    private int pxToDp(int px) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int dp = (int) (px * displayMetrics.density + 0.5);
        return dp;
    }

    /**
     * Scales by the horizontal dpi over the 160 dpi baseline, so at xdpi 320, 65 gives 130.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * The view must be a ScrollView. The listener consumes every touch, so the user cannot scroll
     * it by hand, and it is also stored for setScrollToTop.
     */
    public void setScrollEnable(View view) {
        scrollView = (ScrollView) view;
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return  true;
            }
        });
    }

    /**
     * Does nothing until a ScrollView has been given through setScrollView or setScrollEnable.
     */
    public void setScrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0,0);
        }

    }
    /**
     * A null view leaves the stored ScrollView as it was.
     */
    public void setScrollView(View view) {
        if (view != null) {
            scrollView = (ScrollView) view;
        }
    }

    /**
     * Restores a saved order onto the user's grid and grades it again, but only when the question
     * was played or is under review.
     */
    @Override
    public void readUserResponses() {
        super.readUserResponses();
        String userResponses = mQuestion.getUserResponses();
        int cnt = mRightAdapter.getCount();
        if (!mQuestion.getPlayStatus() && !getReview()) {
            isPlay = false;
        } else {
            // Holds the last element read, so a parse failure can log the element it stopped at.
            String temp = "";
            try {
                JsonParser parser = new JsonParser();

                // Saved responses come back as a JSON array string, read whole, so choice texts
                // may hold commas and square brackets.
                JsonArray text = parser.parse(userResponses).getAsJsonArray();
                for (int i = 0; i < text.size(); i++) {
                    temp = text.get(i).toString();

                    String str = text.get(i).getAsJsonObject().get("data").getAsString();
                    String type;
                    // Each restored item is marked by comparing it with the choice at the same
                    // position, ignoring case.
                    if (mQuestion.getChoice().get(i).getData().equalsIgnoreCase(str)) {
                        type = "1";
                    } else {
                        type = "0";
                    }
                    BaseElement userReOrder = (BaseElement) mRightAdapter.getItem(i);
                    userReOrder.setData(str);
                    userReOrder.setType(type);
                }

                if (!mQuestion.getQuestionType().equalsIgnoreCase("REORDERING")) {
                    this.isReOrder = false;
                } else {
                    this.isReOrder = true;
                   mRightAdapter.setReOrder();
                    mAnswerAdapter.setReOrder();
                }

                // Setting isPlay before onPerformCheckButton lets the check that follows actually
                // grade.
                isPlay = true;
                mBottomBarListener.onPerformCheckButton();
                mRightAdapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
                // If the JSON does not parse, the last element read and the error are written to a
                // file; nothing on the grid changes.
                final File test = new File("sdcard/tempMatchSort.text");

                try {
                    test.createNewFile();
                } catch (IOException e1) {
                    e.printStackTrace();
                }
                try {
                    FileUtils.writeStringToFile(test, temp + "userResponses \n" + e.toString(), "utf-8");
                } catch (IOException io) {
                    io.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Other failures, such as an array longer than the choice list, write the whole
                // response string and the error instead.
                final File test = new File("sdcard/tempMatchSort.text");

                try {
                    test.createNewFile();
                } catch (IOException e1) {
                    e.printStackTrace();
                }
                try {
                    FileUtils.writeStringToFile(test, userResponses + "\n" + e.toString(), "utf-8");
                } catch (IOException e1) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Serialises the user's order as a JSON array of {"data": text} objects; items [A, B] give
     * [{"data":"A"}, {"data":"B"}], which readUserResponses parses back.
     */
    @Override
    public void saveUserResponses() {
        super.saveUserResponses();
        List<JsonObject> listUserResponse = new ArrayList<JsonObject>();
        List<Object> userReOrderList = mRightAdapter.getItems();
        for (int i = 0; i < userReOrderList.size(); i++) {
            Object object = userReOrderList.get(i);
            // Only BaseElement items are written, so any other object in the list is left out.
            if (object instanceof BaseElement) {
                BaseElement baseElement = (BaseElement) object;
                JsonObject jObject = new JsonObject();
                jObject.addProperty("data", baseElement.getData());
                listUserResponse.add(jObject);
            }
        }
        String str = listUserResponse.toString();
        Log.v(this.getClass().getName(), str);
        // A played question outside test mode goes to the database with its correctness. Otherwise
        // the string is kept only on the question object.
        if (isPlay && !mIsTestMode) {
            QuestionDatabase dataBaseHelper = new QuestionDatabase(mContext);
            dataBaseHelper.saveUserResponse(mQuestion.getqID(), mQuestion.gettID(), str, mQuestion.isCorrect);
        } else {
            mQuestion.setUserResponses(str);
        }
    }



    /**
     * Turns on the status icons in the user's grid; hideStatusResult below turns them off.
     */
    public void showStatusResult() {
        mRightAdapter.showStatusImage(true);
    }

    public void hideStatusResult() {
        mRightAdapter.showStatusImage(false);
    }
}
