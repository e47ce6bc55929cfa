package app.question.fib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.pack.QuestionDatabase;
import bc.leg.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import androidx.core.content.ContextCompat;
import leg.bc.models.BaseElement;
import leg.bc.models.Question;

/**
 * Fill-in-the-blank question. The user taps a choice and a gap to place the
 * choice's text into the gap. A question may contain several gaps.
 */
public class QuestionFibDragDropView extends BaseQuestionView {

	/** All the view of the choices (e.g: TextView ['a', 'b', 'c', 'a', ...]) */
	public ArrayList<View> choiceViews;
	/** Views of all the gaps */
	public ArrayList<View> gapViews;
	public ArrayList<LinearLayout> choiceRows;
	/** Set when the user has placed a choice into a gap */
	public boolean hasCorrectGap;
	/** Current selected answer by using choice */
	public TextView selectedChoice;
	/** Current gap selected, this will replace the content of the gap when a choice is selected */
	public TextView selectedGap;
	/** Flag to notify that user has selected a choice */
	public boolean choiceSelected;
	/** Flag to notify that user has selected a gap */
	public boolean gapSelected;
	/** LayoutInflater for the choice views */
	public LayoutInflater layoutInflater;
	public float gapWidth;
	public float charWidth;
	public float gapSpacing;
	public int lineWidth = 0;
	/** Indices (1-based) of the choices that correspond to correct answers. */
	public ArrayList<Integer> correctChoiceIndices;
	/** View of the TextView when layout out the text */
	public TextView currentTextView;
	/** View of the GapView when layout out the text */
	public View currentGapView;
	/** Text of the last choice placed into the single gap */
	public String lastChoiceText;

	/** Gaps by question index */
	public HashMap<String, ArrayList<View>> gapViewsByPage = new HashMap<String, ArrayList<View>>();
	/** All the gaps that belong to the current page */
	public ArrayList<View> allGapViews = new ArrayList<View>();

	public boolean restoredFromResponses;

	/** Click listener for choices and gaps: select one of each to place the choice into the gap */
	public View.OnClickListener choiceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Once the question has been played (checkQuestion sets this), all taps on choices and
			// gaps are ignored.
			if (mQuestion.getPlayStatus()) {
				return;
			}

			// Gaps always carry a String tag ("gap" when empty, otherwise the placed text), and
			// choice views are given no tag here, so a non-null tag is what identifies a tap on a
			// gap.
			if ((String) v.getTag() != null) {
				// User click on the gap
				if (mQuestion.getAnswers().size() == 1)
					return;

				if (selectedGap != null) {
					selectedGap.setAlpha(1);
					selectedGap.setBackgroundResource(R.drawable.bg_shape_gap);
				}

				TextView tv = (TextView) v;
				tv.setAlpha(0.4f);
				tv.setBackgroundResource(R.drawable.bg_shape_drag_drop);

				selectedGap = tv;
				gapSelected = true;

				// Choice tapped first and then a gap: the placement happens here and every
				// selection flag is cleared.
				if (choiceSelected) {
					// Place the selected choice into this gap
					if (selectedChoice != null) {
						tv.setText(selectedChoice.getText().toString().trim());
						tv.setTag(selectedChoice.getText().toString().trim());
						selectedChoice.setSelected(false);
					}
					tv.setAlpha(1);
					tv.setBackgroundResource(R.drawable.bg_shape_gap);
					selectedChoice = null;
					selectedGap = null;
					choiceSelected = false;
					gapSelected = false;
					hasCorrectGap = true;
					// Update system ui
					mBottomBarListener.onResetButtonActive();
					mBottomBarListener.onCheckButtonActive();
				}
				return;
			}

			// User click on the choice
			if (selectedChoice != null) {
				selectedChoice.setSelected(false);
			}

			TextView tv = (TextView) v;

			// Update current choice
			selectedChoice = tv;
			choiceSelected = true;
			tv.setSelected(true);

			// Single-answer questions skip gap selection and always write into the first gap. The
			// text is not trimmed here, unlike the multi-gap path.
			if (mQuestion.getAnswers().size() == 1) {
				// User doesn't have to select the gap
				// Update UI
				TextView tvAnswer = (TextView) ((View) getGapViews().get(0)).findViewById(R.id.bt_gap);
				tvAnswer.setText(tv.getText().toString());
				tvAnswer.setTag(tv.getText().toString());

				// Kept so showAnswer can put the user's choice back into the single gap
				// after showing the correct answer.
				lastChoiceText = tv.getText().toString();
				hasCorrectGap = true;
				// Update system ui
				mBottomBarListener.onResetButtonActive();
				mBottomBarListener.onCheckButtonActive();
				return;
			}

			// A choice with no gap selected yet stays selected until a gap is tapped.
			if (!gapSelected) {
				return;
			}

			if (selectedGap != null) {
				// Place the choice into the selected gap
				selectedGap.setText(tv.getText().toString().trim());
				// The tag changes only when the placed text is non-empty, so a blank choice leaves
				// the gap's previous tag in place.
				if (selectedGap.getText().toString().trim().length() > 0)
					selectedGap.setTag(tv.getText().toString().trim());

				selectedGap.setAlpha(1);
				selectedGap.setBackgroundResource(R.drawable.bg_shape_gap);
				hasCorrectGap = true;
				// Update system ui
				mBottomBarListener.onResetButtonActive();
				mBottomBarListener.onCheckButtonActive();

			}
			selectedChoice.setBackgroundResource(R.drawable.bt_choice);
			selectedChoice.setSelected(false);
			selectedChoice = null;
			gapSelected = false;
			choiceSelected = false;
			selectedGap = null;
		}
	};

	public QuestionFibDragDropView(Context context, int displayWidth, int displayHeight, QuestionCallback questionCallback, AnswerController answerController,
								   View view, Question question) {
		super(context, displayWidth, displayHeight, questionCallback, answerController, view, question);

		// This TextView exists only to obtain a Paint with the FIB text size for measuring the
		// question text.
		TextView tv = new TextView(mContext);
		tv.setText(mMaxAnswerValue);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_fib_size));
		mParent.addView(tv);
		tv.setVisibility(View.INVISIBLE);

		Rect bounds = new Rect();
		Paint textPaint = tv.getPaint();
		textPaint.getTextBounds(mMaxAnswerValue, 0, mMaxAnswerValue.length(), bounds);
		int width = bounds.width();
		// charWidth is the average glyph width of the question text, and gapWidth is the whole
		// text width plus two characters. For example, 300 px over 60 chars gives charWidth 5 and
		// gapWidth 310.
		charWidth = (float) width / (float) mMaxAnswerValue.length();
		gapWidth = width + charWidth * 2;
		gapSpacing = mContext.getResources().getDimension(R.dimen.fib_space_row);
		setNewOnClickListener(choiceClickListener);
		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int defaultMarginListening = (int) Math.ceil(mContext.getResources().getDimension(R.dimen.margin_content));

		List<Object> answers = mQuestion.getAnswers();
		correctChoiceIndices = new ArrayList<Integer>();

		// Answers are either numeric strings or JSON elements. A string that fails to parse ends the
		// loop, keeping the indices collected so far.
		try {
			for (Object obj : answers) {
				if (obj instanceof String) {
					correctChoiceIndices.add(Integer.parseInt((String) obj));
				} else if (obj instanceof JsonElement) {
					if (((JsonElement) obj).isJsonArray()) {
						for (JsonElement obj2 : ((JsonElement) obj).getAsJsonArray()) {
							correctChoiceIndices.add(obj2.getAsInt());
						}

					} else
						correctChoiceIndices.add(((JsonElement) obj).getAsInt());
				}
			}
		} catch (NumberFormatException e) {

		}


	}

	/**
	 * Lays out all choice buttons in a grid of 2 or 3 columns.
	 * Each choice becomes a TextView that can be tapped and placed into a gap.
	 */
	@Override
	public void createAnswerLayout() {
		choiceViews = new ArrayList<>();
		int marginDp = 0;
		int choiceLayoutColumns;
		if (mQuestion.getOptionsLayout().equalsIgnoreCase("2col"))
			choiceLayoutColumns = 2;
		else
			choiceLayoutColumns = 3;

		// Each choice row is 8% of the view height.
		float height = (int) (mDisplayHeight * 0.08f);

		List<BaseElement> data = mQuestion.getChoice();
		// The number of the row layout according to choice size
		int rowSize = (int) Math.ceil(data.size() / (float) choiceLayoutColumns);
		choiceRows = new ArrayList<LinearLayout>(rowSize);
		LinearLayout containerLayout = new LinearLayout(mContext);
		containerLayout.setOrientation(LinearLayout.VERTICAL);

		mParent.addView(containerLayout);
		for (int j = 0; j < rowSize; j++) {
			LinearLayout layout = new LinearLayout(mContext);
			choiceRows.add(layout);
			containerLayout.addView(layout);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mDisplayWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			param.gravity = Gravity.CENTER_HORIZONTAL;
			layout.setLayoutParams(param);
		}

		// The division is integer before scaling. For example, viewWidth 1000 with 3 columns gives
		// 333 * 0.85 = 283 px per choice.
		int width = (int) Math.floor(mDisplayWidth / choiceLayoutColumns * .85f);
		int rowHeight = (int) Math.ceil(height);

		LinearLayout layout = null;

		marginDp = (int) (mDisplayWidth * 0.02f);
		for (int j = 0; j < data.size(); j++) {
			// Choice j goes into row j / columns, filling rows left to right.
			int c = j / choiceLayoutColumns;

			layout = choiceRows.get(c);
			layout.setGravity(Gravity.CENTER);
			RelativeLayout relativeLayout = new RelativeLayout(mContext);
			View view = layoutInflater.inflate(R.layout.item_group, relativeLayout, true);

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width, rowHeight);
			layoutParams2.setMargins(marginDp, 0, marginDp, 0);
			TextView tvGroup = (TextView) view.findViewById(R.id.tv_group);

			tvGroup.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_fib_size));
			tvGroup.setOnClickListener(choiceClickListener);

			choiceViews.add(tvGroup);

			tvGroup.setGravity(Gravity.CENTER);
			tvGroup.setBackgroundResource(R.drawable.bt_choice);

			String str = data.get(j).getData();

			tvGroup.setText(str);
			layout.addView(view);

			tvGroup.setLayoutParams(layoutParams2);
			Log.d("QuestionFibDragDropView", "createAnswerLayout # str: " + str);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the choice grid below the question text container.
		params.addRule(RelativeLayout.BELOW, mParent.findViewById(R.id.q_fib_root).getId());
		containerLayout.setLayoutParams(params);
	}

	/**
	 * Parses the question text and lays out it with gaps.
	 *
	 * The layout of the FIB question is a single vertical layout (contentLayout)
	 * which contains many horizontal sub-layouts, and each of these layouts contains one
	 * of the texts are split up by words/spaces.
	 */
	@Override
	public void createQuestionLayout() {
		gapViews = new ArrayList<View>();

		// This is the layout of the text question
		LinearLayout layout = createLineLayout();
		// This is where every sub-layouts or line layout added in order to make up the final layout
		verticalRoot.addView(layout);

		// createGapTextView also stores the new view in currentTextView, as does every later call.
		currentTextView = createGapTextView();

		for (int i = 0; i < mQuestion.getQuestionBody().size(); i++) {
			BaseElement element = mQuestion.getQuestionBody().get(i);

			int height = (int) mContext.getResources().getDimension(R.dimen.height_gap);

			int marginDp = dpToPx(3);
			// Text layout
			if (element.getData() == null) {
				if (element.getType().equalsIgnoreCase("gap")) {
					RelativeLayout relativeLayout = new RelativeLayout(mContext);

					currentGapView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.gap_fib_multiple, relativeLayout, true);
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) gapWidth, height);
					params2.addRule(RelativeLayout.CENTER_VERTICAL);
					params2.setMargins(marginDp, marginDp, marginDp, (int) gapSpacing);

					TextView tvGap = (TextView) currentGapView.findViewById(R.id.bt_gap);
					tvGap.setGravity(Gravity.CENTER_VERTICAL);
					tvGap.setLayoutParams(params2);

					// The "gap" tag marks an empty gap and lets the click listener tell gaps from
					// choices.
					tvGap.setTag("gap");

					tvGap.setGravity(Gravity.CENTER);
					tvGap.setOnClickListener(choiceClickListener);
					tvGap.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_fib_size));
					gapViews.add(currentGapView);
					allGapViews.add(currentGapView);

					// measure(0, 0) measures unconstrained, so the result is the row's content
					// width so far.
					layout.measure(0, 0);
					int currentWidth = layout.getMeasuredWidth();

					// Free space on the row after both side paddings and two characters of slack.
					float lastRowSpace = mDisplayWidth - (float) currentWidth - (float) (mMargin * 2) - charWidth * 2.0f;

					if (lastRowSpace > gapWidth) {
						float diff = Math.abs(lastRowSpace - gapWidth);
						// The gap fits, but if it would leave under 55 px after it, the gap starts
						// a new row instead.
						if (diff < 55) {
							// If little space would be left after the gap
							// Then put it on the next row

							layout = new LinearLayout(mContext);
							LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							p.setMargins(0, 0, 0, (int) gapSpacing);
							p.weight = 1f;
							layout.setLayoutParams(p);
							verticalRoot.addView(layout);

							// Add the gap to the new row
							layout.addView(currentGapView);
							layout.setLayoutParams(p);
							lineWidth = 0;
						} else {
							if (currentTextView != null) {
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT, height);
								params.gravity = Gravity.CENTER_VERTICAL;
								currentTextView.setLayoutParams(params);
							}

							layout.addView(currentGapView);
						}
					} else {
						layout = new LinearLayout(mContext);
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						p.setMargins(0, 0, 0, (int) gapSpacing);
						p.weight = 1f;
						layout.setLayoutParams(p);
						verticalRoot.addView(layout);

						// Add the gap to the new row
						layout.addView(currentGapView);
						layout.setLayoutParams(p);
						lineWidth = 0;
					}
					lineWidth += gapWidth;

				}

			} else {
				TextView textView = createGapTextView();
				layout.addView(textView);

				currentTextView = textView;
				// Both <br /> spellings become "\n" so line breaks can be handled by splitting on
				// it.
				String questStr = element.getData().replaceAll("<br />|<br/>", "\n");

				String[] words = questStr.split(" ");
				// Check to have a line break
				if (questStr.contains("\n")) {
					for (String word: words) {
						layout.measure(0, 0);
						int currentWidth = layout.getMeasuredWidth();

						// The budget here reserves 3.5 paddings, more than the 2 paddings used in
						// the other branches.
						float w = mDisplayWidth - currentWidth - mMargin * 3.5f;


						if (word.contains("\n")) {

							String[] newLine = word.split("\n");
							for (int j = 0; j < newLine.length; j++) {
								// Only the text before the first "\n" may continue the current
								// line. Every later piece always starts a new line.
								if (j == 0) {
									// Word width is estimated as characters times the average char
									// width plus the margin.
									if (newLine[j].trim().length() * charWidth + marginDp < w) {
										textView.setText(textView.getText().toString() + " " + newLine[j].trim());
									} else {
										layout = createLineLayout();
										verticalRoot.addView(layout);

										textView = createGapTextView();
										currentTextView = textView;
										layout.addView(textView);
										textView.setText(" " + newLine[j].trim());
									}
								} else {
									layout = createLineLayout();
									verticalRoot.addView(layout);

									textView = createGapTextView();
									currentTextView = textView;
									layout.addView(textView);
									textView.setText(" " + newLine[j].trim());
								}

							}

						} else {
							if (word.trim().length() * charWidth + marginDp < w) {
								textView.setText(textView.getText().toString() + " " + word.trim());
							} else {
								layout = createLineLayout();
								verticalRoot.addView(layout);

								textView = createGapTextView();
								currentTextView = textView;
								textView.setText(" " + word.trim());
								layout.addView(textView);
							}
						}

					}
				} else {
					for (String word : words) {
						// Empty strings from repeated spaces are skipped.
						if (word.length() > 0
								&& !word.equalsIgnoreCase("<br/><br/>")
								&& !word.startsWith("<br/><br/>")) {
							// Width needed for this word
							float lastRowSpace = (float) word.trim().length() * charWidth + marginDp;

							layout.measure(0, 0);
							int currentWidth = layout.getMeasuredWidth();
							float freeSpace = mDisplayWidth - currentWidth - mMargin * 2 - charWidth * 2.0f;

							Pattern p = Pattern.compile("<word>\\w+");
							Pattern p2 = Pattern.compile("\n");

							Matcher m = p.matcher(word);
							Matcher m2 = p2.matcher(word);

							// The word contains a <word> tag, which is put on its own line
							if (m.find()) {
								String tempStr = word.replaceAll("<word>|</word>|<br/>", "");
								textView = new TextView(mContext);
								// Text before the first <br/> stays on the current line
								String[] questSplit = word.split("<br/>");
								if (questSplit.length > 1) {
									try {
										String answer = questSplit[0];
										// The tagged word is the last piece, after one <br/> or
										// two.
										tempStr = questSplit[questSplit.length - 1].replaceAll("<word>|</word>", "");
										currentTextView.setText(currentTextView.getText().toString() + " " + answer);
										textView.setText(" " + tempStr);
									} catch (IndexOutOfBoundsException ex) {
										ex.getMessage();
									}

								} else
									textView.setText(" " + tempStr);

								LinearLayout l = new LinearLayout(mContext);

								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(0, 0, 0, (int) gapSpacing);
								params.gravity = Gravity.CENTER_VERTICAL;
								verticalRoot.addView(l);
								l.addView(textView);
								l.setLayoutParams(params);

								layout = createLineLayout();
								verticalRoot.addView(layout);
								textView = createGapTextView();
								currentTextView = textView;
								layout.addView(textView);

							} else if (freeSpace > lastRowSpace) {
								// If this word does not contain a line break
								if (!m2.find()) {
									currentTextView.setText(textView.getText().toString() + " " + word.trim());
								} else {
									String[] str = word.split("<br/>");
									if (str.length > 0) {
										currentTextView.setText(textView.getText().toString() + " " + str[0]);
										if (str.length > 1) {
											layout = createLineLayout();
											textView = createGapTextView();
											currentTextView = textView;
											textView.setText(" " + str[1]);
											layout.addView(textView);
											verticalRoot.addView(layout);
										}
									}
								}


							} else {
								if (!m2.find()) {
									layout = createLineLayout();
									verticalRoot.addView(layout);
									textView = createGapTextView();
									currentTextView = textView;

									textView.setText(textView.getText().toString() + " " + word.trim());
									layout.addView(textView);
								} else {
									word = word.trim();
									String[] str = word.split("<br/>");
									if (str.length > 0) {
										layout.measure(0, 0);
										currentWidth = layout.getMeasuredWidth();
										freeSpace = mDisplayWidth - currentWidth - mMargin * 2 - charWidth * 2.0f;
										lastRowSpace = (float) str[0].trim().length() * charWidth;

										textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_fib_size));
										if (freeSpace > lastRowSpace) {
											currentTextView.setText(textView.getText().toString() + " " + str[0].trim());
										} else {
											layout = createLineLayout();
											verticalRoot.addView(layout);

											textView = createGapTextView();
											currentTextView = textView;

											textView.setText(" " + str[0].trim());
											layout.addView(textView);
										}

										if (str.length > 1) {
											layout = createLineLayout();
											verticalRoot.addView(layout);

											textView = createGapTextView();
											currentTextView = textView;
											textView.setText(" " + str[1].trim());
											layout.addView(textView);
										}
									}

								}

							}
						}
					}
				}
			}
		}

		// The key is the question index as a string. clearGapsForPage looks it up the same way, so
		// it needs this method to have run for that index.
		gapViewsByPage.put(String.valueOf(mQuestionNumber), allGapViews);
	}

	public final int dpToPx(int dp) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
		// 2.625 gives 7.875 + 0.5, which becomes 8.
		return (int) ((double) (dp * density) + 0.5);
	}

	@Override
	public void readUserResponses() {
		super.readUserResponses();

		String userResponse = mQuestion.getUserResponses();
		// Responses are shown only after the question was played or in review mode.
		if ((mQuestion.getPlayStatus() || getReview())) {
			restoredFromResponses = true;

			// The stored form is "[1,0,3]". Brackets are stripped and the string is split on
			// commas; a leading space left by ", " is trimmed before parsing.
			String response = userResponse.replaceAll("\\[", "").replaceAll("\\]", "");
			String[] pTag = response.split("(,)|(, )");

			// If the count differs from the number of gaps, nothing is restored and
			// answerController.e() is not called.
			if (pTag.length == allGapViews.size()) {
				int counter = 0;

				for (View gap : allGapViews) {
					TextView tv = (TextView) gap.findViewById(R.id.bt_gap);
					try {
						if (pTag[counter].length() > 0) {
							int num = Integer.parseInt(pTag[counter].trim());
							// Indices are 1-based choice positions. 0 (an unmatched gap) leaves
							// the gap as it is, and a bad number or index clears the gap through
							// the catch.
							if (num > 0) {
								num--;
								if (num >= 0) {
									String determinedWord = mQuestion.getChoice().get(num).getData();

									tv.setText(determinedWord);
									tv.setTag(determinedWord);
								}
							}
						} else {
							tv.setText("");
						}
					} catch (Exception e) {
						tv.setText("");
					}
					counter++;
				}
				mBottomBarListener.onPerformCheckButton();
			}
		}
	}

	/**
	 * Clears the question state by resetting all gap text views on the current page
	 * and enabling choice interaction.
	 */
	@Override
	public void resetAllUiQuestion() {
		super.resetAllUiQuestion();
		setChoicesEnabled(false);
		hasCorrectGap = false;
		clearGapsForPage(mQuestionNumber);
		isShowAnswer = false;
	}

	/**
	 * Resets the question state: enables choices, clears the hasCorrectGap flag
	 * and keeps only the correctly filled gaps.
	 */
	@Override
	public void resetWrongAnswersQuestion() {
		super.resetWrongAnswersQuestion();

		setChoicesEnabled(false);
		hasCorrectGap = false;

		markAnswers();
        isShowAnswer = false;
    }

	/**
	 * Saves user's responses to database
	 * The format of the answer is as follow: [pos1,pos2,pos3,pos4,...]
	 */
	@Override
	public void saveUserResponses() {
		super.saveUserResponses();

		ArrayList<Integer> arr = new ArrayList<Integer>(mQuestion.getChoice().size());
		for (int i = 0; i < allGapViews.size(); i++) {
			TextView tv = (TextView) allGapViews.get(i).findViewById(R.id.bt_gap);
			String ans = tv.getText().toString();
			boolean hasAnswer = false;

			// The first choice whose text matches is stored, so each gap has exactly one entry.
			for (int j = 0; j < mQuestion.getChoice().size(); j++) {
				String word = mQuestion.getChoice().get(j).getData();

				if (ans.trim().equals(word.trim())) {
					arr.add(new Integer(j + 1));
					hasAnswer = true;
					break;
				}
			}
			// 0 records a gap whose text matches no choice, including an empty gap.
			if (!hasAnswer)
				arr.add(new Integer(0));
		}

		String str = "";
		if (arr.size() > 0) {
			Gson serializer = new Gson();
			str = serializer.toJson(arr);

			Log.v(QuestionFibDragDropView.class.getName(), str);
		}

		// In read-only mode the database is not written, but the question still holds the new
		// responses.
		if (!mIsTestMode)
			new QuestionDatabase(mContext).saveUserResponse(mQuestion.getqID(), mQuestion.gettID(), str, mQuestion.isCorrect);
		mQuestion.setUserResponses(str);
	}

	/**
	 * Resets the selection and background of all the choices
	 */
	@Override
	public void setUnSelectedChoice() {
		for (int i = 0; i < choiceViews.size(); i++) {
			choiceViews.get(i).setSelected(false);
			choiceViews.get(i).setBackground(ContextCompat.getDrawable(mContext, R.drawable.bt_choice));
		}
	}

	/**
	 * Toggles between showing the correct answers and the user's own answers.
	 */
	@Override
	public void showAnswer() {
		isShowAnswer = !isShowAnswer;

		if (isShowAnswer) {
			// Show the correct answers
			int i = 0;

			for (View gap : gapViews) {
				TextView tv = (TextView) gap.findViewById(R.id.bt_gap);
				gap.findViewById(R.id.img_status).setVisibility(View.INVISIBLE);

				// The i-th gap is paired with the i-th 1-based index in correctChoiceIndices.
				int index = correctChoiceIndices.get(i);
				index--;

				BaseElement c = mQuestion.getChoice().get(index);
				tv.setText(c.getData());

				mBottomBarListener.onAnswerToggleActive(true);
				i++;
			}
		} else {
			if (gapViews.size() == 1) {
				TextView tvAnswer = (TextView) ((View) getGapViews().get(0)).findViewById(R.id.bt_gap);
				tvAnswer.setText(lastChoiceText);
			}

			for (View gap : allGapViews) {
				TextView tv = (TextView) gap.findViewById(R.id.bt_gap);
				if (mQuestion.getPlayStatus())
					gap.findViewById(R.id.img_status).setVisibility(View.VISIBLE);

				// The tag holds the user's own placement. "gap" or null means the gap was empty,
				// so user answers come back after the correct ones were shown.
				String s = (String) tv.getTag();
				if (s == null)
					tv.setText("");
				else if (s.equalsIgnoreCase("gap"))
					tv.setText("");
				else
					tv.setText(s);
			}

			checkQuestion(mQuestionNumber);
			mBottomBarListener.onAnswerToggleActive(false);
			mBottomBarListener.onResetButtonActive();
		}
	}

	@Override
	public void startDrawQuestion() {
		// Views are built once. Later calls only re-run the check.
		if (isDraw) {
			checkQuestion(mQuestionNumber);
			return;
		}

		// createQuestionLayout must run before readUserResponses, which needs allGapViews filled.
		// createAnswerLayout anchors its grid below the question container.
		setLeftCol();
		createQuestionLayout();
		createAnswerLayout();
		setRubric();
		isDraw = true;
		readUserResponses();
	}

	
 	public void markAnswers() {
		Iterator<?> i = this.getGapViews().iterator();
		boolean shouldSave = false;

		for (int j = 0; i.hasNext(); j++) {
			View view = (View) i.next();

			// Gaps matching their correct choice (ignoring case, unlike checkQuestion) are kept. The
			// others are emptied and re-tagged "gap".
			int index = correctChoiceIndices.get(j);
			index--;

			BaseElement correctChoice = mQuestion.getChoice().get(index);

			// Layout of the gap
			TextView tv = (TextView) view.findViewById(R.id.bt_gap);
			ImageView img = (ImageView) view.findViewById(R.id.img_status);

			// User's own input
			String inputStr = tv.getText().toString().trim();

			// Correct Answer, checks to see answer is correct
			if (correctChoice.getData().equalsIgnoreCase(inputStr)) {
				tv.setTag(inputStr);
				hasCorrectGap = true;
				shouldSave = true;
			} else {
				img.setImageResource(R.drawable.wrong);
				tv.setText("");
				tv.setTag("gap");
			}

			img.setImageBitmap(null);
		}

		if (shouldSave) {
			mBottomBarListener.onCheckButtonActive();
		}
	}

	/**
	 * Besides returning the new TextView, this always makes it currentTextView.
	 */
	public final TextView createGapTextView() {
		int height = (int) mContext.getResources().getDimension(R.dimen.height_gap);
		int textViewMarginDp = (int) Math.ceil(dpToPx(7) * 0.45f);
		currentTextView = new TextView(mContext);
		currentTextView.setPadding(0, textViewMarginDp, 0, 0);
		currentTextView.setTextColor(Color.BLACK);
		currentTextView.setGravity(Gravity.CENTER_VERTICAL);
		currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_fib_size));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, height);
		params.gravity = Gravity.CENTER_VERTICAL;
		currentTextView.setLayoutParams(params);
		return currentTextView;
	}

	public final LinearLayout createLineLayout() {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 0, 0, (int) gapSpacing);
		p.gravity = Gravity.CENTER_VERTICAL;
		layout.setLayoutParams(p);
		return layout;
	}

	private ArrayList getGapViews() {
		return gapViews;
	}

	/**
	 * Checks the user's answers against the correct choices and marks each gap
	 * as correct or wrong.
	 */
	@Override
	public boolean checkQuestion(int index) {
		super.checkQuestion(index);

		if(selectedChoice != null)
			selectedChoice.setSelected(false);

		// Alpha 1 removes the selection overlay from the gap
		if(selectedGap != null)
			selectedGap.setAlpha(1);

		// Only check when a choice has been placed into a gap or the responses were restored
		if (!hasCorrectGap && !this.restoredFromResponses) {
			// Resets the selected choice (this choice is the user have has clicked on) so that
			// it's not selected
			if(selectedChoice != null)
				selectedChoice.setSelected(false);

			return false;
		}

		// Stop if none of the gaps has content
		boolean canCheckAnswer = false;
		// At least one gap must hold text, whether right or wrong.
		for (View view : gapViews) {
			TextView tvGap = (TextView) view.findViewById(R.id.bt_gap);

			// Check if user enter the gap, it does not matter is the answer is correct or not
			if (tvGap.getText().length() > 0) {
				canCheckAnswer = true;
				break;
			}
		}
		if (!canCheckAnswer) {
			return false;
		}

		boolean isIncorrect = false;
		int correctIndex = 0;

		for (View gap : gapViews) {
			// With more correct indices than answers, a gap is correct if it matches any of them
			if (correctChoiceIndices.size() > mQuestion.getAnswers().size()) {
				boolean gapCorrect = false;
				for (Integer i : correctChoiceIndices) {
					int idx = i.intValue() - 1;

					BaseElement correctChoice = mQuestion.getChoice().get(idx);

					// Layout of the gap
					TextView tv = (TextView) gap.findViewById(R.id.bt_gap);
					ImageView img = (ImageView) gap.findViewById(R.id.img_status);

					// User's own input
					String inputStr = tv.getText().toString().trim();

					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_fib_size));

					// Show the status icon unless read-only outside review mode
					if (mIsTestMode && !getReview())
						;
					else
						img.setVisibility(View.VISIBLE);

					// Correct Answer, checks to see answer is correct
					if (correctChoice.getData().equals(inputStr)) {
						img.setImageResource(R.drawable.correct);
						gapCorrect = true;
						break;
					} else {
						img.setImageResource(R.drawable.wrong);
					}
				}
				// One wrong gap makes the whole question wrong.
				if (!gapCorrect)
					isIncorrect = true;
				continue;
			}

			// Get the correct choice from the list
			int index2 = correctChoiceIndices.get(correctIndex);
			index2--;

			BaseElement correctChoice = mQuestion.getChoice().get(index2);

			// Current layout of the current gap
			TextView tv = (TextView) gap.findViewById(R.id.bt_gap);
			// The correct/wrong icon
			ImageView img = (ImageView) gap.findViewById(R.id.img_status);

			// User's own input
			String inputStr = tv.getText().toString().trim();

			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_fib_size));

			// Here the comparison is case-sensitive on the trimmed gap text.
			if (correctChoice.getData().equals(inputStr)) {
				img.setImageResource(R.drawable.correct);
			} else {
				img.setImageResource(R.drawable.wrong);
				isIncorrect = true;
			}

			if (mIsTestMode && !getReview())
				;
			else
				img.setVisibility(View.VISIBLE);

			correctIndex++;
		}

		if (isIncorrect) {
			playSoundInCorrectResult();
			mResultUserAnswer = false;
			mQuestion.isCorrect = false;
		}
		else {
			playSoundCorrectResult();
			mResultUserAnswer = true;
			mQuestion.isCorrect = true;
		}

		// Passing true disables the choices (see setChoicesEnabled), which locks them after
		// grading.
		setChoicesEnabled(true);
		// A played status makes the click listener ignore all further taps.
		mQuestion.setPlayStatus(true);
		((QuestionCallback2) mContext).onQuestionAnswered(mQuestionNumber);
		saveUserResponses();

		return true;
	}

	/**
	 * The argument is reversed: true disables every choice view and false enables them. resetAllUiQuestion
	 * and resetWrongAnswersQuestion pass false to re-enable choices.
	 */
	public final void setChoicesEnabled(boolean enabled) {
		Iterator<?> i = choiceViews.iterator();

		while (i.hasNext()) {
			View view = (View) i.next();

			if (enabled)
				view.setEnabled(false);
			else
				view.setEnabled(true);

		}
	}

	/**
	 * Removes all gaps's text and set the gap tag value to "gap" for a page.
	 *
	 * @param pageNumber The question page index to clear.
	 */
	public void clearGapsForPage(int pageNumber) {
		// The key format must match the one used in createQuestionLayout. An index never laid out has no
		// entry here.
		Iterator<?> i = (gapViewsByPage.get(pageNumber + "")).iterator();

        // Iterate through each gap view and removes the text and set the gap tag
        // value to "gap"
		while (i.hasNext()) {
			View v = (View) i.next();

            // Get the TextView
			View gapTextView = v.findViewById(R.id.bt_gap);
            // Get the status icon
            View statusImg = v.findViewById(R.id.img_status);

			if (v != null) {
                // We get TextView here so that we can remove the tag and set text to ""
				((TextView) gapTextView).setText("");
                ((TextView) gapTextView).setTag("gap");
			}

			if (statusImg != null) {
                // Here we only hide the check/crossed icon
                ((ImageView) statusImg).setVisibility(View.INVISIBLE);
			}
		}
	}
}
