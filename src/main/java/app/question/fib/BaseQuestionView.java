package app.question.fib;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import app.grammar.util.AssetBitmapLoader;
import app.grammar.util.SettingsPrefs;
import bc.leg.R;
import leg.bc.fragment.question.questiontype.UserResponses;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

/**
 * Base of every question view. It holds the question and the views of the question layout
 * (fragment_question), draws what all types share (rubric, left column, the MCQ sentence and
 * choice buttons), plays the result sounds, and leaves drawing, checking, resetting and saving to
 * each type.
 */
public abstract class BaseQuestionView implements UserResponses {
    /** Choice button i of an MCQ question has the id FIRST_CHOICE_ID + i. */
    public static final int FIRST_CHOICE_ID = 2000;

    public Context mContext;
    /** The question layout's root, a RelativeLayout that question types add their views to. */
    public RelativeLayout mParent;
    public int mDisplayWidth;
    public int mDisplayHeight;
    public Question mQuestion;
    /** The question's 0-based index in the list being played. */
    public int mQuestionNumber;
    /** Side margin of the question text, in pixels. */
    public int mMargin;
    public boolean isDraw;
    public boolean isShowAnswer;
    public boolean mIsTestMode;
    public boolean mResultUserAnswer;
    public String mUserResponseAnswer;
    public AnswerController mBottomBarListener;
    public QuestionCallback mAnswerChoiceClickListener;
    public LinearLayout verticalRoot;
    public TextView tvQuestion;
    public TextView tvRightCol;
    public ImageView imgDetail;
    /** The question body as Gson elements: objects with "data", or a bare "GAP" string. */
    public ArrayList<JsonElement> questionElements = new ArrayList<>();
    public ArrayList<BaseElement> rubric;
    public ArrayList<BaseElement> choices;
    /** The longest choice text, which sizes gaps. */
    public String mMaxAnswerValue = "";
    public int mMaxIndexAnswer;

    private boolean review;
    private View.OnClickListener choiceListener;
    private final ArrayList<TextView> choiceButtons = new ArrayList<>();
    private ToneGenerator tone;

    public BaseQuestionView(Context context, int displayWidth, int displayHeight, QuestionCallback answerChoiceClickListener,
                            AnswerController bottomBarListener, View parent, Question question) {
        mContext = context;
        mDisplayWidth = displayWidth;
        mDisplayHeight = displayHeight;
        mAnswerChoiceClickListener = answerChoiceClickListener;
        mBottomBarListener = bottomBarListener;
        mQuestion = question;
        mParent = parent.findViewById(R.id.question_root);
        verticalRoot = parent.findViewById(R.id.q_fib_root);
        tvQuestion = parent.findViewById(R.id.tv_question);
        mMargin = (int) context.getResources().getDimension(R.dimen.margin_content);
        tvRightCol = new TextView(context);
        imgDetail = new ImageView(context);
        for (JsonElement element : JsonParser.parseString(question.getQuestionBody().toString()).getAsJsonArray()) {
            questionElements.add(element);
        }
        rubric = question.getCommandLabel();
        choices = question.getChoice();
        for (BaseElement choice : choices) {
            String text = choice.getData() == null ? "" : choice.getData();
            if (text.length() > mMaxAnswerValue.length()) {
                mMaxAnswerValue = text;
            }
        }
        if (mMaxAnswerValue.isEmpty()) {
            mMaxAnswerValue = "    ";
        }
    }

    /**
     * Draws an MCQ button question: sentence, rubric, left column and one button per choice. The
     * other types draw themselves; isDraw is theirs to set.
     */
    public void startDrawQuestion() {
        if (mQuestion.getQuestionType().equalsIgnoreCase("MCQ") && mQuestion.getResponseType().equalsIgnoreCase("button")
                && choiceButtons.isEmpty()) {
            createQuestionLayout();
            setRubric();
            setLeftCol();
            createChoiceButtons();
            readUserResponses();
        }
    }

    /** The MCQ sentence, from the question body, with the left column's picture before it. */
    protected void createQuestionLayout() {
        StringBuilder sentence = new StringBuilder();
        for (BaseElement element : mQuestion.getQuestionBody()) {
            if (element.getData() != null) {
                sentence.append(element.getData()).append(' ');
            }
        }
        tvRightCol.setText(Html.fromHtml(sentence.toString().trim()));
        tvRightCol.setTextColor(mContext.getResources().getColor(R.color.black));
        tvRightCol.setTextSize(18f);
        verticalRoot.addView(imgDetail);
        verticalRoot.addView(tvRightCol);
    }

    protected void createAnswerLayout() {
    }

    /** Shows the first rubric element when it is text; no rubric hides the rubric line. */
    protected void setRubric() {
        if (rubric.size() > 0 && "text".equalsIgnoreCase(rubric.get(0).getType())) {
            tvQuestion.setText(Html.fromHtml(rubric.get(0).getData()));
        } else if (rubric.isEmpty()) {
            tvQuestion.setVisibility(View.GONE);
        }
    }

    /** Shows the left column's picture (an allpack asset) when the first element is an image. */
    protected void setLeftCol() {
        ArrayList<JsonElement> leftCol = mQuestion.getLeftCol();
        Bitmap picture = null;
        if (leftCol.size() > 0 && leftCol.get(0).isJsonObject()) {
            BaseElement element = new BaseElement(leftCol.get(0));
            if ("image".equalsIgnoreCase(element.getType())) {
                picture = AssetBitmapLoader.loadBitmap(mContext, element.getData());
            }
        }
        imgDetail.setImageBitmap(picture);
        imgDetail.setVisibility(picture == null ? View.GONE : View.VISIBLE);
    }

    /** Choice buttons below the sentence, one column, or two for questionLayout "2col". */
    private void createChoiceButtons() {
        int columns = mQuestion.getQuestionLayout().equalsIgnoreCase("2col") ? 2 : 1;
        int width = (mDisplayWidth - mMargin * (columns + 1)) / columns;
        for (int i = 0; i < choices.size(); i++) {
            TextView button = new TextView(mContext);
            button.setId(FIRST_CHOICE_ID + i);
            button.setText(Html.fromHtml(choices.get(i).getData()));
            button.setGravity(Gravity.CENTER);
            button.setTextSize(16f);
            button.setTextColor(mContext.getResources().getColor(R.color.black));
            button.setBackgroundResource(R.drawable.bt_choice);
            button.setMinHeight((int) mContext.getResources().getDimension(R.dimen.height_gap));
            button.setOnClickListener(choiceListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, i < columns ? verticalRoot.getId() : FIRST_CHOICE_ID + i - columns);
            if (i % columns == 1) {
                params.addRule(RelativeLayout.RIGHT_OF, FIRST_CHOICE_ID + i - 1);
            }
            params.setMargins(mMargin, mMargin, 0, 0);
            mParent.addView(button, params);
            choiceButtons.add(button);
        }
    }

    public void setNewOnClickListener(View.OnClickListener listener) {
        choiceListener = listener;
    }

    public void setUnSelectedChoice() {
        for (TextView button : choiceButtons) {
            button.setSelected(false);
        }
    }

    public void setEnableSelectedChoice() {
        for (TextView button : choiceButtons) {
            button.setEnabled(true);
        }
    }

    public void setDisableSelectedChoice() {
        for (TextView button : choiceButtons) {
            button.setEnabled(false);
        }
    }

    /** After a check, the checked picks stay dimmed and the other choices are shown in full. */
    public void setAnswerAlphaChoice() {
        for (TextView button : choiceButtons) {
            button.setAlpha("answer".equals(button.getTag()) ? 0.5f : 1f);
        }
    }

    public void clearTagChoice() {
        for (TextView button : choiceButtons) {
            button.setTag(null);
            button.setAlpha(1f);
        }
    }

    public boolean checkQuestion(int questionNumber) {
        return false;
    }

    public boolean checkQuestion(int questionNumber, ArrayList<Integer> choiceIndexes) {
        return false;
    }

    public void updateAnswer(boolean correct, int index, Question question) {
    }

    public void showAnswer() {
    }

    /** A reset question is unplayed again, so it can be answered and checked once more. */
    public void resetAllUiQuestion() {
        mQuestion.setPlayStatus(false);
        setUnSelectedChoice();
        setEnableSelectedChoice();
    }

    public void resetWrongAnswersQuestion() {
        mQuestion.setPlayStatus(false);
    }

    @Override
    public void readUserResponses() {
    }

    @Override
    public void saveUserResponses() {
    }

    protected void playSoundCorrectResult() {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    protected void playSoundInCorrectResult() {
        playTone(ToneGenerator.TONE_PROP_NACK);
    }

    /** Result sounds play only while the sound setting is on. */
    private void playTone(int toneType) {
        if (!SettingsPrefs.getPlaySound(mContext)) {
            return;
        }
        stopPlaySound();
        tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        tone.startTone(toneType, 300);
    }

    public void stopPlaySound() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }

    public boolean getReview() {
        return review;
    }

    public void setReview(boolean review) {
        this.review = review;
    }

    public void setShowAnswer(boolean showAnswer) {
        isShowAnswer = showAnswer;
    }

    public void setQuestionPage(int questionNumber) {
        mQuestionNumber = questionNumber;
    }

    public Question getQuestion() {
        return mQuestion;
    }

    public boolean getResultUserAnswer() {
        return mResultUserAnswer;
    }

    /** In a test an answered question is shown dimmed. */
    public void showAlphaIfTestMode(boolean answered) {
        if (mIsTestMode) {
            mParent.setAlpha(answered ? 0.5f : 1f);
        }
    }

    /** Holds the answer typed into a gap and whether it was graded "correct" or "wrong". */
    public static class ButtonHolder {
        public String answer;
        public String status;
    }
}
