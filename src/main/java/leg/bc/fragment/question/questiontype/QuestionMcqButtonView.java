/*
 * Runs a multiple-choice question whose options are buttons in a parent layout. Taps build
 * mUserAnswerList of zero-based choice indices, and checkQuestion compares them with the
 * question's 1-based answer numbers, puts a correct or wrong mark above each pick, locks the
 * choices and saves the picks as JSON. The click listener, checkQuestion, showAnswer, both resets,
 * readUserResponses and saveUserResponses all read or rewrite that one list. A checked question is
 * flagged played, so startDrawQuestion re-runs the check on redraw using whatever picks the list
 * already holds.
 */
package leg.bc.fragment.question.questiontype;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.question.fib.AnswerController;
import app.question.fib.BaseQuestionView;
import app.question.fib.QuestionCallback;
import app.question.fib.QuestionCallback2;
import bc.leg.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import app.pack.QuestionDatabase;
import leg.bc.models.Question;

public class QuestionMcqButtonView extends BaseQuestionView {

    private final String TAG_IMAGE_CHECKED = "answer:image:check";

    /**
     * Picked choices as zero-based indices, kept in tap order; the same list is graded, dimmed,
     * saved and reported to the answer callback.
     */
    private ArrayList<Integer> mUserAnswerList = new ArrayList<Integer>();
    private View.OnClickListener optionClicked;

    private boolean isPlay;

    public int getSizemUserAnswerList(){
        return mUserAnswerList.size();
    }

    /**
     * The listener built here is handed to the base class through setNewOnClickListener, which
     * attaches it to the choice buttons.
     */
    public QuestionMcqButtonView(Context context, int screenWidth, int screenHeight, QuestionCallback answerChoiceClickListener, AnswerController bottomBarListener, View view, Question question) {
        super(context, screenWidth, screenHeight, answerChoiceClickListener, bottomBarListener, view, question);

        optionClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choice buttons carry ids of 2000 plus their zero-based index, so id 2002 gives
                // index 2; every lookup below uses the same offset in reverse.
                int index = v.getId() - 2000;
                // With more than one answer the buttons toggle independently; with a single answer
                // they act as one exclusive choice.
                if (mQuestion.getAnswers().size() > 1) {
                    if (!v.isSelected()) {
                        v.setSelected(true);
                    } else {
                        v.setSelected(false);
                    }

                    // The Integer object makes remove match by value, not by position; remove(2)
                    // with an int would drop the third element instead. In review mode a tap can
                    // still remove a pick but never adds one.
                    if (mUserAnswerList.contains(new Integer(index))) {
                        mUserAnswerList.remove(new Integer(index));
                    } else if (!getReview()) {
                        mUserAnswerList.add(new Integer(index));
                    }

                    // Check is enabled only when the pick count equals the answer count: with two
                    // answers, two picks enable it and a third disables it again.
                    if (mUserAnswerList.size() == mQuestion.getAnswers().size()) {
                        mBottomBarListener.onCheckButtonActive();
                    } else {
                        mBottomBarListener.onCheckButtonInActive();
                    }
                } else {
                    // A single-answer tap clears all selections, selects this button and replaces
                    // the list with this one index. Check is then enabled even in review mode,
                    // where the list stays empty.
                    setUnSelectedChoice();
                    v.setSelected(true);

                    mUserAnswerList.clear();
                    if (!getReview()) {
                        mUserAnswerList.add(new Integer(index));
                    }
                    mBottomBarListener.onCheckButtonActive();

                }
            }
        };
        setNewOnClickListener(optionClicked);
    }

    @Override
    public void startDrawQuestion() {
        super.startDrawQuestion();

        // A played question is drawn by re-checking with null, so the grading uses the picks
        // already in mUserAnswerList. An unplayed question in review gets disabled choices;
        // otherwise the choices are enabled.
        if (mQuestion.getPlayStatus()) {

            checkQuestion(mQuestionNumber, null);
        } else if (getReview()) {
            setDisableSelectedChoice();
        }
        else {
            setEnableSelectedChoice();
        }

    }

    @Override
    public void updateAnswer(boolean topAnswer, int indexChoice, Question question) {
        super.updateAnswer(topAnswer, indexChoice, question);

        ImageView imgAnswer = new ImageView(mContext);
        // Every mark is tagged, so removeImageInChoice and hideImageInChoice find it.
        imgAnswer.setTag(TAG_IMAGE_CHECKED);
        if (indexChoice != -1) {

            if (topAnswer) {
               imgAnswer.setImageResource(R.drawable.correct);
            } else {
               imgAnswer.setImageResource(R.drawable.wrong);
            }

            int resId = indexChoice + 2000;
            TextView btn = (TextView) mParent.findViewById(resId);
            btn.setTag("answer");
            mParent.addView(imgAnswer);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, btn.getId());
            params.addRule(RelativeLayout.ALIGN_LEFT, btn.getId());
            params.setMargins(0, 0, 0, -mMargin * 2);
            imgAnswer.setLayoutParams(params);

            btn.setSelected(false);
            btn.setAlpha(0.5F);

            // In test mode the mark is added but kept invisible, so showAnswer can later reveal it
            // through hideImageInChoice.
            if(mIsTestMode)
                imgAnswer.setVisibility(View.INVISIBLE);
            else
                imgAnswer.setVisibility(View.VISIBLE);


        }
    }

    @Override
    public boolean checkQuestion(int current_question, ArrayList<Integer> index_choice) {
        super.checkQuestion(current_question, index_choice);
        boolean returnValue = false;
        if (getReview() && !mQuestion.getPlayStatus()) {
            mUserAnswerList.clear();
            return returnValue;
        }
        if (mUserAnswerList.isEmpty()) {
            if (index_choice != null && index_choice.size() > 0) {
                mUserAnswerList.addAll(index_choice);
            }
        }

        boolean topAnswer = false;

        //neu course co nhieu answer thi se chekc answer > len boi vay phai xet resutl rieng tung partern
        List<Object> listAnswer = mQuestion.getAnswers();

        // Single answer: the stored 1-based number is parsed and reduced by one, so "3" becomes
        // 2.0. Only the first pick is compared, and it gets a correct or wrong mark.
        if (listAnswer.size() == 1 && mUserAnswerList.size() > 0) {
            returnValue = true;
            String answerString = listAnswer.get(0).toString().trim();
            Double asDouble = Double.valueOf(answerString);
            Double answer = asDouble.doubleValue() - 1;
            double idxChoice = mUserAnswerList.get(0).intValue();
            if (idxChoice == answer.doubleValue()){
                topAnswer = true;
            } else {
                topAnswer = false;
            }

            updateAnswer(topAnswer, (int)idxChoice, mQuestion);
            if (!topAnswer) {
                playSoundInCorrectResult();
                mResultUserAnswer = false;
                mQuestion.isCorrect = false;
            } else {
                playSoundCorrectResult();
                mResultUserAnswer = true;
                mQuestion.isCorrect = true;
            }

        } else if (mUserAnswerList.size() > 0 ) {
            returnValue = true;
            boolean incorrectAnswer = false;
            boolean foundAnswer = false;
            for (int i = 0; i < mUserAnswerList.size(); i++) {
                double idxChoice = 0;
                for (Object index_answer : listAnswer) {
                    String answerString = index_answer.toString().trim();
                    answerString = answerString.trim().replaceAll("\\[", "");
                    Double asDouble = Double.valueOf(answerString.trim().replaceAll("\\]", ""));
                    Double answer = asDouble.doubleValue() - 1;
                    idxChoice = mUserAnswerList.get(i).intValue();
                    if (idxChoice == answer.doubleValue()) {
                        foundAnswer = true;
                        break;
                    }
                    // Reset after each answer that fails to match, so after the inner loop the
                    // flag is true only if the loop ended on a match by break.
                    foundAnswer = false;
                }
                if (foundAnswer) {
                    updateAnswer(true, (int) idxChoice, mQuestion);
                } else {
                    updateAnswer(false, (int) idxChoice, mQuestion);
                    if (!incorrectAnswer){
                        incorrectAnswer = true;
                    }
                }
            }

            if (incorrectAnswer) {
                playSoundInCorrectResult();
                mUserResponseAnswer = "false";
                mResultUserAnswer = false;
                mQuestion.isCorrect = false;
            } else {
                playSoundCorrectResult();
                mUserResponseAnswer = "true";
                mResultUserAnswer = true;
                mQuestion.isCorrect = true;
            }
        } else {
            // With no picks nothing is graded, and the lock-and-save step below is skipped.
            returnValue = false;
        }

        // A completed check locks the choices, marks the question played and persists it. mContext
        // must implement QuestionCallback2 or the cast throws.
        if (returnValue) {
            setAnswerAlphaChoice();
            setDisableSelectedChoice();
            mQuestion.setPlayStatus(true);
            mBottomBarListener.onCheckButtonInActive();

            QuestionCallback2 dbListener = (QuestionCallback2) mContext;
            dbListener.onQuestionAnswered(mQuestionNumber);
            saveUserResponses();
        }

        return returnValue;
    }

    /**
     * Collects every tagged mark first and removes them afterwards. Removing inside the index loop
     * would shift later children down and skip some of them.
     */
    protected void removeImageInChoice() {
        int size = mParent.getChildCount();
        ArrayList<View> imageChecks = new ArrayList<>(mQuestion.getAnswers().size());
        for (int i = 0; i < size; i++) {
            View view = mParent.getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof String) {
                String strTag = (String) tag;

                if (TAG_IMAGE_CHECKED.equalsIgnoreCase(strTag)) {
                    imageChecks.add(view);
                }
            }
        }

        for (View v : imageChecks) {
            mParent.removeView(v);
        }
    }

    /**
     * Finds marks the same way as removeImageInChoice but only toggles their visibility, so they
     * can be shown again without a new check.
     */
    private void hideImageInChoice(boolean isHide) {
        int size = mParent.getChildCount();
        ArrayList<View> imageChecks = new ArrayList<>(mQuestion.getAnswers().size());
        for (int i = 0; i < size; i++) {
            View view = mParent.getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof String) {
                String strTag = (String) tag;

                if (TAG_IMAGE_CHECKED.equalsIgnoreCase(strTag)) {
                    imageChecks.add(view);
                }
            }
        }

        for (View v : imageChecks) {
            if (isHide){
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps only the picks that match an answer, re-selects their buttons at full alpha and drops
     * the rest. With answers 1 and 3 and picks [0, 1], only 0 survives. The list is copied first
     * because it is cleared and rebuilt during the loop.
     */
    public void setKeepSelectedChoice() {
        setEnableSelectedChoice();

        ArrayList<Integer> userAnswerList = new ArrayList<Integer>();
        userAnswerList.addAll(mUserAnswerList);

        mUserAnswerList.clear();

        for (Integer i : userAnswerList) {
            boolean found = false;

            for (int j = 0; j < mQuestion.getAnswers().size(); j++) {
                Double asDouble = Double.parseDouble(mQuestion.getAnswers().get(j).toString());
                double answer = asDouble - 1;
                // The Integer is unboxed and widened, so index 2 equals 2.0 numerically.
                if (i == answer) {
                    found = true;
                    break;
                }
            }

            if (found) {
                mUserAnswerList.add(i);
                int idBtn = i.intValue() + 2000;
                TextView btn = (TextView)mParent.findViewById(idBtn);
                if (btn != null) {
                    btn.setSelected(true);
                    btn.setAlpha(1.0F);
                }
            }
        }

        // Reports the surviving picks so the listener's copy of the selection matches the buttons.
        mAnswerChoiceClickListener.choiceArraySelected(mUserAnswerList);

    }

    @Override
    public void resetAllUiQuestion() {
        super.resetAllUiQuestion();

        removeImageInChoice();

        isShowAnswer = false;

        mUserAnswerList.clear();
        mAnswerChoiceClickListener.choiceArraySelected(mUserAnswerList);

        clearTagChoice();


        QuestionDatabase dataBaseHelper = new QuestionDatabase(mContext);
        dataBaseHelper.deleteUserResponsesByQuestion(mQuestion.getqID());

        QuestionCallback2 dbListener = (QuestionCallback2) mContext;
        dbListener.onQuestionAnswered(mQuestionNumber);
    }

    @Override
    public void resetWrongAnswersQuestion() {
        super.resetWrongAnswersQuestion();

        removeImageInChoice();
        setKeepSelectedChoice();

        isShowAnswer = false;

        QuestionDatabase dataBaseHelper = new QuestionDatabase(mContext);
        dataBaseHelper.deleteUserResponsesByQuestion(mQuestion.getqID());

        QuestionCallback2 dbListener = (QuestionCallback2) mContext;
        dbListener.onQuestionAnswered(mQuestionNumber);
    }

    @Override
    public void showAnswer() {
        super.showAnswer();

        isShowAnswer = !isShowAnswer;

        setUnSelectedChoice();
        if (isShowAnswer) {

            hideImageInChoice(true);

            int userAnswerSize = mUserAnswerList.size();
            if (userAnswerSize > 0) {
                for (Integer i : mUserAnswerList) {
                    TextView btn = (TextView)mParent.findViewById(i.intValue() + 2000);
                    btn.setAlpha(1.0F);
                }
            }

            List<Object> answerList = mQuestion.getAnswers();
            for (Object obj : answerList) {
                double d;
                if (obj instanceof JsonElement) {
                    JsonElement j = (JsonElement) obj;
                    d = j.getAsDouble();
                } else {
                    Double obj1 = (Double) obj;
                    d = obj1.doubleValue();
                }

                d -= 1;

                TextView btn = (TextView)mParent.findViewById((int)d + 2000);
                btn.setAlpha(0.5F);
            }

            mBottomBarListener.onAnswerToggleActive(true);
        } else {

            List<Object> answerList = mQuestion.getAnswers();
            for (Object obj : answerList) {
                double d;
                if (obj instanceof JsonElement) {
                    JsonElement j = (JsonElement) obj;
                    d = j.getAsDouble();
                } else {
                    Double obj1 = (Double) obj;
                    d = obj1.doubleValue();
                }

                d -= 1;

                // Hiding restores answer buttons to full alpha, skipping numbers below 1 that
                // would give no valid button id.
                if (d >= 0) {
                    TextView btn = (TextView)mParent.findViewById((int)d + 2000);
                    if (btn != null) {
                        btn.setAlpha(1.0F);
                    }
                } else {
                    Log.v(getClass().getName(), "#showAnswer>>getAnswer went wrong");
                }

            }

            // A played question is re-checked to redraw its marks in place of the old ones, then
            // its picks are dimmed as after a normal check.
            if (mQuestion.getPlayStatus()) {
                removeImageInChoice();

                // The list itself is passed in, and since checkQuestion only adopts index_choice
                // when the list is empty, the current picks are graded as they stand.
                checkQuestion(mQuestionNumber, mUserAnswerList);

                int userAnswerSize = mUserAnswerList.size();
                if (userAnswerSize > 0) {
                    for (Integer i : mUserAnswerList) {
                        TextView btn = (TextView)mParent.findViewById(i.intValue() + 2000);
                        btn.setAlpha(0.5F);
                    }
                }
            } else {
                // An unplayed question has no marks to redraw, so any marks stay hidden.
                hideImageInChoice(true);
            }

            mBottomBarListener.onAnswerToggleActive(false);
        }
    }

    @Override
    public void readUserResponses() {
        super.readUserResponses();

        String userResponses = mQuestion.getUserResponses();

        if (mQuestion.getPlayStatus() || getReview() )
        {
            boolean decreaseAnswer = false;
            if (userResponses.contains("\"")) {
                decreaseAnswer = true;
            }

            userResponses = userResponses.replaceAll("\"", "");
            userResponses = userResponses.replaceAll("\\[", "");
            userResponses = userResponses.replaceAll("\\]", "");

            // The first alternative always matches the bare comma, so any following space stays on
            // the next piece and is removed by trim.
            String[] textNumber = userResponses.split("(,)|(, )");
            mUserAnswerList.clear();
            for (int i = 0; i < textNumber.length; i++) {
                int idChoiceBtn = 0;
                try {
                    // A piece that fails to parse counts as 0, which becomes -1 when the text was
                    // quoted; updateAnswer adds no mark for -1.
                    idChoiceBtn = Integer.parseInt(textNumber[i].trim());
                } catch (NumberFormatException e) {
                }

                // quoted responses hold 1-based numbers, unquoted ones are already indices
                int indexArrChoice;
                if (decreaseAnswer) {
                    indexArrChoice = idChoiceBtn - 1;
                } else {
                    indexArrChoice = idChoiceBtn;
                }
                mUserAnswerList.add(new Integer(indexArrChoice));
            }

            // Marks whether any picks were restored; every restored piece adds an entry, even one
            // that failed to parse.
            if(mUserAnswerList.size() > 0)
                isPlay = true;
            else
                isPlay = false;

            mBottomBarListener.onPerformCheckButton();
        }
    }

    @Override
    public void saveUserResponses() {
        super.saveUserResponses();

        Gson gson = new Gson();
        /* check if answer is select or not in mUserAnswerList
        --> then save answer from mUserAnswerList*/
        String userAnswerJson = gson.toJson(mUserAnswerList);

        Log.v(this.getClass().getName(),userAnswerJson);

        // Writes to the database only when there are picks and test mode is off. Otherwise the
        // JSON is kept only on the question object.
        if (mUserAnswerList.size() > 0 && !mIsTestMode)
        {
            QuestionDatabase dataBaseHelper = new QuestionDatabase(mContext);
            dataBaseHelper.saveUserResponse(mQuestion.getqID(),mQuestion.gettID(),userAnswerJson,mQuestion.isCorrect);
        }
        else
        {
            mQuestion.setUserResponses(userAnswerJson);
        }

    }
}
