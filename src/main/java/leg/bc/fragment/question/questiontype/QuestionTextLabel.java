/*
 * Presents a text-labelling question: a passage is split into lines and words, each word becomes a
 * tappable item, and the learner selects as many words as the question has answers.
 * createQuestionLayout splits the first question element's data into lines, restores any saved
 * selection and starts drawContent. drawContent draws one line per handler tick and measures each
 * word after layout, wrapping it into rows that fit the display width. Selections are held as
 * 0-based word indexes while answers are 1-based, so grading and saving add or subtract one.
 * checkQuestion grades only a full selection, marks each chosen word, notifies the host and saves;
 * showAnswer, the reset methods and clearView change the highlights afterwards.
 */
package leg.bc.fragment.question.questiontype;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.question.fib.AnswerController;
import app.question.fib.BaseQuestionView;
import app.question.fib.QuestionCallback;
import app.question.fib.QuestionCallback2;
import app.question.fib.ReorderItemTag;
import bc.leg.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.pack.QuestionDatabase;
import leg.bc.models.Question;
import app.grammar.util.DimensionUtils;

public class QuestionTextLabel extends BaseQuestionView {

    /**
     * Vertical container placed below the question text; it holds the rows of word items and is
     * hidden while lines are being drawn.
     */
    private LinearLayout rootTextLabel;
    private LinearLayout row;
    private View viewPressed;
    /**
     * 0-based indexes of the selected words, matching positions in qViewList; checkQuestion sorts
     * it before grading.
     */
    private ArrayList<Integer> answerUserList = new ArrayList<Integer>();
    /**
     * Every word item view in drawing order, so a word's global index across all lines is its
     * position here.
     */
    private ArrayList<View> qViewList = new ArrayList<View>();
    /**
     * Correct answers as 1-based word indexes, sorted once in the constructor.
     */
    ArrayList<Integer> answerCorrectlyList = new ArrayList<Integer>();

    /**
     * Width already taken by items on the current row; reset whenever a new row starts.
     */
    private int mSumLineWidth;
    /**
     * Index of the next line of mElements to draw; drawContent advances it and startDrawQuestion
     * compares it to the line count.
     */
    private int line = 0;
    /**
     * Created with no looper argument, so it posts the delayed line drawing and the final reveal
     * to the thread that built this view.
     */
    Handler handler = new Handler();
    /**
     * Next global word index; it keeps counting across lines, so each word in the passage gets its
     * own index.
     */
    int position = 0;
    /**
     * Passage lines produced by splitting the data string on br tags.
     */
    private String[] mElements;
    private TextView tvModelParagraph;
    private boolean isShowRetrieveAnswer,
            isPlay;

    public QuestionTextLabel(Context context, int mDisplayWidth, int mDisplayHeight,
                             QuestionCallback answerChoiceClickListener, AnswerController bottomBarListener,
                             View parent, Question question) {
        super(context, mDisplayWidth, mDisplayHeight, answerChoiceClickListener, bottomBarListener, parent, question);
        // build the sorted list of correct answer indexes
        List<Object> answerObjList = mQuestion.getAnswers();
        // Each answer is either a JSON number or a numeric string; a string such as "3.0" is
        // parsed as a double and truncated to 3.
        for (Object obj : answerObjList) {
            Integer integer = null;
            if (obj instanceof JsonPrimitive) {
                JsonPrimitive primitive = ((JsonPrimitive) obj).getAsJsonPrimitive();
                integer = new Integer(primitive.getAsInt());
            } else if (obj instanceof String) {
                String answerText = (String) obj;
                Double aDouble = Double.parseDouble(answerText);
                integer = new Integer(aDouble.intValue());
            }
            answerCorrectlyList.add(integer);
        }

        Collections.sort(answerCorrectlyList);
    }

    @Override
    public void startDrawQuestion() {
        super.startDrawQuestion();
        // Building the layout also restores saved answers and starts drawing, so the check below
        // sees the restored state.
        createQuestionLayout();
        setRubric();
        isDraw = true;
        // Grades at once if readUserResponses restored a full set of answers and every line is
        // drawn; a longer text is graded by drawContent once its last line is drawn.
        if (mElements == null || line >= mElements.length)
            checkQuestion(mQuestionNumber);

    }

    @Override
    protected void createQuestionLayout() {
        rootTextLabel = new LinearLayout(mContext);
        // This id lets showAnswer place the model paragraph below this container and align it to
        // its edges.
        rootTextLabel.setId(232321);
        rootTextLabel.setOrientation(LinearLayout.VERTICAL);
        mParent.addView(rootTextLabel);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DimensionUtils.dpToPx(10, mContext);
        params.setMargins(margin, margin, margin, margin);
        params.addRule(RelativeLayout.BELOW, tvQuestion.getId());
        rootTextLabel.setLayoutParams(params);
        // Without question elements nothing is drawn and mElements stays null, so
        // startDrawQuestion grades at once.
        if (questionElements.size() > 0) {
            JsonElement element = questionElements.get(0);
            // Example: "a b<br />c" gives the lines "a b" and "c"; each line later starts its own
            // row.
            mElements = element.getAsJsonObject().get("data").getAsString().split("(<br />)|(<br/>)");
            // Responses are read before drawing, so answerUserList is already filled when
            // drawContent reaches the last line.
            readUserResponses();
            drawContent();
        }
    }

    /**
     * Perform draw question line by line, wrap with size of text
     */
    private void drawContent() {
        // draw question
        rootTextLabel.setVisibility(View.INVISIBLE);
        // Tokens are split on runs of whitespace, so a line that starts with whitespace yields an
        // empty first token, drawn as an empty item.
        String itemPerLine[] = mElements[line].split("\\s+");
        drawQuestion(itemPerLine, rootTextLabel);
        line++;
        // Remaining lines are drawn on later handler ticks, 70 ms apart, instead of all in one
        // pass.
        if (line < mElements.length) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawContent();
                }
            }, 70);
        } else {
            // A restored selection means the question was answered before, so once all words exist
            // the bottom bar is asked to perform the check.
            if (answerUserList.size() > 0)
                mBottomBarListener.onPerformCheckButton();
            // The container is revealed 80 ms later, leaving time for the last line's items to
            // move into their rows.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootTextLabel.setVisibility(View.VISIBLE);
                }
            }, 80);
        }
    }

    /**
     * These initializers run after the super constructor returns, so they rely on mContext having
     * been set there.
     */
    private int mPadding = (int) mContext.getResources().getDimension(R.dimen.text_label_padding_item);
    private int mReOrderMargin = (int) mContext.getResources().getDimension(R.dimen.text_label_margin_item);
    private LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Draw question with each line
     */
    private void drawQuestion(String[] itemPerLine, final LinearLayout rootContent) {
        // Each call opens a fresh row, so a passage line never shares a row with the previous
        // line.
        mSumLineWidth = 0;
        row = new LinearLayout(mContext);
        rootContent.addView(row);
        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(paramsRow);
        mSumLineWidth = 0;
        for (int i = 0; i < itemPerLine.length; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            // With attachToRoot true, inflate returns the RelativeLayout wrapper itself, so the
            // click listener and tag sit on the wrapper.
            final View itemView = mInflater.inflate(R.layout.item_text_label, relativeLayout, true);
            // Added before any layout, so the view's position in qViewList equals the index stored
            // in its tag.
            qViewList.add(itemView);
            itemView.setSoundEffectsEnabled(false);
            itemView.setOnClickListener(mClickItem);

            final TextView tvItem = (TextView) itemView.findViewById(R.id.tv_text_label);
            tvItem.setEnabled(false);
            tvItem.setTextSize(mContext.getResources().getDimension(R.dimen.text_label_size));

            itemView.findViewById(R.id.img_status).setEnabled(false);

            /**
             * Params for text
             */
            RelativeLayout.LayoutParams paramsTv = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = DimensionUtils.dpToPx(4, mContext);
            paramsTv.setMargins(margin, margin, 0, 0);

            tvItem.setText(Html.fromHtml(itemPerLine[i]));
            tvItem.setBackgroundColor(Color.TRANSPARENT);
            int padding = Math.round(mPadding);
            tvItem.setPadding(padding, padding, padding, padding);
            final ReorderItemTag tag = new ReorderItemTag();
            // The tag records the global index, the raw token and the row current at creation;
            // clicks read the position back from it.
            tag.setIndex(position);
            tag.setEnabled(false);
            tag.setText(itemPerLine[i]);
            tag.setRow(row);
            itemView.setTag(tag);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, mReOrderMargin, 0, 0);
            itemView.setLayoutParams(params);

            tvItem.setLayoutParams(paramsTv);
            // Stores the current index as text and advances position, e.g. position 4 tags the
            // text "4" and becomes 5.
            tvItem.setTag((++position - 1) + "");

            // Added to the container invisible so it gets measured; the layout listener then moves
            // it into a row.
            rootContent.addView(itemView);

            itemView.setVisibility(View.INVISIBLE);
            itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself first, so each item is measured and placed
                        // only once.
                        itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    int w = itemView.getWidth();
                    int h = itemView.getHeight();

                    ReorderItemTag tag = (ReorderItemTag) itemView.getTag();
                    ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();

                    // The stored width includes the horizontal margins, which are zero here since
                    // only a top margin is set.
                    tag.setWidth(w + vlp.leftMargin + vlp.rightMargin);
                    tag.setHeight(h);

                    String s = tag.getText() + ":" + w;

                    int widthItem = Math.round(tag.getWidth());
                    rootContent.removeView(itemView);
                    // Example: display width 1080, mMargin 20 and 900 already used leave 1080 -
                    // 900 - 40 = 140, so a 150-wide item starts a new row while a 120-wide one
                    // stays.
                    if (mDisplayWidth - mSumLineWidth - mMargin * 2 > widthItem) {
                        // row is read at layout time, so it is the latest row, which can differ
                        // from the row recorded in the tag.
                        row.addView(itemView);
                    } else {
                        row = new LinearLayout(mContext);
                        rootContent.addView(row);
                        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(paramsRow);
                        row.addView(itemView);
                        // Reset before sumLineWidth adds this item, so the new row's used width
                        // starts with it.
                        mSumLineWidth = 0;
                    }
                    itemView.setVisibility(View.VISIBLE);
                    sumLineWidth(widthItem);
                }
            });


        }
    }

    /**
     * Sum width of each line
     */
    private int sumLineWidth(int w) {
        mSumLineWidth = mSumLineWidth + w;
        return mSumLineWidth;
    }

    /**
     * Check whether the current question is answered correctly
     */
    @Override
    public boolean checkQuestion(int current_question) {
        boolean isCheck = false;
        // Sorting makes j in updateAnswer follow ascending word order.
        Collections.sort(answerUserList);
        boolean hasWrong = false;
        if (answerCorrectlyList.size() == answerUserList.size()) {
            for (int j = 0; j < answerUserList.size(); j++) {
                // Selections are 0-based and answers 1-based, so selected word 4 is looked up as
                // answer 5.
                Integer answerValue = answerUserList.get(j) + 1;
                if (answerCorrectlyList.contains(answerValue)) {
                    updateAnswer(true, j, mQuestion);
                } else {

                    hasWrong = true;
                    updateAnswer(false, j, mQuestion);
                }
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
            // Once played, mClickItem ignores taps and showAnswer re-grades when toggled off.
            mQuestion.setPlayStatus(true);

            /**
             * Disable question
             */
            mBottomBarListener.onCheckButtonInActive();
            // The hosting context must implement QuestionCallback2, or this cast throws.
            QuestionCallback2 dbListener = (QuestionCallback2) mContext;
            dbListener.onQuestionAnswered(mQuestionNumber);
            saveUserResponses();
            isCheck = true;
        } else if (answerUserList.size() > 0 && answerUserList.size() != answerCorrectlyList.size()) {
            mBottomBarListener.onResetButtonInActive();
            mBottomBarListener.onCheckButtonActive();
            showDialog(mContext.getString(R.string.TEXT_LABELLING_NO_WORD));
        }
        return isCheck;
    }

    @Override
    public void updateAnswer(boolean correct, int j, Question question) {
        super.updateAnswer(correct, j, question);
        // j indexes the sorted selection; the value stored there is the word index used to find
        // the item view.
        int value = answerUserList.get(j);
        View v = qViewList.get(value);
        ImageView imgStatus = (ImageView) v.findViewById(R.id.img_status);
        TextView tv = (TextView) v.findViewById(R.id.tv_text_label);
        tv.setBackgroundResource(R.drawable.bg_shape_text_label);
        tv.setTextColor(Color.RED);
        if (correct) {
            imgStatus.setImageResource(R.drawable.correct);
        } else {
            imgStatus.setImageResource(R.drawable.wrong);
        }
        // In test mode outside review the mark is set but hidden, so the result is not revealed.
        if (mIsTestMode && !getReview())
            imgStatus.setVisibility(View.INVISIBLE);
        else
            imgStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Toggle showing the correct answer and the model paragraph
     */
    @Override
    public void showAnswer() {
        super.showAnswer();
        // Each call flips the state, so calls alternate between showing the key and restoring the
        // learner's view.
        isShowAnswer = !isShowAnswer;
        if (isShowAnswer) {
            /**
             * highlight answer based on value in answerCorrectly
             */
            clearView();
            for (int i = 0; i < answerCorrectlyList.size(); i++) {
                // Answers are 1-based, so answer 5 highlights qViewList item 4.
                int value = answerCorrectlyList.get(i) - 1 ;
                View v = qViewList.get(value);
                ((ImageView) v.findViewById(R.id.img_status)).setImageBitmap(null);
                TextView tv = (TextView) v.findViewById(R.id.tv_text_label);
                tv.setBackgroundResource(R.drawable.bg_shape_text_label);
                tv.setTextColor(Color.RED);
            }
            mBottomBarListener.onResetButtonInActive();
            mBottomBarListener.onAnswerToggleActive(true);
            // Added only when non-empty, 20 dp below the word container and spanning its left and
            // right edges.
            if (mQuestion.getModelParagraph() != null && mQuestion.getModelParagraph().length() > 0) {
                tvModelParagraph = new TextView(mContext);
                mParent.addView(tvModelParagraph);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, rootTextLabel.getId());
                params.addRule(RelativeLayout.ALIGN_LEFT, rootTextLabel.getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, rootTextLabel.getId());

                int margin = DimensionUtils.dpToPx(20, mContext);
                params.setMargins(0, margin, 0, 0);
                tvModelParagraph.setLayoutParams(params);

                tvModelParagraph.setTextSize(mContext.getResources().getDimension(R.dimen.text_label_size));

                int padding = Math.round(mPadding);
                tvModelParagraph.setPadding(padding, padding, padding, padding);

                tvModelParagraph.setText(Html.fromHtml(mQuestion.getModelParagraph()));
            }
        } else {
            if (tvModelParagraph != null) {
                mParent.removeView(tvModelParagraph);
            }
            clearView();
            // For a graded question, grading again restores the learner's marks that clearView
            // removed, and also plays the result sound again.
            if (mQuestion.getPlayStatus()) {
                checkQuestion(mQuestionNumber);
            }
            mBottomBarListener.onResetButtonActive();
            mBottomBarListener.onAnswerToggleActive(false);
        }
    }

    /**
     * Clear highlight and status of every item
     */
    public void clearView() {
        // Only visuals and tag flags change; answerUserList keeps its entries.
        for (View v : qViewList) {
            ImageView img = (ImageView) v.findViewById(R.id.img_status);
            img.setImageBitmap(null);
            img.setVisibility(View.VISIBLE);
            TextView tv = (TextView) v.findViewById(R.id.tv_text_label);
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setTextColor(mContext.getResources().getColor(R.color.black));
            ReorderItemTag tag = (ReorderItemTag) v.getTag();
            tag.setEnabled(false);
        }
    }

    /**
     * A complete selection is kept; only a partial one is discarded.
     */
    public void clearUserAnswer() {
        if (answerUserList.size() != answerCorrectlyList.size())
            answerUserList.clear();
    }

    @Override
    public void resetAllUiQuestion() {
        super.resetAllUiQuestion();
        clearView();
        answerUserList.clear();
    }

    @Override
    public void resetWrongAnswersQuestion() {
        super.resetWrongAnswersQuestion();
        boolean hasWrong = false;
        // Wrong entries are collected and removed after the loop, since removing inside the
        // indexed loop would skip elements.
        ArrayList<Integer> wrongList = new ArrayList<Integer>();
        for (int j = 0; j < answerUserList.size(); j++) {
            Integer answerValue = answerUserList.get(j) + 1;
            if (answerCorrectlyList.contains(answerValue)) {
                int value = answerUserList.get(j);
                View v = qViewList.get(value);
                ImageView img = (ImageView) v.findViewById(R.id.img_status);
                img.setImageBitmap(null);
                img.setVisibility(View.VISIBLE);
                TextView tv = (TextView) v.findViewById(R.id.tv_text_label);
                // Correct selections stay highlighted with their marks cleared, so they remain
                // chosen.
                tv.setBackgroundResource(R.drawable.bg_shape_text_label);
                tv.setTextColor(Color.RED);
            } else {
                hasWrong = true;
                int value = answerUserList.get(j);
                wrongList.add(answerUserList.get(j));
                View v = qViewList.get(value);
                ImageView img = (ImageView) v.findViewById(R.id.img_status);
                img.setImageBitmap(null);
                img.setVisibility(View.VISIBLE);
                TextView tv = (TextView) v.findViewById(R.id.tv_text_label);
                tv.setBackgroundColor(Color.TRANSPARENT);
                tv.setTextColor(mContext.getResources().getColor(R.color.black));
                ((ReorderItemTag) v.getTag()).setEnabled(false);
            }
        }
        // remove receives an Integer object, so it removes that value rather than the element at
        // that position.
        for (Integer integer : wrongList) {
            answerUserList.remove(integer);
        }

        // With only correct picks left, the check button is enabled again.
        if (!hasWrong) {
            mBottomBarListener.onCheckButtonActive();
        }
    }

    private void showDialog(String message) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_alert_dialog, null);
        TextView textWarning = (TextView) layout.findViewById(R.id.tv_detail);
        textWarning.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        Button okBtn = (Button) layout.findViewById(R.id.bt_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        // Not cancelable, so the dialog closes only through its OK button.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private View.OnClickListener mClickItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored once the question has been graded.
            if (!mQuestion.getPlayStatus()) {
                TextView tv = (TextView) v.findViewById(R.id.tv_text_label);
                viewPressed = v;
                ReorderItemTag tagTemp = (ReorderItemTag) viewPressed.getTag();
                // Below the limit a tap toggles the word; at the limit only a chosen word can be
                // deselected, and any other tap shows the limit dialog.
                if (answerUserList.size() < mQuestion.getAnswers().size()) {

                    if (tagTemp.isActive()) {
                        tagTemp.setEnabled(false);
                        tv.setBackgroundColor(Color.TRANSPARENT);
                        tv.setTextColor(mContext.getResources().getColor(R.color.black));
                        // Boxing to Integer makes remove delete by value, not by index.
                        answerUserList.remove(new Integer(tagTemp.getCurrentPosition()));
                    } else {
                        String tag = (String) tv.getTag();
                        Log.v("add", "" + tagTemp.getCurrentPosition());
                        answerUserList.add(new Integer(tagTemp.getCurrentPosition()));
                        tagTemp.setEnabled(true);
                        tv.setBackgroundResource(R.drawable.bg_shape_text_label);
                        tv.setTextColor(Color.RED);
                    }
                    isPlay = true;
                    mBottomBarListener.onCheckButtonActive();
                    mBottomBarListener.onResetButtonActive();
                } else {
                    // if item has already been selected
                    if (answerUserList.contains(new Integer(tagTemp.getCurrentPosition()))) {
                        tagTemp.setEnabled(false);
                        tv.setBackgroundColor(Color.TRANSPARENT);
                        tv.setTextColor(mContext.getResources().getColor(R.color.black));
                        answerUserList.remove(new Integer(tagTemp.getCurrentPosition()));
                    } else {
                        // alert max selection
                        showDialog(mContext.getString(R.string.TEXT_LABELLING_LIMIT));
                    }
                }
                // When the last selection is removed, the check and reset buttons are both
                // disabled.
                if (answerUserList.size() == 0) {
                    isPlay = false;
                    mBottomBarListener.onCheckButtonInActive();
                    mBottomBarListener.onResetButtonInActive();
                }
            }


        }
    };
    /**
     * Both this and canCheck report whether the selection count equals the answer count.
     */
    public boolean shouldCheckAnswer()
    {
        return answerCorrectlyList.size() == answerUserList.size();
    }
    public boolean canCheck() {
        return (answerCorrectlyList.size() == answerUserList.size());
    }

    @Override
    public void readUserResponses() {
        super.readUserResponses();
        String userResponses = mQuestion.getUserResponses();
        // Saved answers are restored only for a played question or in review.
        if (!mQuestion.getPlayStatus() && !getReview()) {
            isPlay = false;
            isShowRetrieveAnswer = false;
        } else {
            isShowRetrieveAnswer = true;
            isPlay = true;
            // Strips quotes and brackets and splits on commas; "[3, 7]" gives "3" and " 7",
            // trimmed to 3 and 7 and stored as 2 and 6.
            String[] text = (userResponses.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]", "")).split("(,)|(, )");
            int indexUser = 0;
            for (int i = 0; i < text.length; i++) {
                try {
                    String index = text[i];
                    indexUser = Integer.parseInt(index.trim());
                } catch (ClassCastException e) {
                } catch (NumberFormatException e) {
                }
                // Saved values are 1-based; a result below zero is skipped, as with an empty saved
                // string, whose only entry fails to parse while indexUser is 0.
                if (--indexUser >= 0)
                    answerUserList.add(new Integer(indexUser));
            }
            // A restored selection whose size differs from the answer count clears the stored
            // string.
            if (answerUserList.size() > 0 && answerUserList.size() == mQuestion.getAnswers().size()) {
            } else {
                mQuestion.setUserResponses("");
            }
        }
    }

    @Override
    public void saveUserResponses() {
        super.saveUserResponses();
        // Converts back to 1-based values, so [2, 6] is written as "[3, 7]", the format
        // readUserResponses parses.
        ArrayList<Integer> listanswerUser = new ArrayList<Integer>(answerUserList.size());
        for (int i = 0; i < answerUserList.size(); i++) {
            int index = answerUserList.get(i) + 1;
            listanswerUser.add(new Integer(index));
        }
        Log.v(getClass().getName(), listanswerUser.toString());
        // Outside test mode a non-empty selection goes to the database only when complete;
        // otherwise the string is kept on the question object.
        if (answerUserList.size() > 0 && !mIsTestMode) {
            if (answerUserList.size() == mQuestion.getAnswers().size()) {
                QuestionDatabase dataBaseHelper = new QuestionDatabase(mContext);
                dataBaseHelper.saveUserResponse(mQuestion.getqID(), mQuestion.gettID(), listanswerUser.toString(), mQuestion.isCorrect);
            }
        } else {
            mQuestion.setUserResponses(listanswerUser.toString());
        }
    }


}
