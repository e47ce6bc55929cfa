/*
 * Renders a multiple-choice question as a drop-down picker below the question text, with a status
 * image marking the checked choice right or wrong. The picker's first entry is blank and hidden
 * from the list, so index 0 means no answer and real choices start at 1. indexSelectedChoice holds
 * the picked index; checkQuestion compares it, saveUserResponses stores it and readUserResponses
 * restores it. startDrawQuestion builds everything once, guarded by isDraw, and must run before
 * the other methods because they use the spinner and status image it creates. showAnswer toggles
 * between the correct choice and the user's own choice without losing the latter.
 */
package leg.bc.fragment.question.questiontype;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.question.fib.AnswerController;
import app.question.fib.BaseQuestionView;
import app.question.fib.QuestionCallback;
import app.question.fib.QuestionCallback2;
import bc.leg.R;

import java.util.ArrayList;
import java.util.List;

import app.pack.QuestionDatabase;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

public class QuestionMCQPickerView extends BaseQuestionView {

	private ImageView imgAnswerStatus;
	/**
	 * -1 until something is selected, 0 for the blank header. The spinner size in pixels is used
	 * to place the status image.
	 */
	private int indexSelectedChoice = -1, mSpinnerWidth, mSpinnerHeight;
	private static final int ID_SPINNER = 5000;
	/**
	 * touchSpinner becomes true once the user touches the picker; hasUserResponse is true when a
	 * saved response was restored. Together they keep the selection made while restoring from
	 * enabling the check button.
	 */
	private boolean touchSpinner, hasUserResponse;
	/**
	 * Holds the last answer parsed in checkQuestion; showAnswer selects it.
	 */
	private double correctIndex;

	private OnItemSelectedListener mSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// While the correct answer is shown, showAnswer's own setSelection fires this
			// listener; skipping the update keeps the user's choice.
			if (!isShowAnswer) {
				indexSelectedChoice = position;
			}

			if (position != 0 && !isModeAnswer) {
				// A restored selection that the user has not touched does nothing here.
				if (hasUserResponse && !touchSpinner) {

				} else {
					mBottomBarListener.onCheckButtonActive();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private Spinner spinView;
	boolean isModeAnswer = false;

	public QuestionMCQPickerView(Context context, int displayWidth, int displayHeight, QuestionCallback answerChoiceClickListener,
			AnswerController bottomBarListener, View parent, Question mQuestion) {
		super(context, displayWidth, displayHeight, answerChoiceClickListener, bottomBarListener, parent, mQuestion);
	}

	public void startDrawQuestion() {
		super.startDrawQuestion();
		if (!isDraw) {
			createQuestionLayout();
			setRubric();
			setLeftCol();
			createAnsertLayout();

			isDraw = true;
			// The status image is added after the spinner, and readUserResponses comes last
			// because it calls setSelection on the spinner.
			imgAnswerStatus = new ImageView(mContext);
			mParent.addView(imgAnswerStatus);
			readUserResponses();
		}
	};

	@Override
	public boolean checkQuestion(int current_question) {
		boolean isCheck = false;

		if (indexSelectedChoice != 0) {
			isCheck = true;
			int i = 0;
			boolean hasWrong = false;
			List<Object> answer = mQuestion.getAnswers();
			for (Object object : answer) {
				// An answer such as "[2]" becomes 2.0. It is compared with the spinner position,
				// where the blank header counts as 0.
				correctIndex = Double.parseDouble((object.toString().replace("[", "").replace("]", "")));
				boolean isCorrect = false;
				if (indexSelectedChoice == correctIndex) {
					isCorrect = true;
				}

				mQuestion.setPlayStatus(true);
				spinView.setEnabled(false);
				// This runs once per answer, so the status image reflects the last comparison,
				// while any single mismatch marks the whole question wrong.
				updateAnswer(isCorrect, i, mQuestion);

				if (!isCorrect) {
					hasWrong = true;
				}

				i++;
			}

			if (hasWrong) {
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

			mQuestion.setPlayStatus(true);
			// Store progress in DB
			QuestionCallback2 dbListener = (QuestionCallback2) mContext;
			dbListener.onQuestionAnswered(mQuestionNumber);
			saveUserResponses(); // save to user response in DB

			mBottomBarListener.onCheckButtonInActive();
		}

		return isCheck;
	}

	@Override
	public void updateAnswer(boolean isCorrect, int i, Question mQuestion) {
		if (isCorrect) {
			imgAnswerStatus.setImageResource(R.drawable.correct);
		} else {
			imgAnswerStatus.setImageResource(R.drawable.wrong);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, ID_SPINNER);
		// Example: a 1080 px display with a 400 px spinner gives a left margin of 340, lining the
		// image up with the centred spinner's left edge. The negative bottom margin of half the
		// spinner height makes the image overlap it. mSpinnerWidth stays 0 until the first layout.
		params.setMargins((mDisplayWidth - mSpinnerWidth) / 2, 0, 0, -(mSpinnerHeight / 2));

		imgAnswerStatus.setLayoutParams(params);

		if (mIsTestMode && !getReview()) {
			imgAnswerStatus.setVisibility(View.INVISIBLE);
		} else {
			imgAnswerStatus.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Create spinner question
	 */
	private void createAnsertLayout() {
		tvRightCol.setTextSize(15f);
		tvRightCol.setLineSpacing(0, 1.2f);
		imgDetail.setVisibility(View.GONE);

		ArrayList<BaseElement> choice = mQuestion.getChoice();

		// The array is one longer than the choices because slot 0 holds the blank header; three
		// choices give length 4.
		String[] choiceList = new String[choice.size() + 1];
		choiceList[0] = "";
		int i = 1;
		for (BaseElement baseElement : choice) {
			choiceList[i] = baseElement.getData();
			i++;
		}
		// Hiding index 0 keeps the blank header out of the drop-down list.
		ArrayAdapter<String> dataAdapter = new CustomAdapter(mContext, R.layout.tv_spinner, choiceList, 0);

		/**
		 * Add view Spinner spinView
		 */
		spinView = new Spinner(mContext);
		spinView.setId(ID_SPINNER);
		mParent.addView(spinView);

		mSpinnerHeight = (int) mContext.getResources().getDimension(R.dimen.spinner_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mSpinnerHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, verticalRoot.getId());
		// The 20 here is raw pixels, not scaled by density.
		params.setMargins(0, 20, 0, 0);
		spinView.setLayoutParams(params);

		spinView.setAdapter(dataAdapter);
		spinView.setOnItemSelectedListener(mSelectedListener);
		spinView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchSpinner = true;

				// Returns false so the spinner still opens normally after the flag is set.
				return false;
			}
		});

		observeWidth(spinView);
	}

	@Override
	public void resetAllUiQuestion() {
		super.resetAllUiQuestion();
		// Undoes checkQuestion's disabling; selecting 0 returns the picker to the blank header.
		spinView.setEnabled(true);
		imgAnswerStatus.setImageBitmap(null);
		imgAnswerStatus.setVisibility(View.INVISIBLE);
		spinView.setSelection(0);
		mQuestion.setPlayStatus(false);
		isModeAnswer = false;
	}

	@Override
	public void showAnswer() {
		super.showAnswer();
		isModeAnswer = true;
		// Each call flips the mode, so repeated calls alternate between the correct answer and the
		// user's choice.
		isShowAnswer = !isShowAnswer;

		if (isShowAnswer) {
			imgAnswerStatus.setVisibility(View.INVISIBLE);
			spinView.setSelection((int) correctIndex);
			mBottomBarListener.onAnswerToggleActive(true);
		} else {
			imgAnswerStatus.setVisibility(View.VISIBLE);
			spinView.setSelection(indexSelectedChoice);

			mBottomBarListener.onResetButtonActive();
			mBottomBarListener.onAnswerToggleActive(false);
		}
	}

	private void observeWidth(final View viewTarget) {
		ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Records the width once after the first layout pass, then removes the listener.
				// The older removal method is needed below API 16.
				mSpinnerWidth = viewTarget.getMeasuredWidth();
				ViewTreeObserver obs = viewTarget.getViewTreeObserver();

				if (Build.VERSION.SDK_INT < 16) {
					obs.removeGlobalOnLayoutListener(this);
				} else {
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		};
		ViewTreeObserver vto = viewTarget.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(globalLayoutListener);
	};

	@Override
	public void readUserResponses() {
		super.readUserResponses();
		String userResponses = mQuestion.getUserResponses();
		// A response is restored only if the question was already played or is being reviewed.
		if (mQuestion.getPlayStatus() || getReview()) {
			hasUserResponse = true;
			// A stored value such as "[3]" loses its quotes and brackets and is split on commas;
			// only the first piece is used.
			String[] textIndex = userResponses.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]", "").split("(,)|(, )");
			if (textIndex.length > 0) {
				String index = textIndex[0].trim();

				try {
					indexSelectedChoice = Integer.parseInt(index);
					spinView.setSelection(indexSelectedChoice);
				} catch (Exception e) {
					// intentionally blank
				}
			}

			// Hands off to the bottom bar so the restored answer goes through its check flow.
			mBottomBarListener.onPerformCheckButton();
		} else {
			hasUserResponse = false;
		}
	}

	@Override
	public void saveUserResponses() {
		List<Integer> list = new ArrayList<Integer>(1);
		// list.toString() gives a form like "[2]", which readUserResponses strips back to 2.
		list.add(new Integer(indexSelectedChoice));

		/*
		 * Only save user responses in DB when user selects an item other than
		 * the header item and not in test mode
		 */
		if ((indexSelectedChoice != 0) && !mIsTestMode) {
			// Insert in user_response_table
			QuestionDatabase dataBaseHelper = new QuestionDatabase(mContext);
			// Stores the choice together with the result checkQuestion set on mQuestion.isCorrect.
			dataBaseHelper.saveUserResponse(mQuestion.getqID(), mQuestion.gettID(), list.toString(), mQuestion.isCorrect);
		} else {
			// Do not store in DB. Just set the userResponses back to mQuestion.
			mQuestion.setUserResponses(list.toString());
		}
	}

	public class CustomAdapter extends ArrayAdapter<String> {

		private int hidingItemIndex;

		public CustomAdapter(Context context, int textViewResourceId, String[] objects, int hidingItemIndex) {
			super(context, textViewResourceId, objects);
			this.hidingItemIndex = hidingItemIndex;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v;

			// At the hidden position the list gets a GONE placeholder, so that entry cannot be
			// picked from the drop-down.
			if (position == hidingItemIndex) {
				// Return a view which is GONE
				TextView tv = new TextView(getContext());
				tv.setVisibility(View.GONE);
				v = tv;
			} else {
				// Return the regular view
				v = super.getDropDownView(position, null, parent);
			}
			return v;
		}
	}
}
