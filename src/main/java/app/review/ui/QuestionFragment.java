/*
 * A question screen that runs in review mode or play mode, chosen by the "review" argument when
 * the view is created. In review mode it dims the question, covers it with a touch-swallowing
 * layer, swaps the normal bottom bar for a four-button review bar, and lets that bar switch
 * between showing the user's response and the answer, or step to other questions. In play mode, a
 * question already played is locked and re-checked just after creation; otherwise normal mode is
 * shown. Next and Previous check an unplayed question before sending the navigation interaction,
 * and Reset returns to normal mode.
 */
package app.review.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bc.leg.R;

import app.grammar.util.AnalyticsHelper;
import app.grammar.util.DimensionUtils;
import app.question.fib.AnswerController;
import leg.bc.fragment.question.questiontype.QuestionMatchSortView;
import leg.bc.models.Question;

public class QuestionFragment extends BaseQuestionFragment {
    private static final String TAG = "QuestionFragment";

    /**
     * Read once in onViewCreated; later navigation consults mBaseQuestion.getReview() instead.
     */
    private boolean review;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // check review mode
        review = getArguments().getBoolean("review");
        if (review) {
            showPreventInterAction(true);
            setReView(true);
            setReviewBottomBar();
        } else {
            // A question already played is locked and gets Reset enabled; Check is posted to the
            // current thread's queue 50 ms later, so it runs after onViewCreated has returned.
            if (mBaseQuestion.getQuestion().getPlayStatus()) {
                showPreventInterAction(true);
                mBottomBarListener.onResetButtonActive();

                Handler bhan = new Handler();
                bhan.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Check();
                    }
                }, 50);
            } else {
                setModeNormal();
            }
        }

        // These two stay disabled after setup in every mode.
        setEnableView(mIvCheck, false);
        setEnableView(mIvAns, false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // mBottomBarListener is a field initializer, so it already exists when handed to the base
        // class here.
        setBottomBarListener(mBottomBarListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * This does nothing when mTvCounter is null, that is before the view exists. Otherwise the counter is made visible and raised above sibling views.
     */
    public void showStatusText(String time) {
        if (mTvCounter != null) {
            mTvCounter.setVisibility(View.VISIBLE);
            mTvCounter.setText(time);
            mTvCounter.bringToFront();
        }
    }

    @Override
    protected void onPressDone() {
        // The response is checked and saved before the parent is told; "time" is the counter's
        // current text, so mTvCounter must exist here, unlike in showStatusText.
        super.onPressDone();

        checkAnswer();
        mBaseQuestion.saveUserResponses();

        Bundle bundle = new Bundle();
        bundle.putBoolean("practice", false);
        bundle.putString("time", mTvCounter.getText().toString());
        mListener.OnInteraction(bundle);
    }

    @Override
    protected void setBottomBarState(Question question) {
        // Only Reset follows the play status; Answer and Check are disabled in both branches.
        if (question.getPlayStatus()) {
            setEnableView(mIvReset, true);
            setEnableView(mIvAns, false);
            setEnableView(mIvCheck, false);
        } else {
            setEnableView(mIvReset, false);
            setEnableView(mIvAns, false);
            setEnableView(mIvCheck, false);
        }
    }

    /**
     * Builds the review bar from left to right as Prev, Answer, Your answer, Next, each a quarter
     * of the display width, and ends by selecting Your answer. It needs mViewLayout inflated, with
     * every looked-up view present except the two bottom bars, which are null-checked.
     */
    public void setReviewBottomBar() {
        View viewBottom = mViewLayout.findViewById(R.id.bottombar);
        if (viewBottom != null) {
            viewBottom.setVisibility(View.INVISIBLE);
        }

        View viewBottomReview = mViewLayout.findViewById(R.id.bottombar_review);
        if (viewBottomReview != null) {
            viewBottomReview.setVisibility(View.VISIBLE);
            viewBottomReview.bringToFront();
        }

        FrameLayout frameLayout = (FrameLayout) mViewLayout.findViewById(R.id.fragment_container);
        // Half alpha marks the question as read-only in review.
        frameLayout.setAlpha(0.5f);

        View ivYourAnswer = mViewLayout.findViewById(R.id.bt_your_ans);
        View ivAnswer = mViewLayout.findViewById(R.id.bt_review_ans);
        View viewPrev = mViewLayout.findViewById(R.id.bt_review_prev);
        View viewNext = mViewLayout.findViewById(R.id.bt_review_next);
        ivYourAnswer.setOnClickListener(mReviewMenuListener);
        ivAnswer.setOnClickListener(mReviewMenuListener);
        viewPrev.setOnClickListener(mReviewMenuListener);
        viewNext.setOnClickListener(mReviewMenuListener);

        // Four equal slots span the width, e.g. a 1080 px display gives 270 px per button; the
        // height is fixed by a dimension resource.
        int w = mDisplayWidth / 4;
        ivYourAnswer.measure(0, 0);
        int h = (int) getActivity().getResources().getDimension(R.dimen.bottom_menu_review_size);

        // 5 dp of vertical padding; Next below gets only the top padding.
        int margin = DimensionUtils.dpToPx(5, getActivity());

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w, h);
        // RIGHT_OF rules chain the buttons: Answer follows Prev, Your answer follows Answer, Next
        // follows Your answer.
        params1.addRule(RelativeLayout.RIGHT_OF, ivAnswer.getId());
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        ivYourAnswer.setPadding(0, margin, 0, margin);
        ivYourAnswer.setLayoutParams(params1);
        ivYourAnswer.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w, h);
        params2.addRule(RelativeLayout.RIGHT_OF, viewPrev.getId());
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        ivAnswer.setPadding(0, margin, 0, margin);
        ivAnswer.setLayoutParams(params2);
        ivAnswer.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(w, h);
        // Prev has no RIGHT_OF rule, so it is the leftmost anchor. The rule is added after
        // setLayoutParams, but it is the same params object, so it applies at the next layout.
        viewPrev.setLayoutParams(params3);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        viewPrev.setPadding(0, margin, 0, margin);
        viewPrev.findViewById(R.id.bt_review_prev).setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(w, h);
        params4.addRule(RelativeLayout.RIGHT_OF, ivYourAnswer.getId());
        params4.addRule(RelativeLayout.CENTER_VERTICAL);
        viewNext.setPadding(0, margin, 0, 0);
        viewNext.setLayoutParams(params4);

        // The shadow views get the same slots as Your answer and Answer and serve as the selection
        // highlight behind them.
        ImageView ivShadowYourAnswer = (ImageView) mViewLayout.findViewById(R.id.bt_shadow_your_answer);
        ImageView ivShadowAnswer = (ImageView) mViewLayout.findViewById(R.id.bt_shadow_answer);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(w, h);
        params5.addRule(RelativeLayout.RIGHT_OF, ivAnswer.getId());
        params5.addRule(RelativeLayout.CENTER_VERTICAL);
        params5.setMargins(0, 0, 0, 0);
        ivShadowYourAnswer.setLayoutParams(params5);
        ivShadowYourAnswer.setLayoutParams(params5);

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(w, h);
        params6.addRule(RelativeLayout.RIGHT_OF, viewPrev.getId());
        params6.addRule(RelativeLayout.CENTER_VERTICAL);
        params6.setMargins(0, 0, 0, 0);
        ivShadowAnswer.setLayoutParams(params6);
        ivShadowAnswer.setLayoutParams(params6);

        // Disabling sound effects keeps both user taps and the performClick below silent.
        ivYourAnswer.setSoundEffectsEnabled(false);
        ivAnswer.setSoundEffectsEnabled(false);
        viewPrev.setSoundEffectsEnabled(false);
        viewNext.setSoundEffectsEnabled(false);
        ivShadowYourAnswer.setSoundEffectsEnabled(false);
        ivShadowAnswer.setSoundEffectsEnabled(false);

        // Runs the bt_your_ans case of mReviewMenuListener, so review opens with the user's
        // response shown and highlighted.
        ivYourAnswer.performClick();
    }

    /**
     * The flag must be set before showAnswer() so the redraw uses it.
     */
    private void showAnswer(boolean show) {
        mBaseQuestion.setShowAnswer(show);
        mBaseQuestion.showAnswer();
    }

    /**
     * Prev and Next forward to the hidden play bar's buttons. The two answer buttons move the
     * highlight to the tapped slot, clear the other slot, and redraw with the matching flag.
     */
    private View.OnClickListener mReviewMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView ivShadowYourAnswer = (ImageView) mViewLayout.findViewById(R.id.bt_shadow_your_answer);
            ImageView ivShadowAnswer = (ImageView) mViewLayout.findViewById(R.id.bt_shadow_answer);
            int black = getResources().getColor(R.color.black_review);
            switch (v.getId()) {
                case R.id.bt_review_prev:
                    mIvPrev.performClick();
                    break;
                case R.id.bt_review_ans:
                    ivShadowAnswer.setBackgroundColor(black);
                    ivShadowYourAnswer.setBackgroundColor(Color.TRANSPARENT);
                    showAnswer(false);
                    break;
                case R.id.bt_your_ans:
                    ivShadowYourAnswer.setBackgroundColor(black);
                    ivShadowAnswer.setBackgroundColor(Color.TRANSPARENT);
                    // Match/sort questions also refresh their status marks before the response is
                    // redrawn.
                    if (mBaseQuestion instanceof QuestionMatchSortView) {
                        QuestionMatchSortView q = (QuestionMatchSortView) mBaseQuestion;
                        q.showStatusResult();
                    }
                    // Your answer passes true and Answer passes false to setShowAnswer.
                    showAnswer(true);
                    break;
                case R.id.bt_review_next:
                    mIvNext.performClick();
                    break;
            }


        }
    };

    public void setReView(boolean reView) {
        mBaseQuestion.setReview(reView);
    }


    /**
     * Undoes review mode: restores full alpha, removes the parent's frame_review overlay, shows
     * the normal bar and lifts the touch block. It is used for unplayed questions at creation and
     * after Reset.
     */
    public void setModeNormal() {
        FrameLayout frameLayout = (FrameLayout) mViewLayout.findViewById(R.id.fragment_container);
        frameLayout.setAlpha(1f);

        // This overlay is looked up in the question's parent, not in mViewLayout.
        View viewPrevent = mBaseQuestion.mParent.findViewById(R.id.frame_review);
        viewPrevent.setOnClickListener(null);
        viewPrevent.setVisibility(View.GONE);

        View viewBottom = mViewLayout.findViewById(R.id.bottombar);
        if (viewBottom != null) {
            viewBottom.setVisibility(View.VISIBLE);
            viewBottom.bringToFront();
        }

        showPreventInterAction(false);
    }

    /**
     * Blocking also dims the question, but unblocking does not restore alpha; setModeNormal does
     * that itself before calling this.
     */
    private void showPreventInterAction(boolean shouldPrevent) {
        FrameLayout frameLayout = (FrameLayout) mViewLayout.findViewById(R.id.fragment_container);
        FrameLayout preventLayout = (FrameLayout) mViewLayout.findViewById(R.id.prevent_touch);

        if (shouldPrevent) {
            frameLayout.setAlpha(0.5f);
            // swallow touches so the question underneath cannot be changed
            preventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            preventLayout.setVisibility(View.VISIBLE);
        } else {
            preventLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Only the Reset callbacks act; the Check and Answer callbacks are ignored here.
     */
    private AnswerController mBottomBarListener = new AnswerController() {
        @Override
        public void onCheckButtonInActive() {

        }

        @Override
        public void onCheckButtonActive() {

        }

        @Override
        public void onAnswerToggleActive(boolean toggle) {

        }

        @Override
        public void onResetButtonActive() {
            setEnableView(mIvReset, true);
        }

        @Override
        public void onResetButtonInActive() {
            setEnableView(mIvReset, false);
        }

        @Override
        public void onPerformCheckButton() {
        }
    };

    @Override
    public void Next() {

        // Leaving an unplayed question counts as answering it, so it is checked first. In practice
        // mode it is also logged as skipped under a key like "g1_Verbs_3", built from mGUID,
        // mTopicName and mPositionNum.
        if (mBaseQuestion != null && !mBaseQuestion.getQuestion().getPlayStatus()) {
            Check();

            if (isPractice) {
                Question question = mBaseQuestion.getQuestion();

                String questionType = question.getQuestionType();
                String productId_topicName_noOfQuestion = mGUID + "_" + mTopicName + "_" + mPositionNum;
                AnalyticsHelper.getInstance().logSkipQuestion(productId_topicName_noOfQuestion, questionType);
            }
        }
        // Sent whether or not the question had been played.
        sendInteractionNext(1);

        // need review
        if (mBaseQuestion.getReview()) {
            // The lock is reapplied in review so the question stays untouchable.
            showPreventInterAction(true);
        }
    }

    @Override
    public void Previous() {
        // Same check as Next, but no skip is logged.
        if(!mBaseQuestion.getQuestion().getPlayStatus()) {
            Check();
        }
        sendInteractionPrev(1);
        // need review
        if (mBaseQuestion.getReview()) {
            showPreventInterAction(true);
        }
    }

    @Override
    public void Reset() {
        // After the base reset, the lock and dimming are cleared so the question can be answered
        // again.
        super.Reset();
        setModeNormal();

    }
}
