/*
 * Builds and runs a grouping question: a row of group choices sits above rows of option slots, and
 * the learner assigns each slot to a group by tapping a choice and a slot in either order. Every
 * view carries a GroupTag; slots hold their expected group and their current assignment, and one
 * shared click listener pairs taps through selectedView and selectedIndex. startDrawQuestion
 * builds the layout once and restores saved answers, checkQuestion marks each slot and saves, and
 * the reset methods clear assignments and play status. Answers are stored as one 1-based group
 * number per slot in slotViews order, with 0 for an unassigned slot.
 */
package app.question.fib;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pack.QuestionDatabase;

import bc.leg.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import leg.bc.models.BaseElement;
import leg.bc.models.Question;

public class GroupingQuestionView extends BaseQuestionView {

    /**
     * One horizontal layout per visual row of slots. shuffleGroups refills these, so their child
     * order is the on-screen order, not the order of the question body.
     */
    public ArrayList<LinearLayout> optionRows;
    /**
     * Each slot's inflated container in question-body order. Saved responses and correct answers
     * use this index, and shuffling does not reorder it.
     */
    public ArrayList<View> slotViews;
    /**
     * Set by readUserResponses when the stored response assigns at least one slot.
     * restoreUserResponses needs it, together with play status, to replay answers.
     */
    public boolean hasSavedResponses;

    /**
     * Group choice views in choice order, so position k is group k. restoreUserResponses looks up
     * a group's view by this index.
     */
    public ArrayList<View> choiceViews;
    public LinearLayout choiceRow;

    /**
     * The view picked by the previous tap and waiting for its partner, either a choice or a slot.
     * It is null when no tap is pending.
     */
    public TextView selectedView;
    /**
     * Group index of a pending choice tap, or -1. A slot tap while this is set completes an
     * assignment; a slot tap with -1 only selects the slot.
     */
    public int selectedIndex = -1;
    /**
     * Set by the first tap that assigns a slot. It gates checkQuestion's early return and the saving
     * of responses.
     */
    public boolean answered;

    public LayoutInflater inflater;

    public GroupingQuestionView(Context context,
                                int displayWidth,
                                int displayHeight,
                                QuestionCallback questionCallback,
                                AnswerController answerController,
                                View view,
                                Question question) {

        super(context, displayWidth, displayHeight, questionCallback,
                answerController, view, question);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public void createAnswerLayout() {

        // Seven percent of display height, used below as each slot's height. A 1280 px tall
        // display gives 89.6, truncated to 89.
        int padding = (int) (mDisplayHeight * 0.07f);


        String uiType = mQuestion.getOptionsLayout();
        // Number of slots per row: 3 for "3col", 2 for "2col" and 1 for any other value. It is a
        // float so the division below is not integer division.
        float dimension = 1;
        if (uiType.equalsIgnoreCase("3col")) {
            dimension = 3;
        } else if (uiType.equalsIgnoreCase("2col")) {
            dimension = 2;
        }

        ArrayList<BaseElement> questionOptions = mQuestion.getQuestionBody();
        // For example, 7 options in 3col give ceil(7 / 3.0) = 3 rows, and the last row holds one
        // slot.
        int  totalRow = (int) Math.ceil(questionOptions.size() / dimension);

        optionRows = new ArrayList<LinearLayout>(totalRow);
        slotViews = new ArrayList<View>();

        LinearLayout rowLayout = new LinearLayout(mContext);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        mParent.addView(rowLayout);


        for (int i = 0; i < totalRow; i++) {
            LinearLayout c = new LinearLayout(mContext);
            optionRows.add(c);
            rowLayout.addView(c);
            c.setLayoutParams(new LinearLayout.LayoutParams(mDisplayWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // Slots take 28% of the width, or 45% in two columns. On a 720 px display that is 201 or
        // 324 px.
        int slotWidth = (int) Math.floor(mDisplayWidth * 0.28f);
        if (dimension == 2) {
            slotWidth = (int) Math.floor(mDisplayWidth * 0.45f);
        }
        int slotHeight = (int) Math.ceil(padding);
        // The margin is 2% of the width, so 14 px on a 720 px display.
        int slotMargin = (int) (mDisplayWidth * 0.02f);

        double[] correctAnswer = null;
        // Only the first answer entry is read. When it is a Gson element it is cast to a JsonArray
        // and each entry is parsed from its string form, giving one group number per option in
        // question-body order.
        Object o = mQuestion.getAnswers().get(0);

        if (o instanceof JsonElement) {
            JsonArray answerArray = (JsonArray) o;
            correctAnswer = new double[answerArray.size()];
            for (int i = 0; i < answerArray.size(); i++) {
                double value = Double.parseDouble(answerArray.get(i).getAsString());
                correctAnswer[i] = value;
            }
        }


        for (int i = 0; i < questionOptions.size(); i++) {

            // Rows fill in reading order. With 3 columns, option 4 goes to row (int)(4 / 3.0) = 1.
            LinearLayout row = optionRows.get((int) (i / dimension));
            row.setGravity(Gravity.CENTER);

            RelativeLayout slotContainer = new RelativeLayout(mContext);
            // With attachToRoot true, inflate returns the root, so slot is the RelativeLayout
            // container holding tv_group and img_status. Rows and slotViews hold that container.
            View slot = inflater.inflate(R.layout.item_group, slotContainer, true);

            RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(
                    slotWidth, slotHeight
            );
            tvLayoutParams.setMargins(slotMargin, slotMargin,
                    slotMargin, 0);

            TextView tvGroup = slot.findViewById(R.id.tv_group);

            GroupTag groupTag = new GroupTag();
            groupTag.isChoice = false;

            // Group numbers in the answer are 1-based, and the tag keeps them 0-based to match
            // choiceIndex. For example, answer 3 becomes correctIndex 2, the third choice.
            int correctIndex = (int) correctAnswer[i];
            groupTag.correctIndex = correctIndex - 1;

            tvGroup.setTag(groupTag);
            tvGroup.setOnClickListener(clickListener);
            tvGroup.setGravity(Gravity.CENTER);
            tvGroup.setBackgroundResource(R.drawable.bg_shape_reorder);


            // Small text is used only for three columns on a display exactly 720 px wide. Every
            // other case uses medium.
            if(dimension == 3 && mDisplayWidth == 720) {
                tvGroup.setTextAppearance(mContext,
                        android.R.style.TextAppearance_Small);
            }
            else {
                tvGroup.setTextAppearance(mContext,
                        android.R.style.TextAppearance_Medium);
            }

            tvGroup.setText(questionOptions.get(i).getData());

            row.addView(slot);
            // The slot size and margins go on the text view inside the container, and they are set
            // after the container is in the row.
            tvGroup.setLayoutParams(tvLayoutParams);
            slotViews.add(slot);
        }

        // The outer vertical layout spans the display width and grows with its rows.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                mDisplayWidth, RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // Needs choiceRow's id, so createQuestionLayout must run before this method.
        layoutParams.addRule(RelativeLayout.BELOW, choiceRow.getId());
        rowLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void createQuestionLayout() {

        choiceViews = new ArrayList<View>();
        // Choice height is 8.5% of display height, truncated. A 1280 px display gives 108.
        int h = (int) Math.ceil((int) (mDisplayHeight * 0.085f));

        choiceRow = new LinearLayout(mContext);
        // A fixed id lets createAnswerLayout anchor the slot rows below this row.
        choiceRow.setId(3232);
        mParent.addView(choiceRow);

        ArrayList<BaseElement> choices = mQuestion.getChoice();

        // The gap between choices is a quarter of 10% of the width, for example 18 px on a 720 px
        // display.
        int space = (int) (mDisplayWidth * 0.1f / 4);
        // These fixed widths are used only with exactly three choices: 20%, 30% and 40% of the
        // display for the first, second and third, so later groups get wider buttons.
        int w1 = (int) (mDisplayWidth * 0.2f);
        int w2 = (int) (mDisplayWidth * 0.3f);
        int w3 = (int)(mDisplayWidth * 0.4f);

        // Exactly three choices get the fixed widths. Any other count goes to the weighted branch.
        if(choices.size() == 3){

            for(int i = 0; i < choices.size(); i ++){

                BaseElement choice = choices.get(i);
                TextView tvChoice = new TextView(mContext);
                tvChoice.setText(choice.getData());
                tvChoice.setGravity(Gravity.CENTER);

                tvChoice.setTextColor(Color.WHITE);
                tvChoice.setTextSize(16);

                GroupTag groupTag = new GroupTag();
                groupTag.isChoice = true;
                groupTag.choiceIndex = i;
                // The tag marks the view as a choice and records its group index, which the click
                // listener copies into a slot.
                tvChoice.setTag(groupTag);

                choiceRow.addView(tvChoice);

                tvChoice.setOnClickListener(clickListener);
                choiceViews.add(tvChoice);

                // The first choice has no left margin and the others are offset by space. Each one
                // takes its own group's background.
                if (i == 0){
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w1, h);
                    layoutParams.setMargins(0, space, 0 , space);
                    tvChoice.setBackgroundResource(R.drawable.bg_group_1);
                    tvChoice.setPadding(10,10,10, 10);
                    tvChoice.setLayoutParams(layoutParams);

                } else if(i == 1){
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w2, h);
                    layoutParams.setMargins(space, space, 0 , space);
                    tvChoice.setBackgroundResource(R.drawable.bg_group_2);
                    tvChoice.setPadding(10,10,10, 10);
                    tvChoice.setLayoutParams(layoutParams);

                } else if (i == 2){
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w3, h);
                    layoutParams.setMargins(space, space, 0 , space);
                    tvChoice.setBackgroundResource(R.drawable.bg_group_3);
                    tvChoice.setPadding(10,10,10, 10);
                    tvChoice.setLayoutParams(layoutParams);
                }

                // Places the row below tvQuestion with side margins of space. With three choices
                // the row wraps its content.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                layoutParams.addRule(RelativeLayout.BELOW, tvQuestion.getId());
                layoutParams.setMargins(space, 0, space, 0);
                choiceRow.setLayoutParams(layoutParams);
            }

        } else{

            // For any other count, each choice gets weight 1 with zero width, so the first two
            // share the row width equally. Choices from the third on get no sized params or group
            // background in this branch.
            for (int i = 0; i < choices.size(); i++) {

                BaseElement choice = choices.get(i);
                TextView tvChoice = new TextView(mContext);
                tvChoice.setOnClickListener(clickListener);
                choiceViews.add(tvChoice);

                tvChoice.setText(choice.getData());
                tvChoice.setGravity(Gravity.CENTER);

                GroupTag groupTag = new GroupTag();
                groupTag.isChoice = true;
                groupTag.choiceIndex = i;
                tvChoice.setTag(groupTag);

                tvChoice.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                tvChoice.setTextColor(Color.WHITE);

                if (i == 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, h, 1.0f);
                    tvChoice.setBackgroundResource(R.drawable.bg_group_1);
                    tvChoice.setPadding(10, 10, 10, 10);
                    layoutParams.setMargins(0, space, 0, space);
                    tvChoice.setLayoutParams(layoutParams);

                } else if (i == 1) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, h, 1.0f);
                    lp.setMargins(space, space, 0, space);
                    tvChoice.setBackgroundResource(R.drawable.bg_group_2);
                    tvChoice.setPadding(10, 10, 10, 10);
                    tvChoice.setLayoutParams(lp);
                }

                choiceRow.addView(tvChoice);

                // Here the row spans the full display width so the weighted choices can divide it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        mDisplayWidth, RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                layoutParams.addRule(RelativeLayout.BELOW, tvQuestion.getId());
                layoutParams.setMargins(space, 0, space, 0);
                choiceRow.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Returns every slot to the neutral look: default background, black text and no status mark.
     * With resetSelected true it also clears each slot's assignment. It walks the on-screen rows,
     * so it reaches every slot however the slots were shuffled.
     */
    public final void resetGroups(boolean resetSelected) {

        for (int i = 0; i < optionRows.size(); i++) {
            LinearLayout row = optionRows.get(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View slot = row.getChildAt(j);
                TextView tvGroup = slot.findViewById(R.id.tv_group);
                GroupTag groupTag = (GroupTag) tvGroup.getTag();

                if (resetSelected) {
                    groupTag.currentIndex = -1;
                }

                ImageView img = slot.findViewById(R.id.img_status);
                tvGroup.setBackgroundResource(R.drawable.bg_shape_reorder);
                tvGroup.setTextColor(Color.BLACK);
                img.setImageBitmap(null);
            }
        }
    }


    @Override
    public void readUserResponses() {

        super.readUserResponses();
        // Quotes and brackets are stripped, so for example "[1, 0, 3]" becomes "1, 0, 3".
        String responseStr = mQuestion.getUserResponses();
        responseStr = responseStr.replaceAll("\"", "");
        responseStr = responseStr.replaceAll("\\[", "");
        responseStr = responseStr.replaceAll("\\]", "");
        // The input is the List.toString form written by saveUserResponses, e.g. "[0, 1, 3]".
        String[] value = responseStr.split("(,)|(, )");
        boolean has = false;
        for (String s : value) {
            // "0" marks an unassigned slot. hasSavedResponses becomes true only when the text is
            // non-empty and some token is not "0"; trim drops the space the split leaves.
            if (!s.trim().equalsIgnoreCase("0")) {
                has = true;
            }
        }

        // An empty string still splits into one empty token. That token is not "0" and sets has,
        // so the length test is what keeps hasSavedResponses false in that case.
        if (responseStr != null && responseStr.length() > 0 && has) {
            hasSavedResponses = true;
        } else {
            hasSavedResponses = false;
        }
    }

    /**
     * A full restart. It clears play status so taps are accepted again, forgets that anything was
     * answered, lays the slots out in a new random order, and clears every assignment and mark.
     */
    @Override
    public void resetAllUiQuestion() {

        super.resetAllUiQuestion();
        mQuestion.setPlayStatus(false);
        answered = false;
        shuffleGroups();
        resetGroups(true);
    }

    /**
     * Retry mode reopens the question for taps and clears only the wrongly assigned slots, leaving
     * correct ones in place. answered is not reset, so the next check still saves.
     */
    @Override
    public void resetWrongAnswersQuestion() {

        super.resetWrongAnswersQuestion();
        mQuestion.setPlayStatus(false);
        clearIncorrectGroups();
    }

    /**
     * Writes one 1-based group number per slot in slotViews order, with 0 for an unassigned slot.
     * For example, slots assigned to groups 0, none and 2 produce "[1, 0, 3]", the form
     * readUserResponses parses. Nothing is stored until a tap has assigned a slot.
     */
    @Override
    public void saveUserResponses() {

        super.saveUserResponses();
        List<Integer> response = new ArrayList<>(slotViews.size());

        for (int i = 0; i < slotViews.size(); i++) {

            View group = slotViews.get(i);
            TextView txt = group.findViewById(R.id.tv_group);
            GroupTag groupTag = (GroupTag) txt.getTag();
            int currentIndex = groupTag.currentIndex + 1;
            response.add(new Integer(currentIndex));
        }

        Log.v(GroupingQuestionView.class.getName(), response.toString());

        // Outside test mode, the response and mQuestion.isCorrect go to QuestionDatabase with the
        // question's getqID and gettID values and are also kept on the question. In test mode they
        // are only kept on the question.
        if (!mIsTestMode) {
            if (answered) {
                QuestionDatabase questionDatabase = new QuestionDatabase(mContext);
                questionDatabase.saveUserResponse(
                        mQuestion.getqID(),
                        mQuestion.gettID(),
                        response.toString(),
                        mQuestion.isCorrect
                );

                mQuestion.setUserResponses(response.toString());
            }

        } else {
            if (answered) {
                mQuestion.setUserResponses(response.toString());
            }
        }
    }

    /**
     * Toggles the answer display. Turning it on paints each slot with its correct group's
     * background and hides its mark. Turning it off goes back to the learner's own state.
     */
    @Override
    public void showAnswer() {

        super.showAnswer();
        isShowAnswer = !isShowAnswer;

        if (isShowAnswer) {

            for (int i = 0; i < optionRows.size(); i++) {

                LinearLayout row = optionRows.get(i);
                for (int j = 0; j < row.getChildCount(); j++) {

                    View slot = row.getChildAt(j);
                    TextView tvGroup = slot.findViewById(R.id.tv_group);
                    ImageView img = slot.findViewById(R.id.img_status);

                    GroupTag groupTag = (GroupTag) tvGroup.getTag();
                    // applyGroupStyle picks the text color from the current assignment, so the
                    // white color set just after overrides it for the answer view.
                    applyGroupStyle(groupTag.correctIndex, tvGroup);

                    img.setVisibility(View.INVISIBLE);
                    tvGroup.setTextColor(Color.WHITE);
                    mBottomBarListener.onAnswerToggleActive(true);
                }
            }
        } else {

            // false keeps the assignments and drops only colors and marks. checkQuestion redraws
            // them when the question was played.
            resetGroups(false);

            if (mQuestion.getPlayStatus()) {
                checkQuestion(mQuestionNumber);
            }
            mBottomBarListener.onResetButtonActive();
            mBottomBarListener.onAnswerToggleActive(false);
        }
    }

    @Override
    public void startDrawQuestion() {

        super.startDrawQuestion();
        if (isDraw) {
            // Already built, so only the marks are redrawn. checkQuestion skips this while nothing
            // is answered or played.
            checkQuestion(mQuestionNumber);

        } else {

            // Order matters. readUserResponses sets hasSavedResponses for restoreUserResponses.
            // setRubric runs before createQuestionLayout, which places choiceRow below promptView.
            // createQuestionLayout runs before createAnswerLayout, which anchors the rows below choiceRow by its
            // id. Restoring clicks the built views, so it runs last.
            readUserResponses();
            setRubric();
            createQuestionLayout();
            createAnswerLayout();
            restoreUserResponses();
            isDraw = true;
        }
    }

    /**
     * Clears each slot whose assignment differs from its expected group and removes every mark.
     * Unassigned slots are included, since -1 differs from any group index. The check button is
     * reactivated unless every slot was cleared: having no wrong slots, or keeping at least one
     * slot, is enough.
     */
    public final void clearIncorrectGroups() {

        boolean has = false;
        boolean anyCorrect = false;

        for (int i = 0; i < optionRows.size(); i++) {

            LinearLayout row = optionRows.get(i);
            for (int j = 0; j < row.getChildCount(); j++) {

                View slot = row.getChildAt(j);
                TextView tvGroup = slot.findViewById(R.id.tv_group);

                GroupTag groupTag = (GroupTag) tvGroup.getTag();
                if (groupTag.currentIndex != groupTag.correctIndex) {
                    has = true;
                    groupTag.currentIndex = -1;
                    tvGroup.setBackgroundResource(R.drawable.bg_shape_reorder);
                    tvGroup.setTextColor(Color.BLACK);

                } else {
                    anyCorrect = true;
                }

                ImageView img = slot.findViewById(R.id.img_status);
                img.setImageBitmap(null);
            }
        }

        if (!has) {
            mBottomBarListener.onCheckButtonActive();
        }

        if (anyCorrect) {
            mBottomBarListener.onCheckButtonActive();
        }
    }

    /**
     * Replays stored answers onto the built slots. It acts only when responses were saved and the
     * question was checked, or in review mode. Token i maps to slotViews entry i, the order
     * saveUserResponses writes.
     */
    public final void restoreUserResponses() {

        String studentAnswer = mQuestion.getUserResponses();
        if ((hasSavedResponses && mQuestion.getPlayStatus()) || getReview()) {

            studentAnswer = studentAnswer.replaceAll("\"", "");
            studentAnswer = studentAnswer.replaceAll("\\[", "");
            studentAnswer = studentAnswer.replaceAll("\\]", "");

            // The split leaves a leading space on every token after the first, and trim removes it
            // before parsing. An empty token counts as 0, meaning unassigned.
            String[] values = studentAnswer.split("(,)|(, )");

            for (int i = 0; i < values.length; i++) {
                int currentIndex = 0;
                if (values[i].length() > 0) {
                    currentIndex = Integer.parseInt(values[i].trim());
                }

                // slot was assigned to a group: replay the two clicks
                if (choiceViews.size() > 0 && currentIndex > 0) {

                    View slot = slotViews.get(i);
                    TextView groupSlot = slot.findViewById(R.id.tv_group);

                    GroupTag slotTag = (GroupTag) groupSlot.getTag();
                    // The stored value is 1-based, so 3 becomes group 2. That is also the position
                    // of that group's view in choiceViews.
                    currentIndex -= 1;
                    // The assignment is written straight to the tag because the click listener
                    // returns at once while play status is set. Play status is set here unless
                    // review mode alone let this method run.
                    slotTag.currentIndex = currentIndex;

                    groupSlot.setTag(slotTag);
                    TextView choiceSlot = (TextView) choiceViews.get(currentIndex);

                    if (choiceSlot != null) {
                        // Sound is turned off on both views so the replayed clicks are silent.
                        groupSlot.setSoundEffectsEnabled(false);
                        choiceSlot.setSoundEffectsEnabled(false);
                        groupSlot.performClick();
                        choiceSlot.performClick();
                    }

                } else {

                    View slot = slotViews.get(i);
                    TextView groupSlot = slot.findViewById(R.id.tv_group);

                    groupSlot.getText().toString();
                    GroupTag slotTag = (GroupTag) groupSlot.getTag();
                    // The stored answer leaves this slot unassigned, so it gets no group.
                    slotTag.currentIndex = -1;
                    groupSlot.setTag(slotTag);
                }
            }
            // After all slots are restored, the bottom bar listener is asked to run its check
            // action.
            mBottomBarListener.onPerformCheckButton();
        }


    }

    /**
     * Places the slots in a random order across the existing rows. Tags travel with the views, so
     * assignments stay with their slots and only positions change.
     */
    public final void shuffleGroups() {

        // A shuffled copy is laid out, so slotViews keeps the order that saveUserResponses writes
        // and restoreUserResponses reads.
        List<View> shuffledSlots = new ArrayList<>(slotViews);
        Collections.shuffle(shuffledSlots);
        String uiType = mQuestion.getOptionsLayout();
        // This is the same column count that createAnswerLayout derives from the options layout.
        int dimension = 1;

        if (uiType.equalsIgnoreCase("3col")) {
            dimension = 3;

        } else if (uiType.equalsIgnoreCase("2col")) {
            dimension = 2;
        }

        int selectedSlotPosition = 0;
        for (int i = 0; i < optionRows.size(); i++) {
            LinearLayout row = optionRows.get(i);
            row.removeAllViews();

            // Each row is refilled with dimension slots, taken in the shuffled order.
            for (int j = 0; j < dimension; j++) {
                try {
                    View item = shuffledSlots.get(selectedSlotPosition);
                    // A view can have only one parent, so each slot is detached from whatever row
                    // holds it before it is added. Rows later in the loop may still hold slots at
                    // this point.
                    ViewGroup parent = (ViewGroup) item.getParent();
                    if (parent != null) {
                        parent.removeView(item);
                    }
                    row.addView(item);

                } catch (IndexOutOfBoundsException ne) {

                    ne.printStackTrace();
                    break;
                }

                selectedSlotPosition++;
            }
        }
    }

    /**
     * Gives a view the background of group 0, 1 or 2, or the neutral background for -1 or any
     * other index. For slots only, the text turns white when the slot has an assignment and black
     * when it has none. That is judged from the tag, not from groupIndex, and choice text color is
     * left as it is.
     */
    public final void applyGroupStyle(int groupIndex, TextView detectedGroup) {

        if (groupIndex == 0) {
            detectedGroup.setBackgroundResource(R.drawable.bg_group_1);

        } else if (groupIndex == 1) {
            detectedGroup.setBackgroundResource(R.drawable.bg_group_2);

        } else if(groupIndex == 2){
            detectedGroup.setBackgroundResource(R.drawable.bg_group_3);

        } else {
            detectedGroup.setBackgroundResource(R.drawable.bg_shape_reorder);
        }

        GroupTag tag = (GroupTag) detectedGroup.getTag();
        if (!tag.isChoice) {
            if (tag.currentIndex == -1) {
                detectedGroup.setTextColor(Color.BLACK);

            } else {
                detectedGroup.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Grades the slots. A slot gets a correct mark when its assignment equals its expected group
     * and a wrong mark otherwise, so any unassigned slot fails the question. The method returns
     * false without changes when nothing was assigned and the question was never checked, and true
     * otherwise.
     */
    @Override
    public boolean checkQuestion(int position) {

        if (!answered && !mQuestion.getPlayStatus()) {
            return false;
        }

        boolean has = false;

        for (int i = 0; i < optionRows.size(); i++) {
            LinearLayout row = optionRows.get(i);
            for (int j = 0; j < row.getChildCount(); j++) {

                View slot = row.getChildAt(j);
                TextView tvGroup = slot.findViewById(R.id.tv_group);
                ImageView imgStatus = slot.findViewById(R.id.img_status);

                GroupTag groupTag = (GroupTag) tvGroup.getTag();

                if (groupTag.correctIndex == groupTag.currentIndex) {
                    imgStatus.setImageResource(R.drawable.correct);

                } else {
                    imgStatus.setImageResource(R.drawable.wrong);
                    has = true;
                }

                // During a test outside review, the marks are hidden and slot colors are left as
                // they are. Otherwise the marks are shown and each slot is restyled by its
                // assignment.
                if (mIsTestMode && !getReview()) {
                    imgStatus.setVisibility(View.INVISIBLE);

                } else {
                    imgStatus.setVisibility(View.VISIBLE);
                    applyGroupStyle(groupTag.currentIndex, tvGroup);
                }
            }
        }

        if (has) {
            playSoundInCorrectResult();
            // isCorrect is set before saveUserResponses below, which stores it with the response.
            mResultUserAnswer = mQuestion.isCorrect = false;

        } else {

            playSoundCorrectResult();
            mResultUserAnswer = mQuestion.isCorrect = true;
        }

        // Play status locks the click listener until resetAllUiQuestion or resetWrongAnswersQuestion clears it.
        mQuestion.setPlayStatus(true);
        mBottomBarListener.onCheckButtonInActive();
        ((QuestionCallback2) mContext).onQuestionAnswered(mQuestionNumber);

        // Saving needs answered, so a check reached only through play status writes nothing.
        if (answered) {
            saveUserResponses();
        }

        return true;
    }

    /**
     * Pairs two taps into one assignment: a choice then a slot, or a slot then a choice. The first
     * tap is remembered in selectedView, plus selectedIndex for a choice, and gets a selected
     * background. The second tap writes the choice's group into the slot's tag, styles the slot,
     * sets answered, and enables the check and reset buttons. Taps are ignored once the question
     * has been checked.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            GroupTag tag = (GroupTag) v.getTag();//check choices or grouping
            if (mQuestion.getPlayStatus()) {
                return;
            }

            TextView tv = (TextView) v;
            tv.setTextColor(Color.WHITE);

            // A previously selected slot goes back to black text unless it is the view tapped
            // again.
            if (selectedView != null) {

                GroupTag tagSelected = (GroupTag) selectedView.getTag();
                if (!tagSelected.isChoice) {

                    if (tv.equals(selectedView)){
                        selectedView.setTextColor(Color.WHITE);

                    } else {
                        selectedView.setTextColor(Color.BLACK);
                    }
                }
            }

            if (tag.isChoice) {

                selectedIndex = tag.choiceIndex;
                if (selectedView != null) {

                    GroupTag selectedTag = (GroupTag) selectedView.getTag();
                    if (!selectedTag.isChoice) {

                        // Slot first, choice second: the slot takes the group and the pending
                        // selection ends.
                        tag.currentIndex = selectedIndex;
                        selectedTag.currentIndex = selectedIndex;

                        applyGroupStyle(selectedIndex, selectedView);

                        selectedView.setTag(selectedTag);
                        selectedIndex = -1;
                        selectedView = null;

                        mBottomBarListener.onCheckButtonActive();
                        mBottomBarListener.onResetButtonActive();

                        answered = true;

                    } else {
                        // Choice after choice: the earlier choice returns to its normal group
                        // background before the new one is highlighted.
                        applyGroupStyle(selectedTag.choiceIndex, selectedView);
                    }

                    if (selectedIndex == 0) {
                        v.setBackgroundResource(R.drawable.bg_group_selected_1);

                    } else if (selectedIndex == 1) {
                        v.setBackgroundResource(R.drawable.bg_group_selected_2);

                    } else if (selectedIndex == 2) {
                        v.setBackgroundResource(R.drawable.bg_group_selected_3);
                    }

                }

                if (selectedIndex == 0) {
                    v.setBackgroundResource(R.drawable.bg_group_selected_1);

                } else if(selectedIndex == 1) {
                    v.setBackgroundResource(R.drawable.bg_group_selected_2);

                } else if(selectedIndex == 2){
                    v.setBackgroundResource(R.drawable.bg_group_selected_3);
                }

                // After a slot-then-choice pairing selectedIndex is -1, so the choice is not
                // highlighted but still becomes selectedView. A following slot tap only restyles
                // that choice and selects the slot.
                selectedView = tv;

            } else {

                // Choice first: this slot takes the pending group. For example, choice index 1
                // gives currentIndex 1 and the second group's background, and the choice regains
                // its normal look.
                if (selectedIndex != -1) {

                    tag.currentIndex = selectedIndex;

                    applyGroupStyle(selectedIndex, tv);
                    v.setTag(tag);

                    answered = true;

                    mBottomBarListener.onCheckButtonActive();
                    mBottomBarListener.onResetButtonActive();

                    if (selectedView != null) {

                        GroupTag selectedTag = (GroupTag) selectedView.getTag();
                        if (selectedTag.isChoice) {
                            applyGroupStyle(selectedTag.choiceIndex, selectedView);
                        }
                    }

                    selectedIndex = -1;
                    selectedView = null;

                } else {
                    // clear the old selection
                    if (selectedView != null) {

                        GroupTag selectedTag = (GroupTag) selectedView.getTag();
                        if (!selectedTag.isChoice) {

                            if (selectedTag.currentIndex != -1) {
                                applyGroupStyle(selectedTag.currentIndex, selectedView);

                            } else {
                                selectedView.setBackgroundResource(R.drawable.bg_shape_reorder);

                            }

                        } else {
                            applyGroupStyle(selectedTag.choiceIndex, selectedView);
                        }
                    }

                    // highlight the newly selected slot
                    if (tag.currentIndex == -1) {
                        v.setBackgroundResource(R.drawable.bg_group_selected);

                    } else if (tag.currentIndex == 0) {
                        v.setBackgroundResource(R.drawable.bg_group_selected_1);

                    } else if (tag.currentIndex == 1) {
                        v.setBackgroundResource(R.drawable.bg_group_selected_2);

                    } else if (tag.currentIndex == 2) {
                        v.setBackgroundResource(R.drawable.bg_group_selected_3);
                    }

                    // The slot now waits for a choice. A tap on another slot moves the selection
                    // to that slot instead.
                    selectedView = tv;
                }
            }
        }
    };

    /**
     * Per-view state shared by choices and slots. isChoice picks the role. Choices use
     * choiceIndex, while slots use correctIndex (the expected group, 0-based) and currentIndex
     * (the assigned group, -1 for none).
     */
    public class GroupTag {
        public GroupTag() {
        }

        public boolean isChoice;
        public int choiceIndex = -1;
        public int correctIndex = -1;
        /**
         * Choices also get currentIndex written when paired with a slot, but grading and saving
         * read only slot values.
         */
        public int currentIndex = -1;
    }
}
