/*
 * A drag-and-drop question where the user puts shuffled text items into the right order. The
 * choices are copied, shuffled and laid out as draggable items in rows under verticalRoot, while
 * the correct order is drawn into the hidden mRootAnswer panel for the answer toggle. Each item is
 * first added invisibly for measuring, then moved in a global-layout callback into the current
 * row, or into a new one when the row's running width (mSumLineWidth) leaves too little room.
 * Touching an item starts a system drag; MyDragListener on each row shows an invisible placeholder
 * where the item would land and reflows the items across mRowArray. checkQuestion reads the rows
 * in order, compares each text with choices at the same index, marks each item and saves the order
 * as JSON, which readUserResponses parses back when the question was already played.
 */
package leg.bc.fragment.question.questiontype;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import bc.leg.R;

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

import leg.bc.datastore.DataBaseHelper;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;
import leg.bc.models.Result;

import org.apache.commons.io.FileUtils;

/**
 * Must be built after mParent and mContext are set by BaseQuestion, because the field initializers
 * below read them once super() returns.
 */
public class QuestionReorderView extends BaseQuestion {
	/**
	 * Grade per position, 1 when the item at that index matches choices, 0 otherwise; written by
	 * checkQuestion and read by resetWrongAnswersQuestion.
	 */
	private int[] result;
	/**
	 * True only when readUserResponses found the question already played; it switches
	 * createQuestionLayout from shuffling to restoring and re-grading.
	 */
	private boolean hasUserResponse;

	public QuestionReorderView(Context context, int displayWidth,
			int displayHeight, AnswerChoiceClickListener answerChoiceClickListener,
			BottomBarListener bottomBarListener, View parent, Question question) {
		super(context, displayWidth, displayHeight, answerChoiceClickListener,
				bottomBarListener, parent, question);
		// mRootAnswer is already set here because field initializers run before the constructor
		// body.
		mRootAnswer.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void startDrawQuestion() {
		super.startDrawQuestion();
		// isDraw stops the layout from being built twice; checkQuestion clears it when it needs a
		// full rebuild.
		if(!isDraw){
			isDraw = true;
			createQuestionLayout();
			setRubric();
		}
	}
	@Override
	protected void createQuestionLayout() {
		// Must come first: it sets hasUserResponse and, for a played question, fills
		// mNewQuestionItem with the saved order.
		readUserResponses();
		if(!hasUserResponse){
			// Clearing first keeps a second build from appending the choices twice.
			mNewQuestionItem.clear();
			copyChoiceToArray(mNewQuestionItem);
			Collections.shuffle(mNewQuestionItem);
			drawQuestion(mNewQuestionItem, verticalRoot,true);
		}else{
			//if had user save...
			drawQuestion(mNewQuestionItem, verticalRoot,true);
			// The 300 ms delay gives the global-layout callbacks time to move items into rows
			// before checkQuestion counts them through mRowArray.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					checkQuestion(mQuestionNumber);		
				}
			}, 300);
			
		}
		//ui Handler for hide "Answer"
		Handler uiHand = new Handler();
		// After 500 ms the answer panel is redrawn from choices in their correct order, with
		// isAddToArray false so these rows stay out of mRowArray; the panel stays invisible until
		// showAnswer.
		uiHand.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRootAnswer.removeAllViews();
				drawQuestion(choices, mRootAnswer,false);
				mRootAnswer.setEnabled(false);
				mRootAnswer.setVisibility(View.INVISIBLE);
				// A restored answer goes through the same path as a press on the check button.
				if(hasUserResponse)
					mBottomBarListener.onPerformCheckButton();
			}
		}, 500);
	    
	}

	/**
	 * Running width of the current row; drawQuestion and the drag code reset it to 0 when a new
	 * row starts. Example: items of 120 and 90 px give 120, then 210.
	 */
	private int sumLineWidth(int w) {
		mSumLineWidth += w;
		return mSumLineWidth;
	}

	/**
	 * Converts a dp value to pixels, rounding half up: at density 1.5, 7 gives (int)(10.5 + 0.5) =
	 * 11.
	 */
	private int pxToDp(int dp) {
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		int px = (int) (dp * (displayMetrics.density) + 0.5);
		return px;
	}

	/**
	 * The user's working order: a shuffled copy of choices, or the saved order restored by
	 * readUserResponses. updateResult writes the grade into each element's type.
	 */
	private ArrayList<BaseElement> mNewQuestionItem = new ArrayList<BaseElement>();

	/**
	 * Builds a new BaseElement from each choice, so the working list holds its own element objects
	 * and shuffling it leaves choices, the correct order, untouched.
	 */
	private void copyChoiceToArray(ArrayList<BaseElement> mNewQuestionItem) {
		for (int i = 0; i < choices.size(); i++) {
			BaseElement element = choices.get(i);
			element = new BaseElement(choices.get(i));
			mNewQuestionItem.add(element);
		}
	}

	@Override
	public boolean checkQuestion(int current_question) {
		boolean isAnswerCorrect;
		// isPlay stays false until the user drags an item or a saved response is restored, so an
		// untouched question is never graded.
		if (!isPlay) {
			verticalRoot.bringToFront();
			isAnswerCorrect = false;
		}else {
			// Disabled views no longer pass touches to onTouchListener, so no new drag can start
			// after grading.
			disableDrag();
			// Row by row, left to right: the order the user sees, which is the order compared and
			// saved.
			viewsList = new ArrayList<View>();
			for (LinearLayout row : mRowArray) {
				int count = row.getChildCount();
				for (int i = 0; i < count; i++) {
					View childRow = row.getChildAt(i);
					viewsList.add(childRow);
				}
			}
			
			ArrayList<BaseElement> baseElements = choices;
			result = new int[baseElements.size()];
			boolean hasWrong = false;
			// The counts differ while an item is detached mid-drag or not yet placed by its layout
			// callback.
			if (baseElements.size() == viewsList.size()) {
				for (int i = 0; i < baseElements.size(); i++) {
					BaseElement baseElement = baseElements.get(i);
					TextView tv = (TextView) viewsList.get(i).findViewById(
							R.id.tv_reorder);
					String userReOrder = tv.getText().toString();
					// Text is compared after trimming at each index, so " cat" in slot 2 matches a
					// choice "cat" at index 2.
					if (userReOrder.trim().equals(
							baseElement.getData().trim()))
						result[i] = 1;
					else {
						result[i] = 0;
						hasWrong = true;
					}
				}
				updateResult(result);
				// True here means the answer was graded, not that every position matched;
				// correctness goes into mResultUserAnswer and mQuestion.isCorrect.
				isAnswerCorrect = true;
			} else {
				isAnswerCorrect = false;
				// A fresh question is torn down and rebuilt, which runs createQuestionLayout again
				// with a new shuffle.
				if(!hasUserResponse){
					//back to default redraw question layout
					verticalRoot.removeAllViews();
					mRootAnswer.removeAllViews();
					isDraw = false;
					startDrawQuestion();
				}
				// Nothing is graded while items are missing from the rows.
				return isAnswerCorrect;
			}
			if (hasWrong){
				playSoundInCorrectResult();
				mResultUserAnswer = false;
				mQuestion.isCorrect = false;
			}else{
				playSoundCorrectResult();
				mResultUserAnswer = true;
				mQuestion.isCorrect = true;
			}
			mQuestion.setPlayStatus(true);
			mBottomBarListener.onCheckButtonInActive();
			// The host context must implement DatabaseListener or this cast throws
			// ClassCastException.
			DatabaseListener dbListener = (DatabaseListener)mContext;
			dbListener.updateProgress(mQuestionNumber);
			if(isPlay)
				saveUserResponses();
		}
		return isAnswerCorrect;
	}

	/**
	 * Icons are shown only outside test mode or in review; the grade for each index is also stored
	 * as "1" or "0" in the type of mNewQuestionItem at that index.
	 */
	private void updateResult(int[] result) {
		if(!mIsTestMode || getReview()){
			for (int i = 0; i < result.length; i++) {
				ImageView img = (ImageView) viewsList.get(i).findViewById(
						R.id.img_status);
				if (result[i] == 0)
					img.setImageResource(R.drawable.wrong);
				else
					img.setImageResource(R.drawable.correct);
				BaseElement baseElement = mNewQuestionItem.get(i);
				baseElement.setType("" + result[i]);
				img.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clears the icons, re-enables dragging and redraws a new shuffle; with isPlay false the next
	 * check does nothing until the user drags again.
	 */
	@Override
	public void resetAllUiQuestion() {
		super.resetAllUiQuestion();
		mQuestion.setPlayStatus(false);
		isPlay = false;
		enableDrag();
		// viewsList is null until the first graded check, hence the guard in the loop condition.
		for (int i = 0; viewsList != null
				&& i < viewsList.size(); i++) {
			ImageView img = (ImageView) viewsList.get(i).findViewById(
					R.id.img_status);
			img.setImageBitmap(null);
			img.setVisibility(View.VISIBLE);
		}
		Collections.shuffle(mNewQuestionItem);
		drawQuestion(mNewQuestionItem, verticalRoot,true);
	}

	@Override
	public void resetWrongAnswersQuestion() {
		super.resetWrongAnswersQuestion();
		mQuestion.setPlayStatus(false);
		isPlay = false;
		enableDrag();
		for (int i = 0; viewsList != null
				&& i < viewsList.size(); i++) {
			ImageView img = (ImageView) viewsList.get(i).findViewById(
					R.id.img_status);
			img.setImageBitmap(null);
			img.setVisibility(View.VISIBLE);
		}
		// Relies on result and viewsList from an earlier graded checkQuestion and on both having
		// the same length.
		ArrayList<Integer> idxWrongList = new ArrayList<Integer>();
		for (int i = 0; i < viewsList.size(); i++) {
			int resultValue = result[i];
			if (resultValue == 0)
				idxWrongList.add(i);
		}
		if (idxWrongList.size() > 0) {
			ArrayList<BaseElement> list = new ArrayList<BaseElement>();
			for (int i = 0; i < viewsList.size(); i++) {
				// Each pass picks a random wrong index and swaps its item with the first wrong
				// slot (a pick of 0 swaps nothing), so only wrong items move. Example: wrong at 1,
				// 3 and 4; each swap trades slot 1 with slot 3 or 4, and slots 0 and 2 stay put.
				int idx = new Random().nextInt(idxWrongList.size());
				if (idx != 0) {
					View tmp = viewsList.get(idxWrongList.get(0));
					viewsList.set(idxWrongList.get(0),
							viewsList.get(idxWrongList.get(idx)));
					viewsList.set(idxWrongList.get(idx), tmp);
				}

			}
			// Positions that were wrong get type "0" and the rest "Text"; each element's data is
			// the item's current text.
			for (int i = 0; i < viewsList.size(); i++) {
				BaseElement baseElement = new BaseElement();
				boolean isFound = false;
				for (Integer integer : idxWrongList) {
					if (i == integer) {
						isFound = true;
						break;
					}
				}
				if (isFound)
					baseElement.setType("0");
				else
					baseElement.setType("Text");
				TextView tv = (TextView) viewsList.get(i).findViewById(
						R.id.tv_reorder);
				baseElement.setData(tv.getText().toString());
				list.add(baseElement);
			}
			// When nothing was wrong the layout is left as it is.
			drawQuestion(list, verticalRoot,true);
		}
	}

	/**
	 * Items are added to mRootFrame invisibly to be measured and are only moved into rows in their
	 * layout callbacks, which run after this loop. The callbacks share the row field, so each
	 * appends to whichever row is current when it runs. With isAddToArray true the old rows are
	 * emptied and the new rows become the drag targets in mRowArray.
	 */
	private synchronized void drawQuestion(ArrayList<BaseElement> newQuestionItem,
			final LinearLayout mRootFrame, boolean isAddToArray) {
		MyDragListener myDragListener = new MyDragListener();
		if (isAddToArray) {
			for (LinearLayout li : mRowArray) {
				li.removeAllViews();
			}
			mRowArray.clear();
		}
		row = new LinearLayout(mContext);
		if (isAddToArray)
			mRowArray.add(row);
		if (isAddToArray)
			row.setOnDragListener(myDragListener);
		row.setTag("" + countRow);
		mRootFrame.addView(row);
		mSumLineWidth = 0;
		for (int i = 0; i < newQuestionItem.size(); i++) {
			RelativeLayout tmp = new RelativeLayout(mContext);
			// Inflating into a temporary RelativeLayout with attach set returns that wrapper, so
			// itemView is the wrapper and tv_reorder and img_status are looked up inside it.
			final View itemView = mInflater.inflate(R.layout.item_reorder, tmp,
					true);
			final TextView tvItem = (TextView) itemView
					.findViewById(R.id.tv_reorder);
			tvItem.setEnabled(false);
			itemView.findViewById(R.id.img_status).setEnabled(false);
			LayoutParams paramsTv = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int margin = pxToDp(7);
			String labelTxt = newQuestionItem.get(i).getData();
			paramsTv.setMargins(margin, margin, 0, 0);
			tvItem.setTextSize(mContext.getResources().getDimension(R.dimen.text_label_size));
			tvItem.setText(labelTxt);
			tvItem.setBackgroundResource(R.drawable.bg_shape_reorder);
			// In review mode items get no touch listener and cannot be dragged.
			if (!getReview())
				itemView.setOnTouchListener(onTouchListener);
			ItemReOrder tag = new ItemReOrder();
			int padding = Math.round(mPadding);
			// Labels of three characters or fewer get double side padding, e.g. 8 px becomes 16 px
			// left and right, while top and bottom stay 8.
			if (labelTxt.length() <= 3)
				padding *= 2;
			tvItem.setPadding(padding, Math.round(mPadding), padding, Math.round(mPadding));
			tag.setActive(true);
			tag.setLabel(newQuestionItem.get(i).getData());
			tag.setContainer(row);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			itemView.setLayoutParams(params);
			tvItem.setLayoutParams(paramsTv);
			itemView.setTag(tag);
			mRootFrame.addView(itemView);
			itemView.setVisibility(View.INVISIBLE);
			itemView.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							// The listener removes itself so each item is placed only once; API 16
							// and below need the older method name.
							if (Build.VERSION.SDK_INT <= 16)
								itemView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							else
								itemView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							int w = itemView.getWidth();
							int h = itemView.getHeight();
							ItemReOrder tag = (ItemReOrder) itemView.getTag();
							MarginLayoutParams vlp = (MarginLayoutParams) itemView
									.getLayoutParams();
							// The stored width includes the side margins; the placement checks in
							// reArrangeView and ACTION_DROP read it from the tag.
							tag.setWidth(vlp.leftMargin + w + vlp.rightMargin);
							tag.setHeight(h);
							String test = tag.getLabel() + ":" + w;
							int widthItem = Math.round(tag.getWidth());
							mRootFrame.removeView(itemView);
							// Fit test with a strict >: display 720, mMargin 16 and row sum 500
							// leave 188, so a 150 px item joins the row and a 188 px or wider item
							// starts a new row.
							if ((mDisplayWidth - mSumLineWidth - mMargin * 2 > widthItem)) {
								row.addView(itemView);
							} else {
								row = new LinearLayout(mContext);
								tag.setContainer(row);
								if (isAddToArray)
									mRowArray.add(row);
								row.setOnDragListener(myDragListener);
								countRow++;
								row.setTag("" + countRow);
								mRootFrame.addView(row);
								row.addView(itemView);
								mSumLineWidth = 0;
							}
							itemView.setVisibility(View.VISIBLE);
							// For a new row the sum was just reset, so it becomes this item's
							// width.
							sumLineWidth(widthItem);
						}
					});
		}
	}

	/**
	 * One instance per drawQuestion call serves every row, and its fields carry one drag across
	 * events: view is the dragged item, viewDummie the placeholder, container the target row,
	 * owner its former parent and postion the insertion index.
	 */
	class MyDragListener implements OnDragListener {
		View view, viewDummie;
		LinearLayout container;
		ViewGroup owner;
		/**
		 * Insertion index in container; -1 until a drag enters a row.
		 */
		int postion = -1;
		int originalPosition = -1;
		boolean isDragEnter = false;
		float tempX, tempY;

		@Override
		public synchronized boolean onDrag(View v, DragEvent event) {
			view = (View) event.getLocalState();
			// Drags without an item as local state are still accepted but change nothing.
			if (view == null)
				return true;
			int action = event.getAction();
			switch (action) {
			// Every row listener receives this, so the item's normal background and visibility are
			// restored before any row is entered.
			case DragEvent.ACTION_DRAG_STARTED:
				isDragEnter = false;
				isDroped = false;
				view.findViewById(R.id.tv_reorder).setBackgroundResource(
						R.drawable.bg_shape_reorder);
				view.setVisibility(View.VISIBLE);
				break;
			// Entering a row counts as playing: check and reset are enabled, and the item is
			// hidden and taken out of its row so the rows can reflow around it.
			case DragEvent.ACTION_DRAG_ENTERED:
				view = (View) event.getLocalState();
				view.setVisibility(View.INVISIBLE);
				isPlay = true;
				mBottomBarListener.onCheckButtonActive();
				mBottomBarListener.onResetButtonActive();
				isDragEnter = true;
				postion = -1;
				mSumLineWidth = 0;
				if (v != null) {
					this.container = (LinearLayout) v;
				}
				
				// Until the pointer moves, the item would go at the end of the row.
				int childCount = this.container.getChildCount();
				postion = childCount;
				
				if (viewDummie != null) {
					ViewGroup tvParent = (ViewGroup) viewDummie.getParent();
					if (tvParent != null) {
						tvParent.removeView(viewDummie);
					}
				}
				
				if (view != null) {
					owner = (ViewGroup) view.getParent();
					if (owner != null) {
						// Kept for the drop, by which time the item has no parent.
						originalPosition = owner.indexOfChild(view);
						owner.removeView(view);
					}
				}
				
				isDroped = false;
				if (isDroped && view != null) {
					
				}
				break;
			// Ignores moves of 10 px or less on both axes since the last update, so the
			// placeholder isn't rebuilt on every small movement.
			case DragEvent.ACTION_DRAG_LOCATION: {
				float x_res = Math.abs(event.getX() - tempX);
				float y_res = Math.abs(event.getY() - tempY);
				if (!(x_res > 10) && !(y_res > 10)) {
					break;
				}
				mSumLineWidth = 0;
				tempX = event.getX();
				tempY = event.getY();
				
				if (viewDummie != null) {
					ViewGroup tvParent = (ViewGroup) viewDummie.getParent();
					if (tvParent != null) {
						tvParent.removeView(viewDummie);
					}
					viewDummie = null;
				}
				
				float dropedX = event.getX();
				int childCount2 = this.container.getChildCount();
				postion = childCount2;
				// The item goes before the first child whose horizontal center is right of the
				// pointer; if none is, at the end.
				for (int childIndex = 0; childIndex < childCount2; childIndex++) {
					View viewChild = this.container.getChildAt(childIndex);
					int[] location = new int[2];
					viewChild.getLocationOnScreen(location);
					int viewChildX = location[0];
					int viewChildY = location[1];
					int viewChildW = viewChild.getWidth();
					int viewChildH = viewChild.getHeight();
					int viewChildCenterX = viewChildX + viewChildW / 2;
					int viewChildCenterY = viewChildY + viewChildH / 2;
					if (dropedX < viewChildCenterX) {
						postion = childIndex;
						break;
					}
				}
				String label = ((TextView) view.findViewById(R.id.tv_reorder)).getText().toString();
				RelativeLayout tmp = new RelativeLayout(mContext);
				// The placeholder is a fresh item with the dragged item's text and tag, so reflow
				// gives it the same stored width; being invisible, it only reserves space.
				viewDummie = mInflater.inflate(R.layout.item_reorder, tmp,
						true);
				LayoutParams paramsTv = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int margin = pxToDp(7);
				paramsTv.setMargins(margin, margin, 0, 0);
				viewDummie.setTag(view.getTag());
				TextView tv = (TextView) viewDummie.findViewById(R.id.tv_reorder);
				tv.setText(label);
				int padding = Math.round(mPadding);
				if (label.length() <= 3)
					padding *= 2;
				tv.setPadding(padding, Math.round(mPadding), padding, Math.round(mPadding));
				tv.setLayoutParams(paramsTv);
				tv.setBackgroundResource(R.drawable.bg_shape_reorder);
				viewDummie.setVisibility(View.INVISIBLE);
				getRowWidth();
				int itemWidth = (int) ((ItemReOrder) viewDummie.getTag())
						.getWidth();
				// The placeholder is inserted only when the display width minus the row's measured
				// width exceeds the item's width.
				if (mDisplayWidth - mSumLineWidth > itemWidth) {
					this.container.addView(viewDummie, postion);
					viewDummie.setOnTouchListener(onTouchListener);
					reArrangeView();
				}
				break;
			}
			// A drag that entered a row but ended without a drop puts the item back into
			// container, with the index clamped to the last child: with 3 children, postion 5
			// becomes 2.
			case DragEvent.ACTION_DRAG_ENDED:
				if (this.isDragEnter && event.getResult() == false
						&& isDroped == false) {
					isDroped = true;
					if (this.viewDummie != null) {
						ViewGroup tvParents = (ViewGroup) this.viewDummie
								.getParent();
						if (tvParents != null)
							tvParents.removeView(this.viewDummie);
					}
					if (this.owner != null) {
						this.owner.removeView(this.view);
					}
					ViewGroup tvParents = (ViewGroup) this.view.getParent();
					if (tvParents != null)
						tvParents.removeView(this.view);
					LinearLayout li = ((ItemReOrder) view.getTag())
							.getContainer();
					if (this.container == null) {
						this.container = li;
					}
					if (postion > (this.container.getChildCount() - 1)) {
						postion = this.container.getChildCount() - 1;
					}
					this.view.setVisibility(View.VISIBLE);
					this.container.addView(this.view, postion);
					reArrangeView();
				}
				// Every end event restores black text and the normal background of the dragged
				// item.
				if (view != null) {
					TextView tv = (TextView) (view).findViewById(R.id.tv_reorder);
					tv.setTextColor(Color.BLACK);
					tv.setBackgroundResource(R.drawable.bg_shape_reorder);
					view.setVisibility(View.VISIBLE);
				}

				break;
			// Leaving a row removes the placeholder so it doesn't stay in a row the pointer left.
			case DragEvent.ACTION_DRAG_EXITED:
				if (this.viewDummie != null) {
					ViewGroup tvParent = (ViewGroup) viewDummie.getParent();
					if (tvParent != null) {
						tvParent.removeView(viewDummie);
					}
				}
				break;
			// On drop the item goes into the target row at postion when it fits; otherwise it
			// returns to the row in its tag at its old index.
			case DragEvent.ACTION_DROP:
				view = (View) event.getLocalState();
				this.owner = (ViewGroup) view.getParent();
				this.container = (LinearLayout) v;
				if (isDragEnter) {
					isDroped = true;
					if (this.viewDummie != null) {
						ViewGroup tvParent = (ViewGroup) this.viewDummie
								.getParent();
						if (tvParent != null)
							tvParent.removeView(this.viewDummie);
					}
					// Defaults to the index saved on ACTION_DRAG_ENTERED; the search below only
					// runs when the item still has a parent.
					int oldPosition = originalPosition;

					if (this.owner != null) {
						int countChild = owner.getChildCount();
						for (int k = 0; k < countChild; k++) {
							View child = owner.getChildAt(k);
							if (child.equals(this.view)) {
								oldPosition = k;
								break;
							}
						}
						this.owner.removeView(this.view);
					}
					ViewGroup tvParent = (ViewGroup) this.view.getParent();
					if (tvParent != null)
						tvParent.removeView(this.view);
					mSumLineWidth = 0;
					int sumline = getRowWidth();
					ItemReOrder tag = (ItemReOrder) this.view.getTag();
					int itemWidth = (int) tag.getWidth();
					// Same fit rule as drawQuestion, but against the row's measured width instead
					// of mSumLineWidth.
					if ((mDisplayWidth - sumline - mMargin * 2) > itemWidth) {
						if (postion > this.container.getChildCount()) {
							postion = this.container.getChildCount();
						}
						this.view.setVisibility(View.VISIBLE);
						this.container.addView(this.view, postion);
					} else {
						LinearLayout li = tag.getContainer();
						this.view.setVisibility(View.VISIBLE);
						li.addView(this.view, oldPosition);
					}
				}
				break;
			default:
				break;
			}
			return true;
		}

		/**
		 * Takes every item in every registered row, placeholder included, detaches them all and
		 * packs them again into the existing rows in order. No rows are created; once past the
		 * last row, idxRow is clamped and the remaining items stay in that row. Each tag gets its
		 * new container and running position.
		 */
		private void reArrangeView() {
			ArrayList<View> viewsList = new ArrayList<View>();
			for (LinearLayout row : mRowArray) {
				int count = row.getChildCount();
				for (int i = 0; i < count; i++) {
					View childRow = row.getChildAt(i);
					viewsList.add(childRow);
				}
			}
			mSumLineWidth = 0;
			int idxRow = 0;
			ItemReOrder tag;
			int itemWidth;
			int pos = 0;
			for (View child : viewsList) {
				// The placeholder keeps its own background.
				if (child != viewDummie)
					child.findViewById(R.id.tv_reorder).setBackgroundResource(
							R.drawable.bg_shape_reorder);
				ViewGroup parent = (ViewGroup) child.getParent();
				if (parent != null)
					parent.removeView(child);
				tag = (ItemReOrder) child.getTag();
				itemWidth = (int) tag.getWidth();
				if ((mDisplayWidth - mSumLineWidth - mMargin * 2) > itemWidth) {
					LinearLayout row = mRowArray.get(idxRow);
					row.addView(child);
					tag.setContainer(row);
					tag.setCurrentPosition(pos);
				} else {
					LinearLayout row = mRowArray.get(idxRow);
					row.removeView(child);
					mSumLineWidth = 0;
					idxRow++;
					if (idxRow > mRowArray.size() - 1)
						idxRow = mRowArray.size() - 1;
					if (idxRow <= mRowArray.size() - 1) {
						row = mRowArray.get(idxRow);
						row.addView(child);
						tag.setContainer(row);
						tag.setCurrentPosition(pos);
					}
					
				}
				sumLineWidth(itemWidth);
				pos++;
			}
		}

		/**
		 * measure(0, 0) passes an UNSPECIFIED spec, so the result is the row's natural width from
		 * its children, independent of the screen.
		 */
		private int getRowWidth() {
			container.measure(0, 0);
			int sumline = container.getMeasuredWidth();
			return sumline;
		}
	}

	/**
	 * Draws the shadow at 1.2 times the item's size: a 100x40 item gives a 120x48 shadow with the
	 * touch point at (60, 36).
	 */
	public static class CustomDragShadowBuilder extends View.DragShadowBuilder {

		// Scale applied to the dragged view for its shadow
		private static final float SCALING_FACTOR = 1.2f;

		/**
		 * Defines the constructor for a CustomDragShadowBuilder
		 * 
		 * @param view
		 *            The view that will be dragged
		 */
		public CustomDragShadowBuilder(View view) {

			// Stores the View parameter passed to myDragShadowBuilder.
			super(view);

		}

		// Defines a callback that sends the drag shadow dimensions and touch
		// point back to the
		// system.
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			// Defines local variables
			int width;
			int height;

			// Sets the width of the shadow to the scaled width of the original
			// View
			width = (int) (getView().getWidth() * SCALING_FACTOR);

			// Sets the height of the shadow to the scaled height of the original
			// View
			height = (int) (getView().getHeight() * SCALING_FACTOR);

			// Sets the size parameter's width and height values. These get back
			// to the system
			// through the size parameter.
			size.set(width, height);

			// Sets the touch point horizontally centered, at three quarters of
			// the shadow height
			touch.set(width / 2, (int) (height * .75));

		}

		// Defines a callback that draws the drag shadow in a Canvas that was
		// constructed
		// with the dimensions set in onProvideShadowMetrics()
		@Override
		public void onDrawShadow(Canvas canvas) {

			// Draws the scaled view into the canvas the system constructed
			// with the dimensions passed back from onProvideShadowMetrics().
			canvas.scale(SCALING_FACTOR, SCALING_FACTOR);
			getView().draw(canvas);
		}

	};

	/**
	 * ACTION_DOWN starts a drag right away, passing the item itself as local state, which
	 * MyDragListener reads back with getLocalState. The item is restyled before startDrag and its
	 * text turned back to black after it. Other actions return false.
	 */
	private OnTouchListener onTouchListener = new View.OnTouchListener() {
		public synchronized boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The drag is tracked through its local state, not through the clip data.
				ClipData data = ClipData.newPlainText("dummy", "dummy");
				TextView item = (TextView) v.findViewById(R.id.tv_reorder);
				item.setTextColor(Color.WHITE);
				item.setBackgroundResource(R.drawable.bg_shape_reorder_shadow);
				CustomDragShadowBuilder myShadowBuilder = new CustomDragShadowBuilder(
						v);
				v.startDrag(data, myShadowBuilder, v, 0);
				item.setTextColor(Color.BLACK);
				return true;
			} else {
				return false;
			}
		}
	};
	/**
	 * Shared by every MyDragListener instance; true after a drop, so the end event doesn't put the
	 * item back a second time.
	 */
	boolean isDroped = true;
	private int mSumLineWidth;
	private float mPadding = mContext.getResources().getDimension(
			R.dimen.reorder_padding_item);
	private LayoutInflater mInflater = (LayoutInflater) mContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private LinearLayout mRootAnswer = (LinearLayout) mParent
			.findViewById(R.id.root_reorder_answer);
	/**
	 * Only rows of the draggable panel; rows drawn into mRootAnswer are kept out so drag and
	 * grading never touch them.
	 */
	private ArrayList<LinearLayout> mRowArray = new ArrayList<LinearLayout>();
	private LinearLayout row;
	private boolean isPlay = false;
	int countRow;
	/**
	 * Snapshot of the item order taken by checkQuestion; reset and save use this snapshot, not the
	 * live rows.
	 */
	private ArrayList<View> viewsList;

	/**
	 * Each call flips between the answer panel and the user's rows; reset stays disabled while the
	 * answer is shown.
	 */
	@Override
	public void showAnswer() {
		super.showAnswer();
		isShowAnswer = !isShowAnswer;
		if (isShowAnswer) {//show answer
			mRootAnswer.setVisibility(View.VISIBLE);
			verticalRoot.setVisibility(View.GONE);
			mBottomBarListener.onResetButtonInActive();
			mBottomBarListener.onAnswerToggleActive(true);
		}else {
			// For a played question, hiding the answer runs the check again so the grading icons
			// come back.
			if(mQuestion.getPlayStatus()){
				//show rubric
				mRootAnswer.setVisibility(View.INVISIBLE);
				verticalRoot.setVisibility(View.VISIBLE);
				mBottomBarListener.onResetButtonActive();
				mBottomBarListener.onAnswerToggleActive(false);
				checkQuestion(mQuestionNumber);
			}else{
				mRootAnswer.setVisibility(View.INVISIBLE);
				verticalRoot.setVisibility(View.VISIBLE);
				mBottomBarListener.onResetButtonActive();
				mBottomBarListener.onAnswerToggleActive(false);
			}
			
		}
	}

	/**
	 * Disabled items no longer start drags from onTouchListener; enableDrag undoes this.
	 */
	private void disableDrag() {
		for (LinearLayout row : mRowArray) {
			int count = row.getChildCount();
			for (int i = 0; i < count; i++) {
				View childRow = row.getChildAt(i);
				childRow.setEnabled(false);
			}
		}
	}

	private void enableDrag() {
		for (LinearLayout row : mRowArray) {
			int count = row.getChildCount();
			for (int i = 0; i < count; i++) {
				View childRow = row.getChildAt(i);
				childRow.setEnabled(true);
			}
		}
	}
	/**
	 * Stores the order from the last check as a JSON array, e.g. [{"data":"the"}, {"data":"cat"}].
	 * During play outside test mode it goes to the database with the correctness flag; otherwise
	 * it only stays on the question.
	 */
	@Override
	public void saveUserResponses() {
		List<JsonObject> listUserResponse = new ArrayList<JsonObject>();
		if(viewsList != null){
			for (View view : viewsList) {
				TextView tv = (TextView) view.findViewById(
						R.id.tv_reorder);
				String text = tv.getText().toString();
				JsonObject object = new JsonObject();
				object.addProperty("data", text);
				listUserResponse.add(object);
			}
			String json = listUserResponse.toString();
			Log.v(getClass().getName(), json);
			if(isPlay && !mIsTestMode){
				DataBaseHelper dataBaseHelper = new DataBaseHelper(mContext);
				dataBaseHelper.insertUserResponse(mQuestion.getqID(), mQuestion.gettID(), json, mQuestion.isCorrect);
			}else{
				mQuestion.setUserResponses(json);
			}
		}
	}
	/**
	 * Only a played question restores anything: each saved entry becomes an element of type "text"
	 * with its data, or "" when data is missing, appended to mNewQuestionItem.
	 */
	@Override
	public void readUserResponses() {
		super.readUserResponses();
		String userResponses = mQuestion.getUserResponses();
		if(mQuestion.getPlayStatus()){
			hasUserResponse = true;
			// The raw saved string is also written to a file before parsing; failures to create or
			// write the file are ignored.
			File test = new File("sdcard/tempReorder.text");
			try {
				test.createNewFile();
			} catch (IOException e) {
			}
			try {
				FileUtils.writeStringToFile(test, userResponses, "utf-8");
			} catch (IOException e) {
			}
			Gson gson = new Gson();
			Type listType = new TypeToken<List<Result>>() {
			}.getType();
			List<Result> results = gson.fromJson(userResponses, listType);
			for (Result item : results) {
				BaseElement baseElement = new BaseElement();
				String itemData = item.getData();
				if(itemData == null) itemData = "";
				baseElement.setData(itemData);
				baseElement.setType("text");
				mNewQuestionItem.add(baseElement);
			}
			// A restored response counts as played, so checkQuestion grades it instead of
			// returning early.
			isPlay = true;
		}else{
			isPlay = false;
			hasUserResponse = false;
		}
		
		
	}
}
