/*
 * Builds a fill-in-the-gap question: the prompt is laid out as rows of words and gap buttons
 * wrapped to the display width, with a grid of choice buttons below it. The user fills a gap by
 * tapping a gap and then a choice, or a choice and then a gap; when the question has one answer,
 * tapping a choice fills the only gap at once. checkQuestion compares each gap's text with the
 * choice at the 1-based position held in answerArray, then records the result, reports progress
 * and saves the gaps as a JSON list of choice positions, which readUserResponses reads back.
 * startDrawQuestion must build the layouts before anything touches viewList, mBtnGapList or
 * choiceList, and the click listener keeps the pending gap and choice in btnTemp/tvTemp between
 * taps.
 */
package leg.bc.fragment.question.questiontype;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bc.leg.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import leg.bc.datastore.DataBaseHelper;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

public class QuestionFibDragDropView extends BaseQuestion {
    /**
     * Set true whenever a gap receives text, and cleared by both reset methods. checkQuestion
     * reads this field before it declares a local of the same name, so the field decides whether
     * grading is attempted at all.
     */
    private boolean isPlay;
    private LayoutInflater mInflater;
    /**
     * Pixel width of mMaxAnswerValue plus two average characters; it is the fixed width of every
     * gap and the room a row must have before a gap may join it.
     */
    private float mWidthFillGap;
    /**
     * Average pixel width of one character of mMaxAnswerValue, used to estimate word widths
     * without measuring each word.
     */
    private float mPxPerAlphabet;
    private float mSpaceRow;
    private boolean isFillGap;
    private ArrayList<View> viewList;
    /**
     * Holds the same inflated gap wrappers as viewList, in prompt order; it is the list that is
     * saved, restored and registered in mapPageView.
     */
    private ArrayList<View> mBtnGapList = new ArrayList<View>();
    private View gapView;
    /**
     * Static, so it is shared by every instance and keyed by the question number as a string; a
     * later view drawn for the same number replaces the entry, and clearGap reads from it.
     */
    private static HashMap<String, ArrayList<View>> mapPageView = new HashMap<String, ArrayList<View>>();
    private String buttonText = "";
    private String previousClickStatus;

    private int numGap;

    /**
     * One 1-based choice position per answer, in gap order: answers ["2","1"] mean the first gap
     * expects choice 2 and the second expects choice 1. Answers that are neither String nor
     * JsonElement are skipped, so the trailing slots keep 0.
     */
    double[] answerArray;

    public QuestionFibDragDropView(Context context, int device_width,
                                   int device_height,
                                   AnswerChoiceClickListener answerChoiceClickListener,
                                   BottomBarListener blc, View parent, Question question) {
        super(context, device_width, device_height, answerChoiceClickListener,
                blc, parent, question);

        // Get width long string
        TextView fibTvDummie = new TextView(mContext);
        // Measures the longest answer with the Paint of a throwaway TextView; the view is left in
        // mParent but invisible.
        String text = mMaxAnswerValue;
        fibTvDummie.setText(text);
        mParent.addView(fibTvDummie);
        fibTvDummie.setVisibility(View.INVISIBLE);

        Rect bounds = new Rect();
        Paint textPaint = fibTvDummie.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        mWidthFillGap = (float) bounds.width();
        // Example: a text 120 px wide with 6 characters gives 20 px per character, so the gap
        // width becomes 120 + 2 × 20 = 160 px.
        mPxPerAlphabet = mWidthFillGap / mMaxAnswerValue.length();
        mWidthFillGap += mPxPerAlphabet * 2;
        mSpaceRow = mContext.getResources().getDimension(R.dimen.fib_space_row);

        // The same listener serves gaps and choices; onClick tells them apart by the view tag.
        setNewOnClickListener(onClickListener);

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each answer is parsed as a number; a non-numeric string makes parseDouble throw and
        // stops construction.
        List<Object> answers = mQuestion.getAnswers();
        answerArray = new double[answers.size()];
        int index = 0;
        for (Object object : answers) {
            if (object instanceof String) {
                String str = (String) object;
                double d = Double.parseDouble(str);
                answerArray[index] = d;
                index++;
            } else if (object instanceof JsonElement) {
                String str = ((JsonElement) object).getAsString();
                double d = Double.parseDouble(str);
                answerArray[index] = d;
                index++;
            }
        }
    }

    @Override
    public void startDrawQuestion() {
        // The layout is built only on the first call, and later calls just re-grade.
        // readUserResponses must come after createQuestionLayout because it fills the gaps found
        // in mBtnGapList.
        if (isDraw) {
            checkQuestion(mQuestionNumber);
        } else {
            setLeftCol();
            createQuestionLayout();
            createAnswerLayout();
            setRubric();
            isDraw = true;
            readUserResponses();
        }
    }

    /**
     * Set by readUserResponses when a saved response is loaded for a played question or in review,
     * so checkQuestion grades it even though no gap was tapped in this session.
     */
    boolean hasUserResponse;

    @SuppressLint("InflateParams")
    @Override
    protected void createQuestionLayout() {
        // Walks questionElements in order: a plain string "gap" (in any case) adds a gap button, a
        // JSON object adds its "data" text word by word, and other plain strings are ignored.
        // Content goes into the current horizontal row, and a new row is opened in verticalRoot
        // when the next piece would not fit.
        viewList = new ArrayList<View>();
        //Create question layout
        LinearLayout row = new LinearLayout(mContext);
        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParam.setMargins(0, 0, 0, (int) mSpaceRow);
        rowParam.gravity = Gravity.CENTER_VERTICAL;
        row.setLayoutParams(rowParam);
        row.setOrientation(LinearLayout.HORIZONTAL);
        verticalRoot.addView(row);

        // Get margin layout parameters of verticalRoot
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) verticalRoot
                .getLayoutParams();
        int leftMargin = vlp.leftMargin;
        int rightMargin = vlp.rightMargin;

        // Gaps and text views share this height, so words and gaps in one row line up.
        float heightGap = mContext.getResources().getDimension(R.dimen.height_gap);
        TextView tv;
        for (int i = 0; i < questionElements.size(); i++) {
            JsonElement object = questionElements.get(i);
            if (!object.isJsonObject()) {
                String config = object.getAsString();
                if (config.equalsIgnoreCase("gap")) {
                    numGap++;
                    RelativeLayout relativeLayout = new RelativeLayout(mContext);
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // With attachToRoot true, inflate returns relativeLayout itself, so gapView is
                    // the wrapper and bt_gap and img_status are found inside it.
                    gapView = inflater.inflate(R.layout.gap_fib_multiple,
                            relativeLayout, true);
                    viewList.add(gapView);
                    RelativeLayout.LayoutParams paramsGap = new RelativeLayout.LayoutParams(
                            (int) mWidthFillGap, (int) heightGap);
                    // pxToDp scales by the screen density: at density 2.0 this is (int)(7 × 2.0 +
                    // 0.5) = 14 px.
                    int margin_layout = pxToDp(7);
                    paramsGap.addRule(RelativeLayout.CENTER_VERTICAL);
                    paramsGap.setMargins(margin_layout, margin_layout,
                            margin_layout, (int) mSpaceRow);

                    TextView btnGap = (TextView) gapView
                            .findViewById(R.id.bt_gap);
                    btnGap.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL);
                    btnGap.setLayoutParams(paramsGap);
                    // The "gap" tag marks an empty gap; any non-null tag makes onClick treat the
                    // view as a gap, and showAnswer restores gap text from the tag.
                    btnGap.setTag("gap");

                    mBtnGapList.add(gapView);

                    btnGap.setOnClickListener(onClickListener);

                    // Measuring with unspecified specs gives the natural width of everything
                    // already in the row. Example: display 720, row 500, mMargin 20, 20 px per
                    // character: 720 − 500 − 40 = 180, minus 40 leaves 140, which is below a 160
                    // px gap, so the gap starts a new row.
                    row.measure(0, 0);
                    int widthRow = row.getMeasuredWidth();
                    float newWidth = mDisplayWidth - widthRow - mMargin * 2;
                    float space = newWidth - mPxPerAlphabet * 2;
                    if (space > mWidthFillGap) {
                        row.addView(gapView);
                    } else {
                        row = new LinearLayout(mContext);
                        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                        paramsRow.weight = 1;
                        paramsRow.gravity = Gravity.CENTER_VERTICAL;
                        row.setLayoutParams(paramsRow);
                        verticalRoot.addView(row);
                        row.addView(gapView);
                        row.setLayoutParams(paramsRow);

                    }

                    ViewGroup.MarginLayoutParams gapVlp =
                            (ViewGroup.MarginLayoutParams) gapView.getLayoutParams();
                    int leftGapMargin = gapVlp.leftMargin;
                    int rightMargin1 = gapVlp.leftMargin;
                }
            } else if (object.isJsonObject()) {
                // Each object element must carry a string "data" member.
                JsonObject myObject = object.getAsJsonObject();
                String content = myObject.get("data").getAsString();

                tv = new TextView(mContext);
                // Top padding nudges text down to match the gaps: with 14 px from pxToDp, ceil(14
                // × 0.45) = ceil(6.3) = 7 px.
                int padding_layout = (int) Math.ceil(pxToDp(7) * 0.45f);
                tv.setPadding(0, padding_layout, 0, 0);

                tv.setTextColor(0xFF000000);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                row.addView(tv);

                LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramsTv.setMargins(0, 0, 0, 0);

                LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, (int) heightGap);
                tvParam.gravity = Gravity.CENTER_VERTICAL;
                tv.setLayoutParams(tvParam);

                // Line breaks become "\n" before splitting on spaces, so "end<br />Next" stays one
                // token "end\nNext" and is handled by the newline branches below.
                content = content.replaceAll("<br />|<br/>", "\n");
                String[] arr = content.split(" ");
                for (String anArr : arr) {
                    if (anArr.length() > 0) {
                        // Estimated width is characters × average width plus a small pad: "apple"
                        // at 20 px per character needs 5 × 20 + 14 = 114 px.
                        float newElementWidth = anArr.trim().length() * this.mPxPerAlphabet + pxToDp(7);
                        row.measure(0, 0);
                        int widthRow = row.getMeasuredWidth();
                        float newWidth = mDisplayWidth - widthRow - 0
                                * mMargin;
                        float space = newWidth - mPxPerAlphabet * 2;
                        if (space > newElementWidth) {
                            // The word fits, so it is appended to the current text view with a
                            // leading space.
                            if (!anArr.contains("\n")) {
                                tv.setText(tv.getText().toString() + " " + anArr.trim());
                            } else {
                                // The limit -1 keeps empty pieces, so a token ending in "\n" still
                                // yields tempt[1]. Text before the newline closes this row, and
                                // the text after it opens a new row with its own text view.
                                String[] tempt = anArr.split("\n", -1);
                                tv.setText(tv.getText().toString() + " " + tempt[0]);
                                row = new LinearLayout(mContext);
                                LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT);
                                paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                                paramsRow.gravity = Gravity.CENTER_VERTICAL;
                                verticalRoot.addView(row);
                                row.setLayoutParams(paramsRow);
                                tv = new TextView(mContext);
                                tv.setPadding(0, padding_layout, 0, 0);
                                tv.setTextColor(0xFF000000);
                                tv.setGravity(Gravity.CENTER_VERTICAL);
                                tv.setText(" " + tempt[1]);
                                row.addView(tv);

                                LinearLayout.LayoutParams tvParam1 = new LinearLayout.LayoutParams(
                                        LayoutParams.WRAP_CONTENT, (int) heightGap);
                                tvParam1.gravity = Gravity.CENTER_VERTICAL;
                                tv.setLayoutParams(tvParam1);
                            }
                        } else {
                            // The word does not fit, so it opens a new row and text view of its
                            // own.
                            if (!anArr.contains("\n")) {
                                row = new LinearLayout(mContext);
                                LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT);
                                paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                                paramsRow.gravity = Gravity.CENTER_VERTICAL;
                                verticalRoot.addView(row);
                                row.setLayoutParams(paramsRow);

                                tv = new TextView(mContext);
                                tv.setPadding(0, padding_layout, 0, 0);

                                tv.setTextColor(0xFF000000);
                                tv.setGravity(Gravity.CENTER_VERTICAL);
                                tv.setText(tv.getText().toString() + " " + anArr.trim());
                                row.addView(tv);

                                LinearLayout.LayoutParams tvParam1 = new LinearLayout.LayoutParams(
                                        LayoutParams.WRAP_CONTENT,
                                        (int) heightGap);
                                tvParam1.gravity = Gravity.CENTER_VERTICAL;
                                tv.setLayoutParams(tvParam1);
                            } else {
                                // Even when it does not fit, the part before the newline is
                                // appended to the current row, and only the part after it moves to
                                // a new row.
                                String[] tempt = anArr.split("\n", -1);
                                tv.setText(tv.getText().toString() + " " + tempt[0].trim());

                                row = new LinearLayout(mContext);
                                LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT);
                                paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                                paramsRow.gravity = Gravity.CENTER_VERTICAL;
                                verticalRoot.addView(row);
                                row.setLayoutParams(paramsRow);

                                tv = new TextView(mContext);
                                tv.setPadding(0, padding_layout, 0, 0);

                                tv.setTextColor(0xFF000000);
                                tv.setGravity(Gravity.CENTER_VERTICAL);
                                tv.setText(" " + tempt[1].trim());
                                row.addView(tv);
                                LinearLayout.LayoutParams tvParam1 = new LinearLayout.LayoutParams(
                                        LayoutParams.WRAP_CONTENT,
                                        (int) heightGap);
                                tvParam1.gravity = Gravity.CENTER_VERTICAL;
                                tv.setLayoutParams(tvParam1);
                            }
                        }
                    }

                }

            }
        }
        // Registers this question's gaps so clearGap can find them by question number.
        mapPageView.put("" + mQuestionNumber, mBtnGapList);
    }

    ArrayList<LinearLayout> rowList;

    @Override
    protected void createAnswerLayout() {
        // Choices are laid out three per row, each button 28% of the display width and 8% of its
        // height. Example: 7 choices give 7 / 3 = 2.33, rounded up to 3 rows, and choice 6 lands
        // in row 6 / 3 = 2; at 720 px wide a button is 201 px wide with 14 px padding.
        choiceList = new ArrayList<View>();
        float h = (int) (mDisplayHeight * 0.08f);
        int col = 3;
        ArrayList<BaseElement> listChoice = mQuestion.getChoice();
        float rowCount = (float) listChoice.size() / 3;
        int rowReal = (int) Math.ceil(rowCount);
        rowList = new ArrayList<LinearLayout>(rowReal);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        mParent.addView(root);
        for (int i = 0; i < rowReal; i++) {
            LinearLayout li = new LinearLayout(mContext);
            rowList.add(li);
            root.addView(li);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDisplayWidth, LayoutParams.MATCH_PARENT);
            li.setLayoutParams(params);
        }
        float w = (float) mDisplayWidth * 0.28f;
        int columnW = (int) Math.floor(w);
        int columnH = (int) Math.ceil(h);
        int pad = (int) ((float) mDisplayWidth * 0.02f);
        for (int i = 0; i < listChoice.size(); i++) {
            int row = i / col;
            LinearLayout li = rowList.get(row);
            li.setGravity(Gravity.CENTER);
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            View itemView = mInflater.inflate(R.layout.item_group, relativeLayout, true);

            RelativeLayout.LayoutParams paramsTv = new RelativeLayout.LayoutParams(columnW, columnH);
            paramsTv.setMargins(pad, pad, pad, 0);
            TextView tvGroup = (TextView) itemView.findViewById(R.id.tv_group);
            // No tag is set on a choice here, which is how onClick tells it from a gap.
            tvGroup.setOnClickListener(onClickListener);
            choiceList.add(tvGroup);
            tvGroup.setGravity(Gravity.CENTER);
            tvGroup.setBackgroundResource(R.drawable.bt_choice);
            String str = listChoice.get(i).getData();
            tvGroup.setText(str);

            li.addView(itemView);
            tvGroup.setLayoutParams(paramsTv);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The choice grid is placed below the q_fib_root view found in mParent.
        params.addRule(RelativeLayout.BELOW, mParent.findViewById(R.id.q_fib_root).getId());
        root.setLayoutParams(params);
    }

    ArrayList<View> choiceList;

    @Override
    public boolean checkQuestion(int page) {
        // Clears any pending highlight on a choice or gap before grading.
        super.checkQuestion(page);
        boolean isCheckedAnswer = false;

        if (tvTemp != null) {
            tvTemp.setSelected(false);
        }
        if (btnTemp != null) {
            btnTemp.setAlpha(1.0f);
        }

        // With no gap filled in this session and no restored response, nothing is graded and false
        // is returned.
        if (!isPlay && !hasUserResponse) {
            if (tvTemp != null) {
                tvTemp.setSelected(false);
            }
        } else {
            boolean hasWrong = false;
            int index = 0;
            // Check have gap empty
            boolean isPlay = false;
            // Grading needs at least one non-empty gap; if every gap is empty the method returns
            // false without marking anything.
            for (View view : viewList) {
                TextView btnGap = (TextView) view.findViewById(R.id.bt_gap);
                CharSequence gap = btnGap.getText();
                if (gap.length() > 0) {
                    isPlay = true;
                    break;
                } else {
                    isPlay = false;
                }
            }
            if (!isPlay) {
                return isCheckedAnswer;
            }
            for (View view : viewList) {
                // The answer value is 1-based: 3 selects the choice at index 2. Each gap needs a
                // matching answerArray entry, so there must be at least as many answers as gaps.
                int correctIdx = (int) answerArray[index] - 1;
                BaseElement baseElement = mQuestion.getChoice().get(correctIdx);

                TextView btnGap = (TextView) view.findViewById(R.id.bt_gap);
                ImageView imgStatus = (ImageView) view
                        .findViewById(R.id.img_status);
                String correctAnswer = baseElement.getData();
                String answerInGap = btnGap.getText().toString().trim();
                // The comparison ignores case, and the gap text is trimmed first.
                if (correctAnswer.equalsIgnoreCase(answerInGap)) {
                    imgStatus.setImageResource(R.drawable.correct);
                } else {
                    hasWrong = true;
                    imgStatus.setImageResource(R.drawable.wrong);
                }
                // Status icons appear in practice mode or in review; in test mode outside review
                // they stay hidden, but the result is still stored on the question.
                if (!mIsTestMode || getReview()) {
                    imgStatus.setVisibility(View.VISIBLE);
                }
                index++;
            }
            if (hasWrong) {
                playSoundInCorrectResult();
                mResultUserAnswer = false;
                mQuestion.isCorrect = false;
            } else {
                playSoundCorrectResult();
                mResultUserAnswer = true;
                mQuestion.isCorrect = true;
            }
            // Once the question is graded the choices are disabled and the play status is set,
            // which makes onClick ignore further taps until a reset.
            disableChoice(true);
            isCheckedAnswer = true;
            mQuestion.setPlayStatus(true);
            // mContext must implement DatabaseListener, or this cast throws ClassCastException.
            DatabaseListener dbListener = (DatabaseListener) mContext;
            dbListener.updateProgress(mQuestionNumber);
            saveUserResponses();
        }
        return isCheckedAnswer;
    }

    @Override
    public void updateAnswer(boolean isTestMode, int themeColor, Question question) {
        super.updateAnswer(isTestMode, themeColor, question);
        if (mIsTestMode && !getReview()) {
        }
    }

    public void clearGap(int qNumber) {
        // Needs an entry in mapPageView for qNumber, which createQuestionLayout adds; each gap is
        // emptied and tagged "gap" again, and its status icon is hidden.
        ArrayList<View> gapList = mapPageView.get("" + qNumber);
        for (View view : gapList) {
            View mBtnGap = view.findViewById(R.id.bt_gap);
            View imgQuestionCheck = view.findViewById(R.id.img_status);
            if (view != null) {
                TextView btnGap = (TextView)mBtnGap;
                btnGap.setText("");
                btnGap.setTag("gap");
            }
            if (imgQuestionCheck != null) {
                ImageView imgView = (ImageView) imgQuestionCheck;
                imgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Keeps gaps whose text matches the expected choice and empties the rest. Correct gaps are
     * tagged with their text so showAnswer can restore them, and isPlay is raised so the check can
     * run again.
     */
    public void clearWrongGap() {
        int index = 0;
        boolean hasCorrect = false;
        for (View view : viewList) {
            int correctIdx = (int) answerArray[index] - 1;
            BaseElement baseElement = mQuestion.getChoice().get(correctIdx);

            TextView btnGap = (TextView) view.findViewById(R.id.bt_gap);
            ImageView imgStatus = (ImageView) view
                    .findViewById(R.id.img_status);
            String correctAnswer = baseElement.getData();
            String answerInGap = btnGap.getText().toString().trim();

            if (correctAnswer.equalsIgnoreCase(answerInGap)) {
                hasCorrect = true;
                btnGap.setTag(answerInGap);
                isPlay = true;
            } else {
                imgStatus.setImageResource(R.drawable.wrong);
                btnGap.setText("");
                btnGap.setTag("gap");
            }
            // Every status icon's image is cleared here, whether the gap was right or wrong.
            imgStatus.setImageBitmap(null);
            index++;
        }
        // The check button is re-enabled only if at least one correct gap remains.
        if (hasCorrect) {
            mBottomBarListener.onCheckButtonActive();
        }
    }

    @Override
    public void resetAllUiQuestion() {
        // Re-enables the choices and empties every gap through the shared map.
        super.resetAllUiQuestion();
        disableChoice(false);
        isPlay = false;
        clearGap(mQuestionNumber);
        isShowAnswer = false;

    }

    @Override
    public void resetWrongAnswersQuestion() {
        super.resetWrongAnswersQuestion();

        disableChoice(false);
        isPlay = false;
        clearWrongGap();
        isShowAnswer = false;
    }

    String strGap1;

    @Override
    public void showAnswer() {
        super.showAnswer();
        // Each call toggles between showing the correct answers and restoring the user's own
        // entries.
        isShowAnswer = !isShowAnswer;
        if (isShowAnswer) {
            int index = 0;
            //set answer
            for (View view : viewList) {
                // Writes the expected choice text into each gap without touching its tag, so the
                // tags still hold what the user entered.
                TextView btnGap = (TextView) view.findViewById(R.id.bt_gap);
                ImageView imgStatus = (ImageView) view
                        .findViewById(R.id.img_status);
                imgStatus.setVisibility(View.INVISIBLE);
                int value = (int) answerArray[index] - 1;
                btnGap.setText(mQuestion.getChoice().get(value).getData());
                mBottomBarListener.onAnswerToggleActive(true);
                index++;
            }
        } else {
            // With one gap, its text comes back from strGap1, the last choice placed in it.
            if (viewList.size() == 1) {
                TextView btnGap = (TextView) viewList.get(0).findViewById(R.id.bt_gap);
                btnGap.setText(strGap1);
            }
            for (View view : mBtnGapList) {
                TextView btnGap = (TextView) view.findViewById(R.id.bt_gap);
                // Status icons are shown again only once the question has been played.
                if (mQuestion.getPlayStatus()) {
                    ImageView imgStatus = (ImageView) view.findViewById(R.id.img_status);
                    imgStatus.setVisibility(View.VISIBLE);
                }
                // The tag holds the user's entry; null or "gap" means the gap was empty. The
                // restored text is then graded again through checkQuestion.
                String temp = (String) btnGap.getTag();
                if (temp == null) {
                    btnGap.setText("");
                } else if (temp.equalsIgnoreCase("gap")) {
                    btnGap.setText("");
                } else {
                    btnGap.setText(temp);
                }
            }
            checkQuestion(mQuestionNumber);
            mBottomBarListener.onAnswerToggleActive(false);
            mBottomBarListener.onResetButtonActive();
        }
    }


    /**
     * btnTemp is the gap highlighted and waiting for a choice, and tvTemp is the choice selected
     * and waiting for a gap; pressedGap and pressChoice record which half of the pairing is
     * pending.
     */
    TextView btnTemp;
    TextView tvTemp;

    boolean pressedGap;
    boolean pressChoice;
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps are ignored once the question has been played.
            if (mQuestion.getPlayStatus()) {
                return;
            } else {
                // Gaps carry a tag, choices do not
                String tagGap = (String) view.getTag();
                if (tagGap != null) {
                    // With a single answer, taps on the gap are ignored because choosing a choice
                    // fills it directly.
                    if (mQuestion.getAnswers().size() == 1) {
                        return;
                    } else {
                        // Only one gap is highlighted at a time, so the previous one gets its
                        // normal look back.
                        if (btnTemp != null) {
                            btnTemp.setAlpha(1.0f);
                            btnTemp.setBackgroundResource(R.drawable.bg_shape_gap);
                        }
                        TextView btnGap = (TextView) view;
                        btnGap.setAlpha(0.4f);
                        btnGap.setBackgroundResource(R.drawable.bg_shape_drag_drop);
                        btnTemp = btnGap;
                        pressedGap = true;

                        // A choice was picked first, so its trimmed text fills this gap and
                        // becomes its tag, and both pending selections are cleared. Example:
                        // tapping "cat" and then the second gap puts "cat" in the second gap.
                        if (pressChoice) {
                            if (tvTemp != null) {
                                btnGap.setText(tvTemp.getText().toString()
                                        .trim());
                                btnGap.setTag(tvTemp.getText().toString()
                                        .trim());
                                tvTemp.setSelected(false);
                            }
                            btnGap.setAlpha(1.0f);
                            btnGap.setBackgroundResource(R.drawable.bg_shape_gap);
                            tvTemp = null;
                            btnTemp = null;
                            pressChoice = false;
                            pressedGap = false;
                            isPlay = true;
                            mBottomBarListener.onResetButtonActive();
                            mBottomBarListener.onCheckButtonActive();
                        }
                    }

                } else {
                    // Selecting a choice deselects any earlier one; tapping another choice while
                    // one is pending just moves the selection.
                    if (tvTemp != null) {
                        tvTemp.setSelected(false);
                    }
                    TextView tv = (TextView) view;
                    tv.setSelected(true);
                    tvTemp = tv;
                    pressChoice = true;

                    // The single gap is filled at once from viewList.get(0), and the text is also
                    // kept in strGap1 for showAnswer.
                    if (mQuestion.getAnswers().size() == 1) {
                        TextView choice = (TextView) view;
                        TextView btnGap = (TextView) viewList.get(0).findViewById(R.id.bt_gap);
                        btnGap.setText(choice.getText().toString());
                        btnGap.setTag(choice.getText().toString());
                        strGap1 = choice.getText().toString();

                        //- auto set status for question when checked full
                        isPlay = true;
                        mBottomBarListener.onResetButtonActive();
                        mBottomBarListener.onCheckButtonActive();
                    } else if (pressedGap) {
                        if (btnTemp != null) {
                            btnTemp.setText(tv.getText().toString().trim());
                            // The tag is replaced only when the new text is non-empty, so an empty
                            // choice leaves the old tag.
                            if (btnTemp.getText().toString().trim().length() > 0) {
                                btnTemp.setTag(tv.getText().toString().trim());
                            }
                            btnTemp.setAlpha(1.0f);
                            btnTemp.setBackgroundResource(R.drawable.bg_shape_gap);
                            isPlay = true;
                            mBottomBarListener.onResetButtonActive();
                            mBottomBarListener.onCheckButtonActive();
                        }

                        tvTemp.setBackgroundResource(R.drawable.bt_choice);
                        tvTemp.setSelected(false);
                        tvTemp = null;
                        pressedGap = false;
                        pressChoice = false;
                        btnTemp = null;
                    }
                }

            }
        }
    };

    // utility method
    private int pxToDp(int px) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Multiplies by the display density and rounds to nearest: 7 at density 3.0 gives
        // (int)(21.5) = 21.
        int dp = (int) ((px * displayMetrics.density) + 0.5);
        return dp;
    }

    private void disableChoice(boolean disable) {
        // choiceList exists only after createAnswerLayout has run.
        for (View view : choiceList) {
            if (disable) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
        }
    }

    @Override
    public void readUserResponses() {
        super.readUserResponses();
        // Restores gaps only for a played question or in review, when a saved response is
        // expected.
        String userResponses = mQuestion.getUserResponses();
        //user answer should be updated after it is completed only
        if (mQuestion.getPlayStatus() || getReview()) {
            hasUserResponse = true;
            // Strips the brackets and splits on commas: "[2,0,1]" becomes "2", "0" and "1", and
            // trim removes any space after a comma.
            userResponses = userResponses.replaceAll("\\[", "").replaceAll("\\]", "");
            String textNumber[] = userResponses.split("(,)|(, )");

            // Saved gaps are restored only when the count matches the number of gaps; otherwise
            // every gap is left as it is.
            if (textNumber.length == mBtnGapList.size()) {
                int i = 0;
                for (View view : mBtnGapList) {
                    TextView tvGap = (TextView) view.findViewById(R.id.bt_gap);
                    try {
                        if (textNumber[i].length() > 0) {
                            int index = Integer.parseInt(textNumber[i].trim());
                            // A saved 0 means no choice matched, so that gap keeps whatever it
                            // had.
                            if (index > 0) {
                                int adjustIndex = (index - 1);
                                if (adjustIndex >= 0) {
                                    String retrieveAnswer = mQuestion.getChoice().get(adjustIndex).getData();
                                    tvGap.setText(retrieveAnswer);
                                    tvGap.setTag(retrieveAnswer);
                                }
                            }
                        } else {
                            tvGap.setText("");
                        }

                    } catch (Exception e) {
                        tvGap.setText("");
                    }
                    i++;
                }

                //mark status of question to turn button check into reset
                mBottomBarListener.onPerformCheckButton();
            }
        }
    }

    /**
     * Each gap is saved as the 1-based position of the choice whose text matches it ignoring case,
     * or 0 when none matches. Gaps "cat", "" and "Dog" with choices [dog, cat] save "[2,0,1]". If
     * two choices share a text, the first position is saved, so the list has one entry per gap.
     */
    @Override
    public void saveUserResponses() {
        super.saveUserResponses();
        String str = "";
        // One entry is added per gap, whatever the capacity given here.
        ArrayList<Integer> listIndex = new ArrayList<Integer>(mQuestion.getChoice().size());
        for (int i = 0; i < mBtnGapList.size(); i++) {
            TextView tvGap = (TextView) mBtnGapList.get(i).findViewById(R.id.bt_gap);
            String text = tvGap.getText().toString();

            boolean added = false;
            for (int j = 0; j < mQuestion.getChoice().size(); j++) {
                String choice = mQuestion.getChoice().get(j).getData();

                if (text.equalsIgnoreCase(choice)) {
                    listIndex.add(new Integer(j + 1));
                    added = true;
                    break;
                }
            }
            if (!added) {
                listIndex.add(new Integer(0));
            }
        }

        // With no gaps the list is empty and the saved string stays empty.
        if (listIndex.size() > 0) {
            Gson gson = new Gson();
            str = gson.toJson(listIndex);

            //-- test print response
            Log.v(this.getClass().getName(), str);
        }

        // Outside test mode the response is written to the database with mQuestion.getqID(),
        // mQuestion.gettID() and the correctness flag; in test mode it is only kept on the
        // Question object.
        if (!mIsTestMode) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(mContext);
            dataBaseHelper.insertUserResponse(mQuestion.getqID(),
                    mQuestion.gettID(), str, mQuestion.isCorrect);
        } else {
            mQuestion.setUserResponses(str);
        }
    }
}
