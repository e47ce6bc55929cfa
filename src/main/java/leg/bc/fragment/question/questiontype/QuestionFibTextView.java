package leg.bc.fragment.question.questiontype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.question.fib.AnswerController;
import app.question.fib.BaseQuestionView;
import app.question.fib.QuestionCallback;
import app.question.fib.QuestionCallback2;
import bc.leg.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.pack.QuestionDatabase;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;
import app.grammar.util.DimensionUtils;

/**
 * Fill in the blank question
 */
public class QuestionFibTextView extends BaseQuestionView {

    private String mMaxAnswerValue = "";

    private ArrayList<View> mBtnGapList = new ArrayList<View>();

    private HashMap<String, ArrayList<View>> mapPageView = new HashMap<String, ArrayList<View>>();

    private ArrayList<String> mUserAnswerList = new ArrayList<String>();

    private View gapView;
    int heightGap;

    LinearLayout.LayoutParams rowParam;
    TextView tv;
    LinearLayout.LayoutParams tvParam;

    private boolean mHasAnswerInGap;

    private boolean isCheckedAnswer;

    private float mSpaceRow;

    private float mWidthFillGap;
    private float mPxPerAlphabet;

    public QuestionFibTextView(Context context, int displayWidth, int displayHeight,
                               QuestionCallback answerChoiceClickListener,
                               AnswerController bottomBarListener, View parent, Question question) {

        super(context, displayWidth, displayHeight, answerChoiceClickListener, bottomBarListener,
                parent, question);

        // This must run first because the gap width is measured from the longest answer it finds.
        findMaxLengthAns();

        // A hidden TextView with the question text size provides the Paint used to measure the
        // longest answer.
        TextView fibTvDummie = new TextView(mContext);
        String text = mMaxAnswerValue;
        fibTvDummie.setText(text);
        float textSize = mContext.getResources().getDimension(R.dimen.text_fib_question_size);
        fibTvDummie.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mParent.addView(fibTvDummie);
        fibTvDummie.setVisibility(View.INVISIBLE);

        Rect bounds = new Rect();
        Paint textPaint = fibTvDummie.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        mWidthFillGap = bounds.width();

        // Average pixels per character, e.g. 120 px / 8 chars = 15 px. This is also used to
        // estimate the width of text tokens.
        mPxPerAlphabet = mWidthFillGap / mMaxAnswerValue.length();

        // Leaves room for five more characters, e.g. 120 + 5 * 15 = 195 px.
        mWidthFillGap += (5 * mPxPerAlphabet);
        // Answers of up to two characters get a fixed 40 dp gap instead.
        if (text.length() <= 2) {
            mWidthFillGap = DimensionUtils.dpToPx(40, mContext);
        }

        mSpaceRow = mContext.getResources().getDimension(R.dimen.fib_space_row_text);

        // Always hide the keyboard first when doing this question type
        Activity act = (Activity) mContext;
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void startDrawQuestion() {
        // draw question
        createQuestionLayout();
        // draw rubric
        setRubric();
        // draw left column
        setLeftCol();

        isDraw = true;

        // mapPageView is filled by createQuestionLayout, so responses can only be restored after
        // the layout is built.
        readUserResponses();

        // This only grades if a restored response set mHasAnswerInGap; a fresh question returns
        // straight away.
        checkQuestion(mQuestionNumber);

    }

    @Override
    protected void setRubric() {
        // Only the first rubric element is used, and only when its type is "text". An empty rubric
        // hides the label.
        if (rubric.size() > 0) {
            BaseElement commandBase = rubric.get(0);

            if (commandBase.getType().equalsIgnoreCase("text")) {
                String label = commandBase.getData();
                tvQuestion.setText(Html.fromHtml(label));
            }
        } else {
            tvQuestion.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void createQuestionLayout() {

        // The field adds 10 dp to the gap height. The local heightGap used for layout below is the
        // plain dimension.
        heightGap = (int) mContext.getResources().getDimension(R.dimen.height_gap)
                + DimensionUtils.dpToPx(10, mContext); // get from dimens.xml

        LinearLayout row = new LinearLayout(mContext);
        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParam.setMargins(0, 0, 0, (int) mSpaceRow);
        rowParam.gravity = Gravity.CENTER_VERTICAL;
        row.setLayoutParams(rowParam);
        row.setOrientation(LinearLayout.HORIZONTAL);

        verticalRoot.addView(row);

        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) verticalRoot.getLayoutParams();
        int leftMargin = vlp.leftMargin;
        int rightMargin = vlp.rightMargin;

        // Shared by gaps and text views so that text and gaps line up in a row.
        float heightGap = mContext.getResources().getDimension(R.dimen.height_gap); // get from dimens.xml

        // A plain string "gap" creates an input gap and a JSON object supplies text in "data".
        // Other plain strings are ignored.
        for (int i = 0; i < questionElements.size(); i++) {
            JsonElement object = questionElements.get(i);
            boolean isJsonObject = object.isJsonObject();
            // Converts 7 dp to pixels with rounding, e.g. 7 * 2.0 density + 0.5 gives 14.
            int margin = pxToDp(7);
            if (!isJsonObject) {
                String config = object.getAsString();

                if (config.equalsIgnoreCase("gap")) {
                    RelativeLayout relativeLayout = new RelativeLayout(mContext);

                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // With attachToRoot true, inflate returns the RelativeLayout root, so gapView
                    // is the wrapper holding both ed_gap and img_status.
                    gapView = inflater.inflate(R.layout.gap_text_view, relativeLayout, true);
                    RelativeLayout.LayoutParams paramsGap = new RelativeLayout.LayoutParams(
                            (int) mWidthFillGap, (int) heightGap);
                    paramsGap.addRule(RelativeLayout.CENTER_VERTICAL);

                    paramsGap.setMargins(margin, margin, margin, (int) mSpaceRow);

                    EditText edGap = (EditText) gapView.findViewById(R.id.ed_gap);
                    edGap.setGravity(Gravity.CENTER);
                    edGap.setLayoutParams(paramsGap);
                    edGap.addTextChangedListener(mTextWatcher);

                    // The tag keeps the graded answer and its "correct"/"wrong" status between
                    // checks, resets and answer toggling.
                    ButtonHolder edtHolder = new ButtonHolder();
                    edGap.setTag(edtHolder);
                    // Gap order here is the index used everywhere else: position j matches
                    // mQuestion.getAnswers().get(j) and the gapIndex in updateAnswer.
                    mBtnGapList.add(gapView);

                    // Measuring with 0, 0 (UNSPECIFIED) gives the row's natural width so far,
                    // regardless of the screen width.
                    row.measure(0, 0);
                    int widthRow = row.getMeasuredWidth();

                    // Remaining room, e.g. 1080 - 700 - 2*32 - 2*15 = 286 px. The gap stays on
                    // this row only if that exceeds mWidthFillGap, otherwise it starts a new row.
                    float space = mDisplayWidth - widthRow - (mMargin * 2) - (mPxPerAlphabet * 2);

                    if (space > mWidthFillGap) {
                        row.addView(gapView);
                    } else {
                        // create new row
                        row = new LinearLayout(mContext);
                        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                        paramsRow.weight = 1;
                        paramsRow.gravity = Gravity.CENTER_VERTICAL;
                        row.setLayoutParams(paramsRow);
                        verticalRoot.addView(row);

                        row.addView(gapView);
                        row.setLayoutParams(paramsRow);
                    }

                    ViewGroup.MarginLayoutParams gapVlp = (ViewGroup.MarginLayoutParams) gapView.getLayoutParams();
                    int leftMargin1 = gapVlp.leftMargin;
                    int leftMargin2 = gapVlp.leftMargin;

                }
            } else {
                JsonObject myObject = object.getAsJsonObject();
                String content = myObject.get("data").getAsString();
                // create textview
                TextView tv = new TextView(mContext);

                // Top padding is about 45% of the margin, e.g. ceil(14 * 0.45) = 7 px.
                int m = (int) Math.ceil(margin * 0.45f);
                tv.setPadding(0, m, 0, 0);
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                row.addView(tv);

                LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsTv.setMargins(0, 0, 0, 0);

                LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) heightGap);
                tvParam.gravity = Gravity.CENTER_VERTICAL;

                tv.setLayoutParams(tvParam);

                // Line breaks are normalised so the literal "<br/>" matching below finds them.
                content = content.replaceAll("<br />", "<br/>");
                // Each space-separated token is placed on its own, with its width estimated from
                // the character count.
                String[] arr = content.split(" ");
                Pattern r = Pattern.compile("<word>\\w+");
                Pattern newLineR = Pattern.compile("<br/>");
                for (String anArr : arr) {

                    if (anArr.length() > 0) {
                        // A token that starts with a double break is dropped entirely, including
                        // any word joined to it.
                        if (anArr.equalsIgnoreCase("<br/><br/>")
                                || anArr.startsWith("<br/><br/>")) {
                            // paragraph breaks are skipped
                        } else {
                            // Estimated width from the character count, e.g. 6 chars * 15 px + 14
                            // px margin = 104 px.
                            float newElementWidth = (anArr.trim().length() * mPxPerAlphabet)
                                    + margin;

                            row.measure(0, 0);
                            int widthRow = row.getMeasuredWidth();
                            // Text keeps a larger reserve (3.5 margins) than gaps (2 margins)
                            // before it wraps.
                            float space = mDisplayWidth - widthRow - (3.5f * mMargin) - (2 * mPxPerAlphabet);

                            Matcher m1 = r.matcher(anArr);
                            Matcher m2 = newLineR.matcher(anArr);
                            // A token containing "<word>" followed by word characters is put on a
                            // full-width row of its own, and the content after it starts another
                            // new row.
                            if (m1.find()) {
                                String word = anArr.replaceAll("<word>|</word>|<br/>", "");
                                final TextView tvWord = new TextView(mContext);

                                // For "a<br/><br/><word>b</word>" the split gives "a", "" and
                                // "<word>b</word>", for "a<br/><word>b</word>" "a" and
                                // "<word>b</word>". "a" ends the current text and "b", the last
                                // piece, goes on the word row.
                                String[] temp = anArr.split("<br/>");
                                String pre = null, post = null;

                                if (temp.length > 1) {
                                    try {
                                        pre = temp[0];
                                        post = temp[temp.length - 1].replaceAll("<word>|</word>", "");

                                        tv.setText(tv.getText().toString() + " " + pre);
                                        tvWord.setText(" " + post);

                                    } catch (IndexOutOfBoundsException e) {
                                    }
                                } else {
                                    tvWord.setText(" " + word);
                                }

                                LinearLayout rowWord = new LinearLayout(mContext);
                                LinearLayout.LayoutParams rowWordparamsRow = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                rowWordparamsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                                rowWordparamsRow.gravity = Gravity.CENTER_VERTICAL;
                                verticalRoot.addView(rowWord);

                                rowWord.addView(tvWord);
                                rowWord.setLayoutParams(rowWordparamsRow);

                                // wrap the word

                                row = new LinearLayout(mContext);
                                LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                                paramsRow.gravity = Gravity.CENTER_VERTICAL;
                                verticalRoot.addView(row);
                                row.setLayoutParams(paramsRow);

                                // The fresh TextView starts empty, and later tokens are appended
                                // to it.
                                tv = new TextView(mContext);
                                tv.setPadding(0, m, 0, 0);
                                tv.setTextColor(Color.BLACK);
                                tv.setGravity(Gravity.CENTER_VERTICAL);
                                row.addView(tv);

                                LinearLayout.LayoutParams tvParam1 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, (int) heightGap);
                                tvParam1.gravity = Gravity.CENTER_VERTICAL;
                                tv.setLayoutParams(tvParam1);
                            } else {

                                if (space > newElementWidth) {
                                    // The text before the first break is appended, a new row
                                    // starts, and the text after the first break begins that row.
                                    // Any text after a second break is not used.
                                    if (m2.find()) {
                                        // create new row
                                        String[] temp = anArr.split("<br/>");
                                        // A token that is only "<br/>" splits into an empty array,
                                        // so neither text nor a new row is added.
                                        if (temp.length > 0) {

                                            tv.setText(tv.getText().toString() + " " + temp[0]);

                                            // CREATE NEW LINE
                                            row = new LinearLayout(mContext);
                                            LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                            paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                                            paramsRow.gravity = Gravity.CENTER_VERTICAL;
                                            verticalRoot.addView(row);
                                            row.setLayoutParams(paramsRow);

                                            if (temp.length > 1) {

                                                tv = new TextView(mContext);
                                                tv.setPadding(0, m, 0, 0);
                                                tv.setTextColor(Color.BLACK);
                                                tv.setText(" " + temp[1]);
                                                tv.setGravity(Gravity.CENTER_VERTICAL);
                                                row.addView(tv);

                                                LinearLayout.LayoutParams tvParam1 = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        (int) heightGap);
                                                tvParam1.gravity = Gravity.CENTER_VERTICAL;

                                                tv.setLayoutParams(tvParam1);
                                            }

                                        }
                                    } else {
                                        tv.setText(tv.getText().toString() + " "
                                                + anArr.trim());
                                    }
                                } else {

                                    // The whole token does not fit, so the row is measured again
                                    // to see whether just the part before the break fits.
                                    if (m2.find()) {
                                        // the part before the line break may still fit into the current row
                                        String[] temp = anArr.trim().split("<br/>", -1);

                                        row.measure(0, 0);
                                        widthRow = row.getMeasuredWidth();
                                        space = mDisplayWidth - widthRow - (3.5f * mMargin) - (2 * mPxPerAlphabet);
                                        // Unlike the first estimate, no margin is added here.
                                        newElementWidth = temp[0].trim().length() * mPxPerAlphabet;

                                        if (space > newElementWidth) {
                                            tv.setText(tv.getText().toString() + temp[0].trim());
                                        } else {
                                            // row1 is not kept in row. The new row created just
                                            // after it means the text before the break sits on a
                                            // row by itself.
                                            LinearLayout row1 = new LinearLayout(mContext);
                                            LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                            paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                                            paramsRow.gravity = Gravity.CENTER_VERTICAL;
                                            verticalRoot.addView(row1);
                                            row1.setLayoutParams(paramsRow);

                                            tv = new TextView(mContext);
                                            tv.setPadding(0, m, 0, 0);
                                            tv.setTextColor(Color.BLACK);
                                            tv.setGravity(Gravity.CENTER_VERTICAL);
                                            tv.setText(" " + temp[0].trim());
                                            row1.addView(tv);

                                            LinearLayout.LayoutParams tvParam1 = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    (int) heightGap);
                                            tvParam1.gravity = Gravity.CENTER_VERTICAL;
                                            tv.setLayoutParams(tvParam1);
                                        }

                                        // CREATE NEW LINE
                                        row = new LinearLayout(mContext);
                                        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                                        paramsRow.gravity = Gravity.CENTER_VERTICAL;
                                        verticalRoot.addView(row);
                                        row.setLayoutParams(paramsRow);

                                        if (temp.length > 1) {

                                            tv = new TextView(mContext);
                                            tv.setPadding(0, m, 0, 0);
                                            tv.setTextColor(Color.BLACK);
                                            tv.setGravity(Gravity.CENTER_VERTICAL);
                                            tv.setText(" " + temp[1].trim());
                                            row.addView(tv);

                                            LinearLayout.LayoutParams tvParam1 = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    (int) heightGap);
                                            tvParam1.gravity = Gravity.CENTER_VERTICAL;

                                            tv.setLayoutParams(tvParam1);
                                        }
                                    } else {
                                        // create new row
                                        row = new LinearLayout(mContext);
                                        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        paramsRow.setMargins(0, 0, 0, (int) mSpaceRow);
                                        paramsRow.gravity = Gravity.CENTER_VERTICAL;
                                        verticalRoot.addView(row);
                                        row.setLayoutParams(paramsRow);

                                        tv = new TextView(mContext);
                                        tv.setPadding(0, m, 0, 0);
                                        tv.setTextColor(Color.BLACK);
                                        tv.setGravity(Gravity.CENTER_VERTICAL);
                                        // tv was just created, so this is the token with a leading
                                        // space.
                                        tv.setText(tv.getText().toString() + " " + anArr.trim());
                                        row.addView(tv);

                                        LinearLayout.LayoutParams tvParam1 = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT, (int) heightGap);
                                        tvParam1.gravity = Gravity.CENTER_VERTICAL;
                                        tv.setLayoutParams(tvParam1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // All later lookups use the same string key built from mQuestionNumber.
        mapPageView.put("" + mQuestionNumber, mBtnGapList);

    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // In review mode, typing never changes the bottom bar.
            if (!getReview()) {
                ArrayList<View> gapList = mapPageView.get("" + mQuestionNumber);

                // Any gap with non-blank text enables Check and Reset. If all gaps are blank, both
                // are disabled.
                for (View view : gapList) {
                    EditText edGap = (EditText) view.findViewById(R.id.ed_gap);
                    String answer = edGap.getText().toString();

                    if (answer.trim().length() > 0) {
                        mHasAnswerInGap = true;
                        break;
                    } else {
                        mHasAnswerInGap = false;
                    }
                }

                // Once the answer is checked, button state is left to the check and reset flow.
                if (!isCheckedAnswer) {
                    if (mHasAnswerInGap) {
                        mBottomBarListener.onCheckButtonActive();
                        mBottomBarListener.onResetButtonActive();
                    } else {
                        mBottomBarListener.onCheckButtonInActive();
                        mBottomBarListener.onResetButtonInActive();
                    }
                }
            }

        }

    };

    @Override
    public void updateAnswer(boolean isCorrect, int gapIndex, Question question) {
        super.updateAnswer(isCorrect, gapIndex, question);

        // Status icons are shown only outside test mode or during review.
        if (!mIsTestMode || getReview()) {

            ArrayList<View> gapList = mapPageView.get("" + mQuestionNumber);
            if (gapList != null) {
                View gapView = gapList.get(gapIndex);

                EditText ed_gap = (EditText) gapView.findViewById(R.id.ed_gap);
                ImageView ivStatus = (ImageView) gapView.findViewById(R.id.img_status);
                ivStatus.setVisibility(View.VISIBLE);
                ButtonHolder holder = (ButtonHolder) ed_gap.getTag();
                if (isCorrect) {
                    // change style to correct button

                    ivStatus.setImageResource(R.drawable.correct);

                    holder.status = "correct";
                } else {
                    // change style to incorrect button
                    ivStatus.setImageResource(R.drawable.wrong);

                    holder.status = "wrong";
                    // A wrong gap gets the user's stored answer back, e.g. after showAnswer
                    // replaced the field text.
                    if (holder.answer != null && holder.answer.length() > 0) {
                        ed_gap.setText(holder.answer);
                    }

                }
            }
        }

    }

    @Override
    public boolean checkQuestion(int page) {
        super.checkQuestion(page);

        // With nothing typed in any gap there is no grading, and the previous checked state is
        // returned unchanged.
        if (!mHasAnswerInGap) {
            return isCheckedAnswer;
        }

        isCheckedAnswer = true;

        ArrayList<View> gapList = mapPageView.get("" + mQuestionNumber);

        mUserAnswerList.clear();

        boolean hasWrong = false;

        for (int j = 0; j < gapList.size(); j++) {
            View view = gapList.get(j).findViewById(R.id.ed_gap);
            if (view instanceof EditText) {
                EditText edt = (EditText) gapList.get(j).findViewById(R.id.ed_gap);
                ImageView imgStatus = (ImageView) gapList.get(j).findViewById(R.id.img_status);
                // Gaps stay locked after checking until a reset re-enables them.
                edt.setEnabled(false);

                String ans;

                boolean isCorrect = false;

                // Answers are parallel to the gaps by index. An entry such as "[cat, cats]" splits
                // into "[cat" and " cats", and each is compared after the brackets are removed and
                // it is trimmed.
                Object obj = mQuestion.getAnswers().get(j);
                String str = obj.toString();
                // a gap may accept several answers, separated by commas
                String[] arrAns = str.split(",");

                if (!mIsTestMode || getReview()) {
                    imgStatus.setVisibility(View.VISIBLE);
                }

                ButtonHolder buttonHolder = (ButtonHolder) edt.getTag();

                ButtonHolder holder = (ButtonHolder) edt.getTag();
                // A stored holder answer takes precedence over the field text, so text put in the
                // field by showAnswer is never graded as the user's answer.
                if (holder.answer != null && holder.answer.length() > 0) {
                    ans = holder.answer;
                } else {
                    ans = edt.getText().toString().trim();
                    buttonHolder.answer = ans;
                }

                // The comparison ignores case, and the first matching alternative marks the gap
                // correct and stops. mResultUserAnswer and isCorrect hold the last gap's outcome
                // until the hasWrong check below overrides them.
                for (String anArrAns : arrAns) {
                    String correctAnswer = anArrAns.replace("[", "");
                    if (!correctAnswer.replace("]", "").trim().equalsIgnoreCase(ans)) {
                        buttonHolder.status = "wrong";
                        isCorrect = false;

                        mResultUserAnswer = false;
                        mQuestion.isCorrect = false;

                    } else {
                        isCorrect = true;

                        buttonHolder.status = "correct";

                        mResultUserAnswer = true;
                        mQuestion.isCorrect = true;
                        break;
                    }
                }

                if (!isCorrect) {
                    hasWrong = true;
                }

                if (!mIsTestMode || getReview()) {
                    updateAnswer(isCorrect, j, mQuestion);
                }

                // An empty answer is saved as the placeholder "s+" so the saved list keeps one
                // entry per gap; readUserResponses turns it back into an empty field.
                if (ans.length() == 0) {
                    ans = "s+";
                }

                mUserAnswerList.add(ans);
            }
        }

        if (hasWrong) {
            mResultUserAnswer = false;
            mQuestion.isCorrect = false;
            playSoundInCorrectResult();
        } else {
            playSoundCorrectResult();
        }

        // set play status is finished
        mQuestion.setPlayStatus(true);

        // The hosting Activity must implement QuestionCallback2.
        QuestionCallback2 dbListener = (QuestionCallback2) mContext;
        dbListener.onQuestionAnswered(mQuestionNumber);

        // Saved after mUserAnswerList has been rebuilt for every gap.
        saveUserResponses();

        return isCheckedAnswer;
    }

    public void clearWrongGap() {
        ArrayList<View> gapList = mapPageView.get("" + mQuestionNumber);
        boolean hasCorrect = false;
        for (View view : gapList) {
            EditText gap = (EditText) view.findViewById(R.id.ed_gap);
            gap.setEnabled(true);

            ImageView imgStatus = (ImageView) view.findViewById(R.id.img_status);
            imgStatus.setVisibility(View.INVISIBLE);

            try {
                ButtonHolder buttonHolder = (ButtonHolder) gap.getTag();
                String status = buttonHolder.status;

                if ("wrong".equalsIgnoreCase(status)) {

                    gap.setText("");

                } else if ("correct".equalsIgnoreCase(status)) {
                    hasCorrect = true;
                }
            } catch (ClassCastException e) {
                // A tag that is not a ButtonHolder is treated like a wrong answer and cleared.
                gap.setText("");
            }

            // Every holder is replaced, so stored answers and statuses are dropped. Correct text
            // stays in its field.
            ButtonHolder holder = new ButtonHolder();
            gap.setTag(holder);
        }

        // Check is re-enabled only if a correct answer remains to grade.
        if (hasCorrect) {
            mBottomBarListener.onCheckButtonActive();
        }
    }

    @Override
    public void resetAllUiQuestion() {
        super.resetAllUiQuestion();
        isShowAnswer = false;

        isCheckedAnswer = false;

        mQuestion.setPlayStatus(false);

        ArrayList<View> gapList = mapPageView.get("" + mQuestionNumber);
        for (View view : gapList) {

            EditText editText = (EditText) view.findViewById(R.id.ed_gap);
            editText.setEnabled(true);
            editText.setText("");
            ButtonHolder holder = new ButtonHolder();
            editText.setTag(holder);

            ImageView imgStatus = (ImageView) view.findViewById(R.id.img_status);
            imgStatus.setImageBitmap(null);
            imgStatus.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void resetWrongAnswersQuestion() {
        super.resetWrongAnswersQuestion();
        isCheckedAnswer = false;
        isShowAnswer = false;

        mQuestion.setPlayStatus(false);
        clearWrongGap();

    }

    @Override
    public void showAnswer() {
        super.showAnswer();

        // Each call toggles between showing the key and showing the user's answers.
        isShowAnswer = !isShowAnswer;

        ArrayList<View> gapList = mapPageView.get("" + mQuestionNumber);
        if (isShowAnswer) {
            int i = 0;
            for (View view : gapList) {

                String correctAnswer;
                Object obj;

                obj = mQuestion.getAnswers().get(i);
                // Only the first alternative is shown, e.g. "[cat, cats]" gives "cat".
                correctAnswer = obj.toString().split(",")[0].replace("[", "").replace("]", "").trim();

                EditText editText = (EditText) view.findViewById(R.id.ed_gap);
                ImageView imgStatus = (ImageView) view.findViewById(R.id.img_status);

                editText.setText(correctAnswer);
                imgStatus.setVisibility(View.INVISIBLE);

                i++;
            }

            mBottomBarListener.onAnswerToggleActive(true);
        } else {
            for (View view : gapList) {

                EditText editText = (EditText) view.findViewById(R.id.ed_gap);
                editText.setText("");
                ButtonHolder holder = (ButtonHolder) editText.getTag();
                // The user's stored answer is put back and graded again.
                editText.setText(holder.answer);

            }
            checkQuestion(mQuestionNumber);

            mBottomBarListener.onAnswerToggleActive(false);

        }
    }

    private void findMaxLengthAns() {
        // MIN_VALUE lets the first alternative always win. Ties keep the earlier one, and length
        // counts untrimmed spaces, so " cats" is 5.
        mMaxIndexAnswer = Integer.MIN_VALUE;
        for (int i = 0; i < mQuestion.getAnswers().size(); i++) {
            Object obj = mQuestion.getAnswers().get(i);
            String[] arrAns = obj.toString().split(",");
            for (String anArrAns : arrAns) {
                String temp = anArrAns.replace("[", "").replace("]", "");
                if (mMaxIndexAnswer < temp.length()) {
                    mMaxIndexAnswer = temp.length();
                    mMaxAnswerValue = temp;
                }
            }
        }
    }

    /*
     * close the keyboard from this question
     */
    public void hideKeyboard() {

        ArrayList<View> gapList = mapPageView.get("" + mQuestionNumber);
        for (View view : gapList) {

            EditText edGap = (EditText) view.findViewById(R.id.ed_gap);
            InputMethodManager imm = (InputMethodManager) this.mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edGap.getWindowToken(), 0);
        }

    }

    private int pxToDp(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel, e.g. 7 * 2.625 + 0.5 = 18.875 gives 18.
        int px = (int) (dp * (displayMetrics.density) + 0.5);
        return px;
    }

    @SuppressWarnings("unused")
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    @Override
    public void readUserResponses() {
        super.readUserResponses();

        String userResponses = mQuestion.getUserResponses();

        // Responses are restored only for a question already played or under review.
        if (mQuestion.getPlayStatus() || getReview()) {
            // The saved JSON such as ["cat","s+"] loses its quotes and brackets and is split on
            // commas into "cat" and "s+". An answer that itself held a comma splits into extra
            // entries, the count no longer matches the gaps, and nothing is restored.
            String text[] = userResponses.replaceAll("\"", "").replaceAll("\\[", "")
                    .replaceAll("\\]", "").split("(,)|(, )");
            ArrayList<View> gapList = mapPageView.get("" + mQuestionNumber);

            // only restore when the saved answers match the gaps
            if (text.length == gapList.size()) {
                int j = 0;
                for (View view : gapList) {
                    EditText edGap = (EditText) view.findViewById(R.id.ed_gap);
                    if (text[j].equalsIgnoreCase("s+")) {
                        edGap.setText("");
                    } else if (text[j].trim().length() > 0) {
                        edGap.setText(text[j]);
                        // Setting this lets the checkQuestion call in startDrawQuestion grade the
                        // restored answers.
                        mHasAnswerInGap = true;

                    }
                    // Restored gaps are locked, just as after a check.
                    edGap.setEnabled(false);
                    j++;
                }
            }
        }
    }

    @Override
    public void saveUserResponses() {
        super.saveUserResponses();

        // Outside test mode responses are written to the database. In test mode they are kept only
        // on the question object.
        if (!mIsTestMode) {
            // Nothing is saved until a check has recorded answers.
            if (mUserAnswerList.size() > 0) {
                Gson gson = new Gson();
                String str = gson.toJson(mUserAnswerList);

                Log.v(getClass().getName(), str);

                mQuestion.setUserResponses(str);
                QuestionDatabase dataBaseHelper = new QuestionDatabase(mContext);
                dataBaseHelper.saveUserResponse(mQuestion.getqID(), mQuestion.gettID(),
                        str, mQuestion.isCorrect);
            }
        } else {
            if (mUserAnswerList.size() > 0) {
                Gson gson = new Gson();
                String str = gson.toJson(mUserAnswerList);

                Log.v(getClass().getName(), str);

                mQuestion.setUserResponses(str);
            }
        }

    }
}
