/*
 * Presents a grouping question: a row of group headers under the question text and a grid of
 * option cells below it, where the user puts each option into a group by tapping. Every tappable
 * view carries a GroupHolder tag, and the click listener uses tvChooseTemp and mGroupType as the
 * pending half of a tap pair, writing the chosen group into the option's tag. checkQuestion
 * compares each option's chosen group with its correct one. saveUserResponses stores the choices
 * as 1-based group numbers in creation order, and displayUserRepsonse restores them on redraw.
 * createQuestionLayout must run before createAnswerLayout, whose root is placed below the group
 * row.
 */
package leg.bc.fragment.question.questiontype;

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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import bc.leg.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import leg.bc.datastore.DataBaseHelper;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

public class QuestionGrouping extends BaseQuestion {

	/**
	 * Rows of the answer grid; each row holds up to one option per column.
	 */
	private ArrayList<LinearLayout> rowList;
	/**
	 * Option cell wrappers in creation order, which is the order responses are saved and restored
	 * in, even after shuffleView reorders them on screen.
	 */
	private ArrayList<View> mOptionViewList;
	private LinearLayout mLinearLayoutGroup;
	/**
	 * Group header views, indexed by their groupIndex, so a saved 1-based group number k maps to
	 * entry k-1.
	 */
	private ArrayList<View> mGroupViewList;
	private LayoutInflater mInflater;
	/**
	 * True only when the saved response string has at least one non-zero entry, meaning an earlier
	 * attempt assigned something.
	 */
	private boolean isReadUserResponse;
	/**
	 * Set when the user makes an assignment in this session; checkQuestion only saves when it is
	 * true.
	 */
	private boolean isPlay;
	/**
	 * Index of a group tapped while it waits for an option, or -1 when no group is pending.
	 */
	private int mGroupType = -1;
	public QuestionGrouping(Context context, int mScreenWidth,int mScreenHeight,AnswerChoiceClickListener aListener,  BottomBarListener bottomBarListener,View parent,
			Question question) {
		super(context,mScreenWidth, mScreenHeight, aListener,bottomBarListener, parent, question);

		// The inflater is needed later to build each option cell from the item_group layout.
		mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void updateAnswer(boolean answer, int questionNumber, Question question)
	{
		super.updateAnswer(answer, questionNumber, question);
		
		if(mIsTestMode )
		{
			if(!getReview())
			{
			}
		}
	}
 

	@Override
	public void startDrawQuestion() {
		super.startDrawQuestion();
		// On later calls the views already exist, so only the check is re-run to refresh the
		// marks.
		if (isDraw) {
			checkQuestion(mQuestionNumber);
		} else {
			// Must precede displayUserRepsonse, which relies on the isReadUserResponse flag set
			// here.
			readUserResponses();
			setRubric();
			// The group row is built first because createAnswerLayout anchors its root below
			// mLinearLayoutGroup's id.
			createQuestionLayout();
			createAnswerLayout();
			displayUserRepsonse();	
			isDraw=true;
		}

	}


 

	 
   
	@Override
	protected void createAnswerLayout() {
		int displayWidth = (int) mDisplayWidth;
		int displayHeight = mDisplayHeight;
		// Cells are 7% of the screen height, e.g. 1280 gives 89.6, truncated to 89.
		float height = (int) (displayHeight * .07f);
		String column = mQuestion.getAnswerLayout();
		float col = 1;
		// Any layout string other than "3col" or "2col" gives a single column.
		if (column.equalsIgnoreCase("3col")) {
			col = 3;
		} else if (column.equalsIgnoreCase("2col")) {
			col = 2;
		}
		ArrayList<JsonElement> listChoice = mQuestion.getQuestionBody();
		float rowCount = listChoice.size() / col;
		// Rows round up so a partial last row still exists, e.g. 7 choices in 3 columns: 7/3 =
		// 2.33 gives 3 rows.
		int rowReal = (int) Math.ceil(rowCount);

		rowList = new ArrayList<LinearLayout>(rowReal);
		mOptionViewList = new ArrayList<View>();
		// create root answer choice
		// we need a linear layout with verticle orentatin to add row
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		mParent.addView(root);
		// create linear layout for each row
		for (int i = 0; i < rowReal; i++) {
			LinearLayout li = new LinearLayout(mContext);
			
			rowList.add(li);
			root.addView(li);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					displayWidth, ViewGroup.LayoutParams.MATCH_PARENT);

			li.setLayoutParams(params);
		}

		// add cell
		float w = displayWidth * .28f;
		if (col == 2) {
			w = displayWidth * .45f;
		}
		int columnW = (int) Math.floor(w);
		int columnH = (int) Math.ceil(height);
		int pad = (int) (displayWidth * .02f);
		List<Object> answerList = mQuestion.getAnswers();
		double answerIntArr[] = null;
		// The first answer entry is expected to be an array of 1-based correct group numbers, one
		// per choice in body order.
		Object value = answerList.get(0);
		if (value instanceof JsonElement) {
			JsonArray array = (JsonArray) value;
			answerIntArr = new double[array.size()];
			for (int i = 0; i < array.size(); i++) {
				answerIntArr[i] = Double.parseDouble(array.get(i)
						.getAsString());
			}

		}
		for (int i = 0; i < listChoice.size(); i++) {
			// Float division then truncation puts choice i in row floor(i/col), e.g. i = 4 with 3
			// columns lands in row 1.
			final int row = (int) (i / col);
			LinearLayout li = rowList.get(row);
			li.setGravity(Gravity.CENTER);
			RelativeLayout relativeLayout=new RelativeLayout(mContext);
			// With attachToRoot true, inflate returns the RelativeLayout wrapper, so itemView is
			// the wrapper and tv_group is found inside it.
			final View itemView=mInflater.inflate(R.layout.item_group, relativeLayout, true);
			LayoutParams paramsTv = new LayoutParams(columnW,
					columnH);
			paramsTv.setMargins((int) (pad), pad, pad, 0);
			final TextView tvGroup = (TextView) itemView.findViewById(R.id.tv_group);
			GroupHolder groupHolder=new GroupHolder();
			groupHolder.isGroup=false;
			// Stores the correct group as 0-based, e.g. answer 2 becomes childIndex 1, matching
			// group indices and selectGroup.
			groupHolder.childIndex=(int) answerIntArr[i]-1;
			tvGroup.setTag(groupHolder);
			tvGroup.setOnClickListener(mClickListener);
			tvGroup.setGravity(Gravity.CENTER);
			tvGroup.setBackgroundResource(R.drawable.bg_shape_reorder);
			// Smaller text only for three columns on a 720-pixel-wide display, where cells are
			// narrowest.
			if (col == 3 && displayWidth == 720) {
				tvGroup.setTextAppearance(mContext,
						android.R.style.TextAppearance_Small);

			} else {
				tvGroup.setTextAppearance(mContext,
						android.R.style.TextAppearance_Medium);
			}
			String str = listChoice.get(i).getAsJsonObject().get("data")
					.getAsString();
			tvGroup.setText(str);

			li.addView(itemView);
			tvGroup.setLayoutParams(paramsTv);
			mOptionViewList.add(itemView);
		}

		LayoutParams params = new LayoutParams(displayWidth,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, mLinearLayoutGroup.getId());

		root.setLayoutParams(params);

	}
	// an option is assigned to a group by tapping the option and the group, in either order
	private View.OnClickListener mClickListener=new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			GroupHolder tag=(GroupHolder) v.getTag();
			// Taps are ignored once the question has been checked, until a reset clears the play
			// status.
			if(!mQuestion.getPlayStatus())
			{
				TextView textView=(TextView) v;
				textView.setTextColor(Color.WHITE);
			// The previously pending option goes back to black text unless it is the view tapped
			// again.
			if(tvChooseTemp!=null)
			{
				GroupHolder tagTemp=(GroupHolder) tvChooseTemp.getTag();
				if (!tagTemp.isGroup) {
					if(textView.equals(tvChooseTemp))
					{
						tvChooseTemp.setTextColor(Color.WHITE);
					}else
					{
						tvChooseTemp.setTextColor(Color.BLACK);
					}
				}
			}
			
			if(tag.isGroup)
			{
				mGroupType =tag.groupIndex; 
				if(tvChooseTemp!=null)
				{
					GroupHolder tagTemp=(GroupHolder) tvChooseTemp.getTag();
					// A pending option completes the pair: it gets this group, its colour, and the
					// check and reset buttons become active.
					if(!tagTemp.isGroup)
					{
						tag.selectGroup=mGroupType;
						tagTemp.selectGroup=mGroupType;
						 setBackgroudByGroup(mGroupType,tvChooseTemp );
						tvChooseTemp.setTag(tagTemp);
						// The pending state is cleared here, but the tapped group still becomes
						// tvChooseTemp below with mGroupType at -1.
						mGroupType=-1;
						tvChooseTemp=null;
						mBottomBarListener.onCheckButtonActive();
						mBottomBarListener.onResetButtonActive();
						isPlay=true;
					}else
					{
						// A previously pending group gets its normal background back before the
						// new one is highlighted.
						setBackgroudByGroup(tagTemp.groupIndex,tvChooseTemp );
					}
					if (mGroupType == 0) {
						v.setBackgroundResource(R.drawable.bg_group_selected_1);
					} else if (mGroupType == 1) {
						v.setBackgroundResource(R.drawable.bg_group_selected_2);
					} else if (mGroupType == 2) {
						v.setBackgroundResource(R.drawable.bg_group_selected_3);
					}

				}

				if (mGroupType == 0) {
					v.setBackgroundResource(R.drawable.bg_group_selected_1);
				} else if (mGroupType == 1) {
					v.setBackgroundResource(R.drawable.bg_group_selected_2);
				} else if (mGroupType == 2) {
					v.setBackgroundResource(R.drawable.bg_group_selected_3);
				}

				tvChooseTemp=(TextView) v;
			}else if(mGroupType!=-1)
			{
				tag.selectGroup=mGroupType;
				setBackgroudByGroup(mGroupType,(TextView) v);
				v.setTag(tag);
				isPlay=true;
				mBottomBarListener.onCheckButtonActive();	
				mBottomBarListener.onResetButtonActive();
				if(tvChooseTemp!=null)
				{
					GroupHolder tagTemp=(GroupHolder) tvChooseTemp.getTag();
					if(tagTemp.isGroup)
					{
						setBackgroudByGroup(tagTemp.groupIndex,tvChooseTemp );
					}
				}
				mGroupType=-1;
				tvChooseTemp=null;
			}else
			{
				// No group is pending: restore the previous pending view's look, then mark this
				// option as pending.
				if(tvChooseTemp!=null)
				{
					GroupHolder tagTemp=(GroupHolder) tvChooseTemp.getTag();
					
				if(!tagTemp.isGroup)
				{
					if(tagTemp.selectGroup!=-1)
					{
						setBackgroudByGroup(tagTemp.selectGroup,tvChooseTemp );
					}else
					{
						tvChooseTemp.setBackgroundResource(R.drawable.bg_shape_reorder);
							
					}
				}else
				{
					setBackgroudByGroup(tagTemp.groupIndex,tvChooseTemp );
				}
				}

				// The pending highlight shows the option's current group, or a neutral highlight
				// when it has none.
				if (tag.selectGroup == -1) {
					v.setBackgroundResource(R.drawable.bg_group_selected);
				} else if (tag.selectGroup == 0) {
					v.setBackgroundResource(R.drawable.bg_group_selected_1);
				} else if (tag.selectGroup == 1) {
					v.setBackgroundResource(R.drawable.bg_group_selected_2);
				} else if (tag.selectGroup == 2) {
					v.setBackgroundResource(R.drawable.bg_group_selected_3);
				}
				tvChooseTemp=(TextView) v;
			}
			

			}
		}
	};
	/**
	 * The view waiting for its partner tap, either an option or a group; null when nothing is
	 * pending.
	 */
	TextView tvChooseTemp;
	private void shuffleView() {
		// A shuffled copy is laid out, so mOptionViewList keeps the order that responses are
		// saved and restored in.
		List<View> shuffledOptions = new ArrayList<View>(mOptionViewList);
		// Shuffling a copy leaves the creation order in mOptionViewList intact.
		Collections.shuffle(shuffledOptions);
		String column = mQuestion.getAnswerLayout();

		int col = 1;
		if (column.equalsIgnoreCase("3col")) {
			col = 3;
		} else if (column.equalsIgnoreCase("2col")) {
			col = 2;
		}
		int index = 0;
		int row = rowList.size();
		for (int i = 0; i < row; i++) {
			LinearLayout li = rowList.get(i);
			li.removeAllViews();
			for (int j = 0; j < col; j++) {
				try {
					View child = shuffledOptions.get(index);
					// A view can have only one parent, so each cell is detached before it is added
					// to its new row.
					ViewGroup tvParent = (ViewGroup) child.getParent();
					if (tvParent != null) {
						tvParent.removeView(child);
					}
					li.addView(child);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					break;
				}
				index++;
			}
		}
	}

	private void setBackgroudByGroup(int group, TextView v) {
		// Indices 0 to 2 map to the three group colours; anything else, including -1, falls back
		// to the plain shape.
		if (group == 0) {
			v.setBackgroundResource(R.drawable.bg_group_1);
		} else if (group == 1) {
			v.setBackgroundResource(R.drawable.bg_group_2);
		} else if (group == 2) {
			v.setBackgroundResource(R.drawable.bg_group_3);
		}else
		{
			v.setBackgroundResource(R.drawable.bg_shape_reorder);
		}
		GroupHolder tag=(GroupHolder) v.getTag();
		// Option text colour follows the tag's own selectGroup rather than the group argument:
		// black when unassigned, white otherwise.
		if(!tag.isGroup)
		{
			if(tag.selectGroup==-1)
			{
				v.setTextColor(Color.BLACK);
			}else
			{
				v.setTextColor(Color.WHITE);
				
			}
		}
	}

	@Override
	public boolean checkQuestion(int current_question) {
		int row=0;
		
		boolean isCheck=false;
		// Runs only after an assignment in this session or when the question was already checked,
		// so an untouched question is not graded.
		if(isPlay||mQuestion.getPlayStatus())
		{
			 row = rowList.size();
			boolean hasWrong=false;
			// Walks the rows as currently laid out, so a shuffled order does not affect grading.
			for (int i = 0; i < row; i++) {
			LinearLayout li=rowList.get(i);
				int childCount=li.getChildCount();
				for (int j = 0; j < childCount; j++) {
					View v=li.getChildAt(j);
					TextView tv = (TextView) v
							.findViewById(R.id.tv_group);
					ImageView imgStatus = (ImageView) v
							.findViewById(R.id.img_status);
					GroupHolder holder=(GroupHolder) tv.getTag();
					// An unassigned option has selectGroup -1, so it counts as wrong whenever its
					// correct group is a real group.
					if (holder.childIndex ==holder.selectGroup) {
						imgStatus.setImageResource(R.drawable.correct);
					} else {
						imgStatus.setImageResource(R.drawable.wrong);
						hasWrong=true;
					}
					// In test mode the marks stay hidden unless reviewing, so the result is
					// recorded without being shown.
					if (!mIsTestMode||getReview()) {
						imgStatus.setVisibility(View.VISIBLE);
						setBackgroudByGroup(holder.selectGroup,tv);
					} else {
						imgStatus.setVisibility(View.INVISIBLE);
					}

				}
			}
			if(hasWrong)
			{
				playSoundInCorrectResult();
				mResultUserAnswer = false;
				mQuestion.isCorrect = false;
			}else
			{
				playSoundCorrectResult();
				mResultUserAnswer = true;
				mQuestion.isCorrect = true;

			}
			mQuestion.setPlayStatus(true);
			mBottomBarListener.onCheckButtonInActive();
		
			// The context must implement DatabaseListener or this cast throws ClassCastException.
			DatabaseListener dbListener = (DatabaseListener) mContext;
			dbListener.updateProgress(mQuestionNumber);
			if(isPlay)
			{
				saveUserResponses();
			}
			isCheck=true;
		}
		
		return isCheck;
	}
	/**
	 * Tag shared by headers and options: isGroup tells them apart, groupIndex names a header,
	 * childIndex is an option's correct group and selectGroup its chosen one, all 0-based with -1
	 * for none.
	 */
	class GroupHolder
	{
		boolean isGroup;
		int groupIndex=-1;
		int childIndex=-1;
		int selectGroup=-1;
	}
	@Override
	public void resetAllUiQuestion() {
		super.resetAllUiQuestion();
		// Clearing the play status lets the click listener accept taps again.
		mQuestion.setPlayStatus(false);
		shuffleView();
		clearView(true);

	}
	@Override
	public void resetWrongAnswersQuestion() {
		super.resetWrongAnswersQuestion();
		mQuestion.setPlayStatus(false);
		clearViewWrong();
	}
	/**
	 * With clearflag false only the visuals are reset and the assignments are kept, as showAnswer
	 * needs when toggling off.
	 */
	private void clearView(boolean clearflag) {
		int row = rowList.size();
		for (int i = 0; i < row; i++) {
			LinearLayout li = rowList.get(i);
			int childCount = li.getChildCount();
			for (int j = 0; j < childCount; j++) {
				View v = li.getChildAt(j);
				TextView tv = (TextView) v.findViewById(R.id.tv_group);
				GroupHolder tag=(GroupHolder) tv.getTag();
				if(clearflag)
				tag.selectGroup=-1;
				ImageView imgStatus=(ImageView) v.findViewById(R.id.img_status);
				tv.setBackgroundResource(R.drawable.bg_shape_reorder);
				tv.setTextColor(Color.BLACK);
				imgStatus.setImageBitmap(null);
			}
		}
	}
	private void clearViewWrong() {
		int row = rowList.size();
		boolean hasWrong=false;
		boolean hasCorrect=false;
		for (int i = 0; i < row; i++) {
			LinearLayout li = rowList.get(i);
			int childCount = li.getChildCount();
			for (int j = 0; j < childCount; j++) {
				View v = li.getChildAt(j);
				TextView tv = (TextView) v.findViewById(R.id.tv_group);
				GroupHolder tag=(GroupHolder) tv.getTag();
				// Only mismatched options lose their assignment; correct ones keep both group and
				// colour.
				if(tag.selectGroup!=tag.childIndex)
				{
					tag.selectGroup=-1;
					tv.setBackgroundResource(R.drawable.bg_shape_reorder);	
					hasWrong=true;
					tv.setTextColor(Color.BLACK);
				}else
				{
					hasCorrect=true;
				}
				ImageView imgStatus=(ImageView) v.findViewById(R.id.img_status);
				imgStatus.setImageBitmap(null);
			}
		}
		
		// Together these re-enable the check button unless every option was wrong.
		if(!hasWrong)
		{
			mBottomBarListener.onCheckButtonActive();	
		}
		if(hasCorrect)
		{
			mBottomBarListener.onCheckButtonActive();	
		}
	}


 
	@Override
	public void showAnswer() {
		super.showAnswer();
		// Each call flips between showing the key and returning to the user's own assignments.
		isShowAnswer=!isShowAnswer;
		if(isShowAnswer)
		{
			int row = rowList.size();
			 for (int i = 0; i < row; i++) {
					LinearLayout li = rowList.get(i);
					int childCount = li.getChildCount();
					for (int j = 0; j < childCount; j++) {
						View v = li.getChildAt(j);
						TextView tv = (TextView) v.findViewById(R.id.tv_group);
						ImageView imgStatus = (ImageView) v
								.findViewById(R.id.img_status);
						GroupHolder holder=(GroupHolder) tv.getTag();
						 // Paints every option in its correct group's colour without touching
						 // selectGroup, so the user's choices survive the toggle.
						 setBackgroudByGroup(holder.childIndex,tv);
						imgStatus.setVisibility(View.INVISIBLE);
						tv.setTextColor(Color.WHITE);
						mBottomBarListener.onAnswerToggleActive(true);
					}
				}
		}
		else
		{

			// Restores the user's colours from their kept assignments, then re-runs the check to
			// redraw marks, which also replays the result sound and reports progress.
			clearView(false);
			if(mQuestion.getPlayStatus())
			{
				checkQuestion(mQuestionNumber);
			}
			mBottomBarListener.onResetButtonActive();
			mBottomBarListener.onAnswerToggleActive(false);

		}
		
	}

	@Override
	public void readUserResponses() {
		super.readUserResponses();
		String userReponses = mQuestion.getUserResponses();
		// Strips quotes and brackets, e.g. "[1, 0, 2]" becomes "1, 0, 2"; the split leaves leading
		// spaces that are trimmed later.
		userReponses=userReponses.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]", "");
		String[] text = userReponses.split("(,)|(, )");
		boolean answer=false;
		for (String s:text) {
			// An entry of 0 means unassigned, so a string of only zeros such as "[0,0]" counts as
			// no response.
			if (!s.trim().equalsIgnoreCase("0")) {
				answer=true;
				
			}
		}
		if(userReponses!=null&&userReponses.length()>0&&answer)
		{
			isReadUserResponse=true;
		}
	    else
		{
			isReadUserResponse=false;
		}
		
	}

	@Override
	public void saveUserResponses() {
		super.saveUserResponses();
		List<Integer> list=new ArrayList<Integer>(mOptionViewList.size());
		for (int i = 0; i < mOptionViewList.size(); i++) {
			TextView tvOption=(TextView) mOptionViewList.get(i).findViewById(R.id.tv_group);
			GroupHolder tag=(GroupHolder) tvOption.getTag();
			// Saved as 1-based with 0 for unassigned, e.g. groups 1, none, 0 are stored as [2, 0,
			// 1].
			int selectGroup=tag.selectGroup+1;
			list.add(new Integer(selectGroup));
		}
		Log.v(getClass().getName(), list.toString());
		// Outside test mode the response and its correctness go to the database; in test mode they
		// are kept only on the question.
		if(!mIsTestMode&&isPlay)
		{
		
		DataBaseHelper dataBaseHelper=new DataBaseHelper(mContext);
		dataBaseHelper.insertUserResponse(mQuestion.getqID(), mQuestion.gettID(),list.toString(), mQuestion.isCorrect);
		mQuestion.setUserResponses(list.toString());
		}else if(isPlay)
			mQuestion.setUserResponses(list.toString());
	}
	private void displayUserRepsonse() {
		String userReponses = mQuestion.getUserResponses();
		
		// Restores when an earlier attempt was checked, or in review regardless.
		if ((isReadUserResponse&&mQuestion.getPlayStatus())||getReview()) {
			
			String[] text = userReponses.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]", "").split("(,)|(, )");
			// Entry i belongs to mOptionViewList entry i, the same creation order used when
			// saving.
			for (int i = 0; i < text.length; i++) {
				int positionGroupSelected = 0;
				if (text[i].length() > 0) {
					positionGroupSelected = Integer.parseInt(text[i].trim());
				}
				if (mGroupViewList.size() > 0&&positionGroupSelected>0) {
					View itemView = mOptionViewList.get(i);
					TextView tvOption = (TextView) itemView.findViewById(R.id.tv_group);		
					GroupHolder tag=(GroupHolder) tvOption.getTag();
					// When the question is already marked played the listener ignores the replayed
					// taps below, so this direct assignment is what carries the restored group.
					tag.selectGroup=positionGroupSelected-1;
					tvOption.setTag(tag);
					TextView itemGroup =(TextView)  mGroupViewList.get(positionGroupSelected-1);
					if(itemGroup!=null)
					{
						// replay the option and group taps silently to restore the saved assignment
						tvOption.setSoundEffectsEnabled(false);
						itemGroup.setSoundEffectsEnabled(false);
						tvOption.performClick();
						itemGroup.performClick();
					}
				} else
				{
					View itemView = mOptionViewList.get(i);
					TextView tvOption = (TextView) itemView.findViewById(R.id.tv_group);		
					String str=tvOption.getText().toString();
					GroupHolder tag=(GroupHolder) tvOption.getTag();
					tag.selectGroup=-1;
					tvOption.setTag(tag);
				}

			}
			// Asks the bottom bar listener to run its check action on the restored assignments.
			mBottomBarListener.onPerformCheckButton();
		}
	}

	@Override
	protected void createQuestionLayout() {
		mGroupViewList = new ArrayList<View>();
		int displayWidth = mDisplayWidth;
		int displayHeight = mDisplayHeight;
		float height= (int) (displayHeight * .085f);
		// The group row is 8.5% of the screen height, e.g. 1280 gives 108.8, truncated to 108.
		int hcoltm =(int) Math.ceil(height);
		mLinearLayoutGroup = new LinearLayout(mContext);
		// A fixed id lets createAnswerLayout place its grid below this row.
		mLinearLayoutGroup.setId(3232);
		mParent.addView(mLinearLayoutGroup);
		ArrayList<BaseElement> groups = mQuestion.getChoice();
		int w1=(int) (mDisplayWidth *0.2f);
		int w2=(int) (mDisplayWidth *0.3f);
		int w3=(int) (mDisplayWidth *0.4f);
		// Margin m is 2.5% of the width; for 720 the widths 144, 216 and 288 plus margins 18, 18,
		// 18 and the row's two side margins of 18 add up to 720.
		int m=(int) ((mDisplayWidth *0.1f)/4);
		if(groups.size()==3)
		{
			for (int i = 0; i < groups.size(); i++) {
				BaseElement baseElement = groups.get(i);
				TextView tvGroup = new TextView(mContext);
				tvGroup.setText(baseElement.getData());
				tvGroup.setGravity(Gravity.CENTER);
				tvGroup.setTextColor(Color.WHITE);
				GroupHolder groupHolder=new GroupHolder();
				groupHolder.isGroup=true;
				groupHolder.groupIndex=i;
				tvGroup.setTag(groupHolder);
				mLinearLayoutGroup.addView(tvGroup);		
				tvGroup.setOnClickListener(mClickListener);
				mGroupViewList.add(tvGroup);
				if (i == 0) {
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							w1, hcoltm);
					params.setMargins(0,m,0, m);
					tvGroup.setBackgroundResource(R.drawable.bg_group_1);
					tvGroup.setPadding(10, 10, 10, 10);

					tvGroup.setLayoutParams(params);

				} else if (i == 1) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							w2, hcoltm);
					params.setMargins(m, m, 0, m);
					tvGroup.setBackgroundResource(R.drawable.bg_group_2);
					tvGroup.setPadding(10, 10, 10, 10);
					tvGroup.setLayoutParams(params);

				}
				 
				else if (i == 2) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							w3, hcoltm);
					params.setMargins(m, m, 0, m);
					tvGroup.setBackgroundResource(R.drawable.bg_group_3);
					tvGroup.setPadding(10, 10, 10, 10);
					tvGroup.setLayoutParams(params);

				}

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, tvQuestion.getId());

				params.setMargins(m, 0, m,
						0);
				
				// Re-applied on every pass with the same values; the row sits below the question
				// text.
				mLinearLayoutGroup.setLayoutParams(params);
			}
		}else
		{
			for (int i = 0; i < groups.size(); i++) {
				BaseElement baseElement = groups.get(i);
				TextView tvGroup = new TextView(mContext);
				tvGroup.setOnClickListener(mClickListener);
				mGroupViewList.add(tvGroup);
				tvGroup.setText(baseElement.getData());
				tvGroup.setGravity(Gravity.CENTER);
				GroupHolder groupHolder=new GroupHolder();
				groupHolder.isGroup=true;
				groupHolder.groupIndex=i;
				tvGroup.setTag(groupHolder);
				tvGroup.setTextAppearance(mContext,
						android.R.style.TextAppearance_Medium);
				tvGroup.setTextColor(Color.WHITE);
				// With other group counts the headers share the width equally by weight, but only
				// the first two get a size, margins and colour.
				if (i == 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, hcoltm, 1);
				
					tvGroup.setBackgroundResource(R.drawable.bg_group_1);
					tvGroup.setPadding(10, 10, 10, 10);
					params.setMargins(0,m,0, m);
					tvGroup.setLayoutParams(params);

				} else if (i == 1) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0, hcoltm, 1);
					params.setMargins(m, m, 0, m);
					tvGroup.setBackgroundResource(R.drawable.bg_group_2);
					tvGroup.setPadding(10, 10, 10, 10);
					tvGroup.setLayoutParams(params);

				}

				mLinearLayoutGroup.addView(tvGroup);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						displayWidth, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, tvQuestion.getId());
				params.setMargins(m, 0, m,
						0);
				
				mLinearLayoutGroup.setLayoutParams(params);
			}	
		}
		
	}
}
