/*
 * Presents a reorder question as wrapping rows of draggable text items inside verticalRoot, lets
 * the user drag items to new positions, and grades the final order against choices position by
 * position. createQuestionLayout runs once, through startDrawQuestion. It reads any saved
 * responses and then calls buildRows, which places each item only after its first layout pass
 * gives its width, and starts a new row when the running rowWidth leaves too little display width.
 * The inner drag listener is shared by the rows of one buildRows call; it moves a placeholder copy
 * under the pointer, reflows items through notifyChildren and reinserts the dragged item on drop.
 * checkQuestion gathers items from rows into itemViews, fills results, shows status icons and
 * saves the order as JSON, and the reset methods rely on those two fields. A second set of rows in
 * rootLayout, built without drag handling, shows choices in stored order for showAnswer.
 */
package app.question.fib;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.pack.QuestionDatabase;
import bc.leg.R;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;
import leg.bc.models.Result;

public class ReorderQuestionView extends BaseQuestionView {
    /**
     * Rows that hold the draggable items; only rows built with createListener true are recorded
     * here, and checkQuestion and notifyChildren read items from them in list order.
     */
    public ArrayList<LinearLayout> rows = new ArrayList<LinearLayout>();
    /**
     * Item views in reading order as gathered by the last checkQuestion; null until the first
     * grading.
     */
    public ArrayList<View> itemViews;
    /**
     * rowWidth is the running width used in the row being filled, reset to 0 for each new row and
     * during drags; rowCount is only ever incremented and is used for row tags.
     */
    public int rowWidth, rowCount;
    public LinearLayout currentRow;
    /**
     * True when the question has a play status, meaning elements came from saved responses instead
     * of from choices.
     */
    public boolean replaying;
    public LinearLayout rootLayout;
    /**
     * Elements dealt into the draggable rows; showResults writes each grading result into the type
     * of the element at the same index.
     */
    public ArrayList<BaseElement> elements = new ArrayList<BaseElement>();
    /**
     * Per-position outcome of the last checkQuestion, 1 for a match and 0 for a miss, sized by
     * choices.
     */
    public int[] results;
    /**
     * Gate for grading and for database saving; set on replay and whenever a drag enters a row,
     * cleared by both resets and by readUserResponses for an unplayed question.
     */
    public boolean answerReady = false;
    /**
     * False while a drag is over a row; a drop sets it back to true, so the drag-end handler knows
     * the item was already placed and does not place it again.
     */
    public boolean dragIdle = true;
    /**
     * Base padding in pixels from a dimension resource, rounded when applied to item text.
     */
    public float itemPadding;
    public LayoutInflater inflater;

    public ReorderQuestionView(Context context, int displayWidth, int displayHeight, QuestionCallback owner, AnswerController controls, View layout, Question question) {
        super(context, displayWidth, displayHeight, owner, controls, layout, question);

        itemPadding = mContext.getResources().getDimension(R.dimen.reorder_padding_item);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The answer rows are stacked vertically in this layout, one LinearLayout per row.
        rootLayout = (LinearLayout) mParent.findViewById(R.id.root_reorder_answer);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * When the question was already played, rebuilds elements from the saved responses in saved
     * order and sets answerReady so the delayed checkQuestion in createQuestionLayout grades them.
     */
    @Override
    public void readUserResponses() {
        super.readUserResponses();
        String json = mQuestion.getUserResponses();

        if (mQuestion.getPlayStatus()) {
            replaying = true;

            // The raw response JSON is also written to a file; failures to create or write it are
            // swallowed and the replay goes on.
            File file = new File("sdcard/tempReorder.text");
            try {
                file.createNewFile();
            } catch (IOException e) {
            }

            try {
                org.apache.commons.io.FileUtils.writeStringToFile(file, json, "utf-8");
            } catch (IOException e) {
            }

            Gson gson = new Gson();
            Type messageType = new TypeToken<List<Result>>(){}.getType();
            List<Result> resultList = gson.fromJson(json, messageType);

            // Each Result becomes one text element in saved order; missing data becomes an empty
            // string, because buildRows calls length() on each item's text.
            for(Result result : resultList) {
                BaseElement elem = new BaseElement();
                elem.setData(result.getData() != null ? result.getData() : "");
                elem.setType("text");
                elements.add(elem);
            }

            answerReady = true;
        } else {
            answerReady = false;
            replaying = false;
        }
    }

    /**
     * Clears status icons, makes rows draggable again and deals the same elements in a new random
     * order. Clearing play status stops showAnswer from regrading.
     */
    @Override
    public void resetAllUiQuestion() {
        super.resetAllUiQuestion();
        mQuestion.setPlayStatus(false);
        answerReady = false;

        // Items disabled by the last grading are enabled again before the rows are rebuilt.
        enableRows();

        //Clear results
        if(itemViews != null) {
            for(int j = 0; j < itemViews.size(); j++) {
                View rel = itemViews.get(j);
                ImageView img_answer = (ImageView)rel.findViewById(R.id.img_status);
                img_answer.setImageBitmap(null);
                img_answer.setVisibility(View.VISIBLE);
            }
        }

        // Shuffling the field in place means a later showResults writes result types into this new
        // order.
        Collections.shuffle(elements);
        // With createListener true, buildRows empties and forgets the previous rows before dealing
        // the shuffled elements into new ones under verticalRoot.
        buildRows(elements, verticalRoot, true);
    }

    /**
     * Keeps correctly placed items where they are and shuffles only those the last checkQuestion
     * marked wrong. Relies on itemViews and results from that check, with results at least as long
     * as itemViews.
     */
    @Override
    public void resetWrongAnswersQuestion() {
        super.resetWrongAnswersQuestion();
        mQuestion.setPlayStatus(false);
        answerReady = false;
        enableRows();

        //Clear results
        if(itemViews != null) {
            for(int j = 0; j < itemViews.size(); j++) {
                View rel = itemViews.get(j);
                ImageView img_answer = (ImageView)rel.findViewById(R.id.img_status);
                img_answer.setImageBitmap(null);
                img_answer.setVisibility(View.VISIBLE);
            }
        }

        //Add incorrect indexes
        ArrayList<Integer> incorrectIndexes = new ArrayList<Integer>();
        // Example: results {1,0,1,0} gives incorrectIndexes {1,3}.
        for(int i = 0; i < itemViews.size(); i++) {
            if(results[i] == 0) {
                incorrectIndexes.add(i);
            }
        }
        if (incorrectIndexes.size() > 0) {
            ArrayList<BaseElement> elements = new ArrayList<BaseElement>();

            //Shuffle the incorrect items among their positions
            int randomIndex = 0;
            // Each pass swaps the view at the first wrong position with the view at a randomly
            // chosen wrong position, and a pick of 0 leaves them alone; correct positions never
            // move. With wrong positions {1,3}, a pick of 1 swaps the views at 1 and 3. There are
            // as many passes as items.
            for(int i = 0; i < itemViews.size(); i++) {
                randomIndex = new Random().nextInt(incorrectIndexes.size());
                if(randomIndex != 0) {
                    View tempView = itemViews.get(incorrectIndexes.get(0));
                    itemViews.set(incorrectIndexes.get(0), itemViews.get(incorrectIndexes.get(randomIndex)));
                    itemViews.set(incorrectIndexes.get(randomIndex), tempView);
                }
            }

            // Elements are rebuilt from the swapped views' text, with type "0" for wrong positions
            // and "Text" for the rest; this list is local and separate from the elements field.
            for(int i = 0; i < itemViews.size(); i++) {
                BaseElement elem = new BaseElement();
                boolean isIncorrect = false;
                for(int incorrectIndex : incorrectIndexes) {
                    if(i == incorrectIndex) {
                        isIncorrect = true;
                        break;
                    }
                }
                if(isIncorrect) {
                    elem.setType("0");
                } else {
                    elem.setType("Text");
                }
                elem.setData(((TextView)itemViews.get(i).findViewById(R.id.tv_reorder)).getText().toString());
                elements.add(elem);
            }

            // Rows are rebuilt only when some position was wrong; when all were correct the
            // existing rows stay in place, re-enabled.
            buildRows(elements, verticalRoot, true);
        }
    }

    /**
     * Serialises the current on-screen order as a JSON array of {"data": text} objects. Does
     * nothing until checkQuestion has filled itemViews. Writes to the database only when answerReady
     * is set outside review mode; otherwise the response stays on the question.
     */
    @Override
    public void saveUserResponses() {
        List<JsonObject> answers = new ArrayList<JsonObject>();

        //Build answers
        if(itemViews != null) {
            // Order follows itemViews, which checkQuestion gathered row by row, so the JSON
            // matches the graded order.
            for(View view : itemViews) {
                String data = ((TextView)view.findViewById(R.id.tv_reorder)).getText().toString();
                JsonObject answerObj = new JsonObject();
                answerObj.addProperty("data", data);
                answers.add(answerObj);
            }
            // JsonObject prints compact JSON inside the list's own brackets, giving for example
            // [{"data":"a"}, {"data":"b"}].
            String jsonString = answers.toString();
            Log.v(ReorderQuestionView.class.getName(), jsonString);

            // checkQuestion sets mQuestion.isCorrect just before it calls this method, so the
            // stored flag belongs to this same order.
            if (answerReady && !mIsTestMode) {
                QuestionDatabase myDb = new QuestionDatabase(mContext);
                myDb.saveUserResponse(mQuestion.getqID(), mQuestion.gettID(), jsonString, mQuestion.isCorrect);
            } else {
                mQuestion.setUserResponses(jsonString);
            }
        }
    }

    @Override
    public void showAnswer() {
        super.showAnswer();
        // Each call flips isShowAnswer, so successive calls alternate between the answer rows and
        // the user's rows.
        isShowAnswer = !isShowAnswer;
        if(isShowAnswer) {
            // Showing the answer puts rootLayout, filled with choices in stored order, in place of
            // verticalRoot and turns the reset button off.
            rootLayout.setVisibility(View.VISIBLE);
            verticalRoot.setVisibility(View.GONE);
            mBottomBarListener.onResetButtonInActive();
            mBottomBarListener.onAnswerToggleActive(true);
        }
        else if (mQuestion.getPlayStatus()) {
            rootLayout.setVisibility(View.INVISIBLE);
            verticalRoot.setVisibility(View.VISIBLE);
            mBottomBarListener.onResetButtonActive();
            mBottomBarListener.onAnswerToggleActive(false);
            checkQuestion(mQuestionNumber);
        } else {
            rootLayout.setVisibility(View.INVISIBLE);
            verticalRoot.setVisibility(View.VISIBLE);
            mBottomBarListener.onResetButtonActive();
            mBottomBarListener.onAnswerToggleActive(false);
        }
    }

    /**
     * Runs createQuestionLayout only once per instance; later calls stop after the base class call.
     */
    @Override
    public void startDrawQuestion() {
        super.startDrawQuestion();
        if (isDraw)
            return;

        isDraw = true;
        createQuestionLayout();
        setRubric();
    }

    /**
     * Disabled views get no OnTouchListener calls in Android, so this stops items in recorded rows
     * from being dragged after grading.
     */
    public final void disableRows() {
        for(LinearLayout layout : rows) {
            int count = layout.getChildCount();
            for(int i = 0; i < count; i++) {
                View view = layout.getChildAt(i);
                view.setEnabled(false);
            }
        }
    }

    /**
     * Turns touch handling back on for every item in the recorded rows.
     */
    public final void enableRows() {
        for(LinearLayout layout : rows) {
            int count = layout.getChildCount();
            for(int i = 0; i < count; i++) {
                View view = layout.getChildAt(i);
                view.setEnabled(true);
            }
        }
    }

    /**
     * Adds a width to the shared running rowWidth and returns the new total; buildRows and
     * notifyChildren call it as each item lands.
     */
    public final int advanceRowWidth(int width) {
        rowWidth = rowWidth + width;
        return rowWidth;
    }

    /**
     * readUserResponses must run first because it decides replaying and, when replaying, fills
     * elements. A fresh question gets a shuffled list built from correctElements.
     */
    @Override
    public void createQuestionLayout() {
        readUserResponses();

        if(!replaying) {
            elements.clear();
            fillElements(elements);
            Collections.shuffle(elements);
            buildRows(elements, verticalRoot, true);
        } else {
            // Replayed answers keep their saved order. The check is delayed because items only
            // reach rows in the layout callbacks of buildRows, and checkQuestion reads items from
            // rows.
            buildRows(elements, verticalRoot, true);
            // Waits 300 ms so the layout callbacks of buildRows can move the items into rows
            // before checkQuestion reads them.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkQuestion(mQuestionNumber);
                }
            }, 300);
        }

        // After 500 ms the answer rows are built in rootLayout from choices with createListener
        // false, so they are not added to rows and are never graded; they start hidden until
        // showAnswer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeAllViews();
                buildRows(choices, rootLayout, false);
                rootLayout.setEnabled(false);
                rootLayout.setVisibility(View.INVISIBLE);

                // On replay the check button callback is triggered once the answer rows exist.
                if(replaying)
                    mBottomBarListener.onPerformCheckButton();
            }
        }, 500);
    }

    /**
     * Appends a new BaseElement built from each choice, in choices order; the caller does the
     * shuffling.
     */
    public final void fillElements(ArrayList<BaseElement> elements) {
        for(int i = 0; i < choices.size(); i++) {
            BaseElement curElem = choices.get(i);
            BaseElement elem = new BaseElement(choices.get(i));
            elements.add(elem);
        }
    }

    /**
     * Grades only when answerReady is set. Items are gathered row by row into itemViews and
     * compared with correctElements by position after trimming, so leading or trailing spaces
     * never count. results holds 1 for a match and 0 for a miss. Returns true whenever the counts
     * match, whether or not the items were right, and false, grading nothing, when no answer is
     * ready or the counts differ.
     */
    @Override
    public boolean checkQuestion(int correctIndex) {
        if(answerReady) {
            // Items are disabled before they are read, so the order cannot change while it is
            // graded.
            disableRows();
            itemViews = new ArrayList<View>();
            // Rows are walked in order and each row left to right, so index i is the i-th item in
            // reading order.
            for(LinearLayout layout : rows) {
                int count = layout.getChildCount();
                for(int i = 0; i < count; i++) {
                    View view = layout.getChildAt(i);
                    itemViews.add(view);
                }
            }

            results = new int[choices.size()];

            boolean isWrong = false, isCorrect = false;

            if(choices.size() == itemViews.size()) {
                for(int i = 0; i < choices.size(); i++) {
                    BaseElement correctElem = choices.get(i);
                    TextView tv_content = (TextView)itemViews.get(i).findViewById(R.id.tv_reorder);
                    String tagAnswer = tv_content.getText().toString().trim();
                    String answer = correctElem.getData().trim();
                    // Example: choices "a","b","c" against items "a","c","b" gives results {1,0,0}
                    // and sets isWrong.
                    if(tagAnswer.equals(answer)) {
                        results[i] = 1;
                    }
                    else {
                        results[i] = 0;
                        isWrong = true;
                    }
                }
                showResults(results);
                isCorrect = true;
            } else {
                // Outside replay a size mismatch clears both layouts and clears isDraw so
                // startDrawQuestion redraws from scratch, which rereads responses and deals the
                // items again.
                if(!replaying) {
                    verticalRoot.removeAllViews();
                    rootLayout.removeAllViews();
                    isDraw = false;
                    startDrawQuestion();
                }

                // Nothing is graded while items are missing from the rows.
                isCorrect = false;
                return isCorrect;
            }

            if(isWrong) {
                playSoundInCorrectResult();
                mResultUserAnswer = false;
                mQuestion.isCorrect = false;
            } else {
                playSoundCorrectResult();
                mResultUserAnswer = true;
                mQuestion.isCorrect = true;
            }
            // Marks the question as played, so showAnswer regrades and readUserResponses replays.
            mQuestion.setPlayStatus(true);
            mBottomBarListener.onCheckButtonInActive();
            ((QuestionCallback2)mContext).onQuestionAnswered(mQuestionNumber);

            if (answerReady) {
                saveUserResponses();
            }

            return isCorrect;
        }

        // With no ready answer the draggable rows are brought to the front and nothing is graded.
        verticalRoot.bringToFront();

        return false;
    }

    /**
     * Rounds to the nearest pixel: 7 dp at density 1.5 is 10.5, plus 0.5 truncates to 11.
     */
    public final int dpToPx(int dp) {
        double px = dp * mContext.getResources().getDisplayMetrics().density;
        return (int)(px + 0.5);
    }

    public final void showResults(int[] results) {
        // Icons show outside test mode; in test mode they show only under review.
        if(!mIsTestMode || getReview()) {
            for(int i = 0; i < results.length; i++) {
                View rel = itemViews.get(i);
                ImageView img_answer = (ImageView)rel.findViewById(R.id.img_status);
                if(results[i] == 0) {
                    img_answer.setImageResource(R.drawable.wrong);
                } else {
                    img_answer.setImageResource(R.drawable.correct);
                }
                // Stores "1" or "0" as the type of the element at the same index, so elements must
                // hold at least results.length entries.
                elements.get(i).setType("" + results[i]);
                img_answer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts a system drag on touch down with the item view as local state, which is how the drag
     * listener finds and moves it; the clip data carries no real content.
     */
    public View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        @Override
        public synchronized boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("dummy", "dummy");
                TextView tv_content = (TextView)v.findViewById(R.id.tv_reorder);
                // White text and the shadow background are applied just before startDrag, so the
                // drag shadow is drawn with them; black text is restored right after, and the
                // drag-start event resets the background.
                tv_content.setTextColor(Color.WHITE);
                tv_content.setBackgroundResource(R.drawable.bg_shape_reorder_shadow);
                View.DragShadowBuilder shadowBuilder = new ReorderShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
                tv_content.setTextColor(Color.BLACK);

                return true;
            }

            return false;
        }
    };

    /**
     * Adds each item to parent hidden and moves it into a row only in its own layout callback,
     * once its width is known, so rows fill after this method returns. createListener true empties
     * and forgets the previous rows, records the new rows in rows and gives the first row the drag
     * listener.
     */
    public final synchronized void buildRows(final ArrayList<BaseElement> elements, final LinearLayout parent, final boolean createListener) {
        // One listener instance serves every row from this call, so all of them share its drag
        // state.
        final ReorderDragListener dragListener = new ReorderDragListener();

        if (createListener) {
            for(LinearLayout layer : rows) {
                layer.removeAllViews();
            }

            rows.clear();
        }

        currentRow = new LinearLayout(mContext);

        if (createListener)
            rows.add(currentRow);

        if (createListener)
            currentRow.setOnDragListener(dragListener);
        // A row's tag is the rowCount value at the moment it is created.
        currentRow.setTag("" + rowCount);
        parent.addView(currentRow);
        rowWidth = 0;

        for(int i = 0; i < elements.size(); i++) {
            final RelativeLayout rel = new RelativeLayout(mContext);
            final View view = inflater.inflate(R.layout.item_reorder, rel, true);
            final TextView tv_content = (TextView)view.findViewById(R.id.tv_reorder);
            tv_content.setEnabled(false);
            View iv_status = view.findViewById(R.id.img_status);
            iv_status.setEnabled(false);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int margin = dpToPx(7);
            String itemString = elements.get(i).getData();
            params.setMargins(margin, margin, 0, 0);
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_label_size));
            tv_content.setText(itemString);
            tv_content.setBackgroundResource(R.drawable.bg_shape_reorder);

            // In review items get no touch listener, so they cannot be dragged.
            if(!getReview()) {
                view.setOnTouchListener(dragTouchListener);
            }

            final ReorderItemTag itemTag = new ReorderItemTag();

            // Short items get doubled horizontal padding
            int padTap = Math.round(itemPadding);
            // Example: with itemPadding 8, "cat" gets 16 px side padding and "horse" gets 8 px.
            int padSide = itemString.length() > 3 ? padTap : padTap * 2;
            tv_content.setPadding(padSide, padTap, padSide, padTap);
            itemTag.setEnabled(true);
            // The tag carries text, measured size and current row; the drag listener reads width
            // and row from it.
            itemTag.setText(elements.get(i).getData());
            itemTag.setRow(currentRow);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 0, 0, 0);
            view.setLayoutParams(params2);
            tv_content.setLayoutParams(params);
            view.setTag(itemTag);
            // Adding the hidden view to parent gets it measured before it is moved into a row.
            parent.addView(view);
            view.setVisibility(View.INVISIBLE);

            //Determine width of view, then move it into a row that has room for it
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so each item is placed only
                    // once; the newer removal method is used above Jelly Bean.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int realWidth = view.getWidth();
                    int realHeight = view.getHeight();

                    ReorderItemTag itemTag = (ReorderItemTag)view.getTag();
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // The stored width includes the item's horizontal margins, which params2 sets
                    // to 0.
                    itemTag.setWidth(marginParams.leftMargin + realWidth + marginParams.rightMargin);
                    itemTag.setHeight(realHeight);
                    String viewName = itemTag.getText() + ":" + realWidth;

                    // This local rowWidth is the item's own width;
                    // ReorderQuestionView.this.rowWidth is the row's running total.
                    int rowWidth = Math.round(itemTag.getWidth());

                    parent.removeView(view);

                    int remainingWidth = mDisplayWidth - ReorderQuestionView.this.rowWidth;
                    // The item joins the current row only if the width left, minus two margins,
                    // exceeds its width. Example: display 1080, used 700, mMargin 20 gives
                    // 1080-700-40=340, so a 300 px item fits and a 400 px item starts a new row
                    // whose total restarts at 0.
                    if (remainingWidth - (mMargin * 2) > rowWidth) {
                        try {
                            currentRow.addView(view);
                        }
                        catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A wrapped row always gets the drag listener, but it is added to rows
                        // only when createListener is true.
                        currentRow = new LinearLayout(mContext);
                        itemTag.setRow(currentRow);

                        if (createListener)
                            rows.add(currentRow);

                        currentRow.setOnDragListener(dragListener);
                        rowCount = rowCount + 1;
                        currentRow.setTag("" + rowCount);
                        parent.addView(currentRow);
                        currentRow.addView(view);
                        ReorderQuestionView.this.rowWidth = 0;
                    }

                    view.setVisibility(View.VISIBLE);
                    // The running total grows by this item's width after it lands, whichever row
                    // took it.
                    advanceRowWidth(rowWidth);
                }
            });
        }
    }

    /**
     * Tracks one drag across rows: the row the item came from and its index there, the row under
     * the pointer, the insert position and a placeholder copy shown at that position.
     */
    public class ReorderDragListener implements View.OnDragListener {
        /**
         * Insert index in rowParent, set to the row's child count on entry and refined from the
         * pointer on location events.
         */
        public int start_position = -1;
        // The dragged item's index in its row when the drag entered the first row.
        public int dragFromIndex = 0;
        public ViewGroup viewGroup;
        public boolean hasEntered = false;
        public View itemView;
        /**
         * Placeholder copy of the dragged item shown at start_position while moving; removed on
         * exit, on drop and on a failed end.
         */
        public View shadowView;
        /**
         * Row the drag is over, or the row it was dropped on.
         */
        public LinearLayout rowParent;
        /**
         * Pointer position at the last placeholder rebuild.
         */
        public float dragX, dragY;

        @Override
        public synchronized boolean onDrag(final View v, DragEvent event) {
            itemView = (View)event.getLocalState();
            // Drag events that carry no local view are accepted and ignored.
            if(itemView == null) return true;

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    hasEntered = false;
                    // Every row receives the start event, and each one resets the item's
                    // background and shows it.
                    dragIdle = false;
                    itemView.findViewById(R.id.tv_reorder).setBackgroundResource(R.drawable.bg_shape_reorder);
                    itemView.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // The placeholder is rebuilt only after the pointer moves more than 10 px on
                    // either axis since the last rebuild, which limits the work done per event.
                    float upDiff = Math.abs(event.getY() - dragY);
                    float diff = Math.abs(event.getX() - dragX);
                    if(diff > 10 || upDiff > 10) {
                        rowWidth = 0;
                        dragX = event.getX();
                        dragY = event.getY();

                        if (shadowView != null) {
                            ViewGroup viewGroup1 = (ViewGroup) shadowView.getParent();
                            if (viewGroup1 != null)
                                viewGroup1.removeView(shadowView);

                            shadowView = null;
                        }

                        float dragLeft = event.getX();
                        LinearLayout row = rowParent;
                        int count = row.getChildCount();
                        // Example: children centred at 100 and 300 with the pointer at 250 give
                        // start_position 1; a pointer past every centre leaves it at count, the
                        // end of the row.
                        start_position = count;
                        // Insert before the first child whose centre lies right of the drag point
                        for (int i = 0; i < count; i++) {
                            View child = row.getChildAt(i);
                            int[] location = new int[2];
                            child.getLocationOnScreen(location);
                            int locX = location[0];
                            int locY = location[1];
                            int width = child.getWidth();
                            int height = child.getHeight();

                            int midX = locX + width / 2;
                            int hth = height / 2;

                            if (dragLeft < midX) {
                                start_position = i;
                                break;
                            }
                        }

                        String itemString = ((TextView) itemView.findViewById(R.id.tv_reorder)).getText().toString();

                        final RelativeLayout rel2 = new RelativeLayout(mContext);
                        shadowView = inflater.inflate(R.layout.item_reorder, rel2, true);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int margin = dpToPx(7);
                        params.setMargins(margin, margin, 0, 0);
                        // Sharing the dragged item's tag gives the placeholder the item's measured
                        // width and row.
                        shadowView.setTag(itemView.getTag());

                        TextView tag2 = (TextView) shadowView.findViewById(R.id.tv_reorder);
                        tag2.setText(itemString);

                        int padTap = Math.round(itemPadding);
                        int padSide = itemString.length() > 3 ? padTap : padTap * 2;
                        tag2.setPadding(padSide, padTap, padSide, padTap);

                        tag2.setLayoutParams(params);
                        tag2.setBackgroundResource(R.drawable.bg_shape_reorder);

                        shadowView.setVisibility(View.INVISIBLE);

                        determineViewWidth();
                        int itemWidth = (int)((ReorderItemTag) shadowView.getTag()).getWidth();
                        int remainingWidth = mDisplayWidth - rowWidth;

                        // The placeholder is inserted only if it fits; notifyChildren then reflows
                        // all rows, which can push items onto later rows.
                        if (remainingWidth > itemWidth) {
                            rowParent.addView(shadowView, start_position);
                            // The placeholder gets the touch listener too, so it can itself be
                            // dragged.
                            shadowView.setOnTouchListener(dragTouchListener);
                            notifyChildren();
                        }
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    itemView = (View)event.getLocalState();
                    viewGroup = (ViewGroup) itemView.getParent();
                    rowParent = (LinearLayout) v;
                    // A drop acts only after an entered event set hasEntered; setting dragIdle
                    // here tells the drag-end handler that the item is already placed.
                    if (hasEntered) {
                        dragIdle = true;
                        if (shadowView != null) {
                            ViewGroup vp = (ViewGroup) shadowView.getParent();
                            if (vp != null)
                                vp.removeView(shadowView);
                        }

                        // Position of the item in its previous parent, as it was when the drag
                        // entered a row
                        int previousIndex = dragFromIndex;
                        // If the item still has a parent, its index there replaces dragFromIndex
                        // before it is removed; the owner check below detaches it from any parent
                        // left.
                        if (viewGroup != null) {
                            int childCount = viewGroup.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                if (viewGroup.getChildAt(i).equals(itemView)) {
                                    previousIndex = i;
                                    break;
                                }
                            }
                            viewGroup.removeView(itemView);
                        }

                        ViewGroup owner = (ViewGroup) itemView.getParent();
                        if (owner != null)
                            owner.removeView(itemView);

                        rowWidth = 0;
                        int rowUsedWidth = determineViewWidth();
                        ReorderItemTag itemTag = (ReorderItemTag) itemView.getTag();
                        int itemWidth = (int) itemTag.getWidth();
                        // If the row, measured with its current children, still has room after two
                        // margins, the item goes in at start_position clamped to the child count;
                        // otherwise it returns to the row in its tag at previousIndex.
                        if (mDisplayWidth - rowUsedWidth - mMargin * 2 > itemWidth) {
                            if (start_position > rowParent.getChildCount()) {
                                start_position = rowParent.getChildCount();
                            }
                            itemView.setVisibility(View.VISIBLE);
                            rowParent.addView(itemView, start_position);
                        } else {
                            LinearLayout row = itemTag.getRow();
                            itemView.setVisibility(View.VISIBLE);
                            row.addView(itemView, previousIndex);
                        }
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Puts the item back only when the drag entered a row, the drop failed and no
                    // drop already placed it.
                    if (hasEntered && !event.getResult() && !dragIdle) {
                        dragIdle = true;
                        if (shadowView != null) {
                            ViewGroup vp = (ViewGroup) shadowView.getParent();
                            if (vp != null)
                                vp.removeView(shadowView);
                        }
                        if (viewGroup != null) {
                            viewGroup.removeView(itemView);
                        }
                        ViewGroup owner = (ViewGroup) itemView.getParent();
                        if (owner != null)
                            owner.removeView(itemView);
                        LinearLayout row = ((ReorderItemTag) itemView.getTag()).getRow();
                        if (rowParent == null)
                            rowParent = row;
                        // Clamping to childCount - 1 makes an empty row give -1, which addView
                        // treats as an append.
                        if (start_position > (rowParent.getChildCount() - 1)) {
                            start_position = rowParent.getChildCount() - 1;
                        }
                        itemView.setVisibility(View.VISIBLE);
                        rowParent.addView(itemView, start_position);

                        notifyChildren();
                    }

                    // Every row receives the end event, so this visual restore runs once for each
                    // row.
                    if (itemView != null) {
                        TextView tagview = (TextView) itemView.findViewById(R.id.tv_reorder);
                        tagview.setTextColor(Color.BLACK);
                        tagview.setBackgroundResource(R.drawable.bg_shape_reorder);
                        itemView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Entering any row counts as answering: grading and saving are enabled and the
                // check and reset buttons turn on.
                case DragEvent.ACTION_DRAG_ENTERED:
                    itemView = (View)event.getLocalState();
                    itemView.setVisibility(View.INVISIBLE);
                    answerReady = true;
                    mBottomBarListener.onCheckButtonActive();
                    mBottomBarListener.onResetButtonActive();
                    hasEntered = true;
                    start_position = -1;
                    rowWidth = 0;
                    if (v != null) {
                        rowParent = (LinearLayout) v;
                    }
                    // The insert position defaults to the row's end until a location event refines
                    // it.
                    start_position = rowParent.getChildCount();
                    if (shadowView != null) {
                        ViewGroup vp = (ViewGroup) shadowView.getParent();
                        if (vp != null)
                            vp.removeView(shadowView);
                    }
                    if (itemView != null) {
                        viewGroup = (ViewGroup) itemView.getParent();

                        if (viewGroup != null) {
                            // The item is taken out of its row for the drag, and its index is kept
                            // so a drop that does not fit can return it there.
                            dragFromIndex = viewGroup.indexOfChild(itemView);
                            viewGroup.removeView(itemView);
                        }
                    }

                    dragIdle = false;

                    if (dragIdle) {
                        View draggedView = itemView;
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (shadowView != null) {
                        ViewGroup vp = (ViewGroup) shadowView.getParent();
                        if (vp != null)
                            vp.removeView(shadowView);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

        /**
         * Measures rowParent with a zero spec, which is unspecified, and returns the natural width
         * of its children, including any placeholder.
         */
        public final int determineViewWidth() {
            rowParent.measure(0, 0);
            return rowParent.getMeasuredWidth();
        }

        // Reflows all items over the existing rows
        public final void notifyChildren() {
            // Items from all rows are collected in reading order before any of them is moved.
            List<View> objects = new ArrayList<View>();

            for(LinearLayout row : rows) {
                int childCount = row.getChildCount();
                for(int i = 0; i < childCount; i++) {
                    objects.add(row.getChildAt(i));
                }
            }

            rowWidth = 0;
            LinearLayout row = null;
            int rowPos = 0;
            int itemPos = 0;

            for(View object : objects) {
                if(object != shadowView) {
                    object.findViewById(R.id.tv_reorder).setBackgroundResource(R.drawable.bg_shape_reorder);
                }

                ViewGroup owner = (ViewGroup)object.getParent();
                if (owner != null)
                    owner.removeView(object);
                ReorderItemTag itemTag = (ReorderItemTag) object.getTag();
                int width = (int)itemTag.getWidth();

                // Uses the same fit rule as buildRows. On overflow the item moves to the next
                // existing row; no rows are created here, so once the last row is reached the
                // remaining items are appended to it.
                if ((mDisplayWidth - rowWidth) - mMargin * 2 > width) {
                    row = rows.get(rowPos);
                    row.addView(object);
                    itemTag.setRow(row);
                    // The tag index records the item's overall reading position across rows.
                    itemTag.setIndex(itemPos);
                } else {
                    rows.get(rowPos).removeView(object);
                    rowWidth = 0;
                    rowPos = rowPos + 1;

                    if(rowPos > rows.size() - 1) {
                        rowPos = rows.size() - 1;
                    }
                    if (rowPos <= rows.size() - 1) {
                        row = rows.get(rowPos);
                        row.addView(object);
                        itemTag.setRow(row);
                        itemTag.setIndex(itemPos);
                    }
                }

                advanceRowWidth(width);

                itemPos = itemPos + 1;
            }
        }
    }

    /**
     * Drag shadow 1.2 times the item view's size, drawn by scaling the canvas.
     */
    public static class ReorderShadowBuilder extends View.DragShadowBuilder {
        public ReorderShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics (Point shadowSize, Point shadowTouchPoint) {
            View shadowView = getView();
            int height, width;

            // The shadow is 1.2 times the size of the original View
            width = (int)(shadowView.getWidth() * 1.2f);
            height = (int)(shadowView.getHeight() * 1.2f);

            shadowSize.set(width, height);

            // Touch point is horizontally centred, three quarters down the shadow
            shadowTouchPoint.set(width / 2, (int) (height * .75));
        }

        @Override
        public void onDrawShadow (Canvas canvas) {
            // Scaling the canvas first makes the view, drawn at its normal size, fill the enlarged
            // shadow.
            canvas.scale(1.2f, 1.2f);
            getView().draw(canvas);
        }
    }
}
