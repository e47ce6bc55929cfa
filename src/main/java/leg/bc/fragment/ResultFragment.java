/*
 * Shows the results of a question set as a grid of numbered circles and lets the user jump back
 * into the questions. onViewCreated reads the "practice" flag from the arguments and loads the
 * matching question list from DataStore. It then calls drawResult, which builds the grid and
 * tallies the correct and unanswered counts that the score labels show. Each click handler packs a
 * Bundle with "num", "practice" and "continue" or "review" keys and passes it to the host
 * activity, which onAttach requires to implement OnQuestionResultInteractionListener.
 */
package leg.bc.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bc.leg.R;

import java.util.List;

import leg.bc.datastore.DataStore;
import leg.bc.models.Question;

public class ResultFragment extends Fragment {

    private List<Question> mQuestions;
    private OnQuestionResultInteractionListener mListener;
    private LinearLayout mRootCircle;
    /**
     * Tallies filled only by drawResult; they start at zero and are only ever incremented, so each
     * extra drawResult call would add to them again.
     */
    private int mTotalCorrect;
    private int mTotalNotAnswer;
    private boolean isPractice;
    /**
     * Set only in practice mode when the pack guid starts with "pre" in any letter case; it makes
     * drawResult draw exactly 20 circles whatever the list size.
     */
    private boolean isFreePack;

    private void getResultPack() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails with ClassCastException if the host does not implement the listener;
            // it is rethrown with the activity's description in the message.
            mListener = (OnQuestionResultInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mRootCircle = (LinearLayout) view.findViewById(R.id.root_result_circle);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title_first);
        String resultTitle = getString(R.string.RESULTS);
        tvTitle.setText(resultTitle);
        tvTitle.setTextColor(Color.WHITE);

        TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
        TextView tvNotAnswer = (TextView) view.findViewById(R.id.tv_not_answers);
        TextView tvContinue = (TextView) view.findViewById(R.id.tv_continue);
        tvContinue.setOnClickListener(mOnClickContinue);

        Bundle bundle = getArguments();
        // A missing "practice" key reads as false, which selects the test-result branch.
        isPractice = bundle.getBoolean("practice");
        int indexQuestion = bundle.getInt("PositionItem");

        if (isPractice) {
            mQuestions = DataStore.getQuestionTest();

            String packId = DataStore.getPackGuid();
            if (packId.toLowerCase().startsWith("pre")) {
                isFreePack = true;
            }
        } else {
            mQuestions = DataStore.getItemTestResult();
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
            TextView tvReview = (TextView) view.findViewById(R.id.tv_review);
            tvTime.setVisibility(View.VISIBLE);
            tvReview.setVisibility(View.VISIBLE);
            tvReview.setOnClickListener(mOnClickReview);

            // get the time counter
            tvTime.setText(getString(R.string.TIME_TAKEN) + " " + getArguments().getString("time"));
        }
        // Must run before the labels are built, because it computes mTotalCorrect and
        // mTotalNotAnswer; for example, 3 correct out of 10 questions appends " 3 / 10" to the
        // existing score text.
        drawResult();
        String score = tvScore.getText().toString();
        score += " " + mTotalCorrect + " / " + mQuestions.size();
        String notAnswer = tvNotAnswer.getText().toString();
        notAnswer += " " + mTotalNotAnswer;
        tvScore.setText(score);
        tvNotAnswer.setText(notAnswer);

        view.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    private View.OnClickListener mOnClickQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the zero-based index string set in drawResult. In a free pack with 15
            // questions, circles 16 to 20 carry tags 15 to 19 and are ignored by the bound check
            // below.
            String num = (String) view.getTag();
            int num_index = Integer.parseInt(num);
            if (num_index < mQuestions.size()) {
                Bundle bundle = new Bundle();
                // Practice results reopen the question to keep playing, while test results open it
                // read-only in review mode.
                if (isPractice) {
                    bundle.putBoolean("continue", true);
                } else {
                    bundle.putBoolean("continue", false);
                    bundle.putBoolean("review", true);
                }
                bundle.putBoolean("practice", isPractice);
                bundle.putInt("num", num_index);
                mListener.OnResultInteraction(bundle);
            }
        }
    };


    private View.OnClickListener mOnClickContinue = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Continue resumes at the first question not yet played.
            int num_index = findEarliestQuestion();

            Bundle bundle = new Bundle();
            bundle.putInt("num", num_index);
            bundle.putBoolean("practice", isPractice);
            bundle.putBoolean("continue", true);
            mListener.OnResultInteraction(bundle);
        }
    };

    private View.OnClickListener mOnClickReview = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // Review of a test always starts from the first question.
            bundle.putInt("num", 0);
            bundle.putBoolean("practice", false);
            bundle.putBoolean("review", true);
            mListener.OnResultInteraction(bundle);
        }
    };

    private int findEarliestQuestion() {
        // index of the first question not yet played, or 0 if all were played
        int num_index = 0;
        boolean found = false;
        for (Question question : mQuestions) {
            if (!question.getPlayStatus()) {
                found = true;
                break;
            }
            num_index++;
        }
        // If every question was played, the loop ends with num_index equal to the list size (5 for
        // 5 questions), so it is reset to 0 to stay a valid index.
        if (!found) num_index = 0;
        return num_index;
    }
    /**
     * Implemented by the host activity, which decides what to show from the bundle's keys.
     */
    public interface OnQuestionResultInteractionListener {
        void OnResultInteraction(Bundle bundle);
    }


    private void drawResult() {
        // A new row starts whenever i is a multiple of 9, so 20 circles give rows of 9, 9 and 2.
        final int perRow = 9;
        LinearLayout row = null;
        int items = mQuestions.size();
        if (isFreePack) {
            items = 20;
        }

        for(int i = 0; i< items; i++) {
            boolean isCorrect = false;
            boolean isPlay = false;
            // When items exceeds the list size (free-pack padding to 20), the missing entries keep
            // isPlay false, so they are drawn gray and counted as not answered.
            try {
                Question question = mQuestions.get(i);
                isCorrect = question.isCorrect;
                isPlay = question.getPlayStatus();
            } catch (IndexOutOfBoundsException e) {
            }

            if (i % perRow == 0) {
                // A 7-pixel dark gray separator goes between rows only, not above the first row,
                // because row is still null at i = 0.
                View line = null;
                if (row != null) {
                    line = new View(getActivity());
                    line.setBackgroundColor(getResources().getColor(R.color.dark_gray));
                }
                row = new LinearLayout(getActivity());
                if (line != null) {
                    mRootCircle.addView(line);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            7);
                    line.setLayoutParams(params);
                }
                mRootCircle.addView(row);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 10, 10);
                params.gravity = Gravity.CENTER;
                row.setLayoutParams(params);
            }

            TextView tv = new TextView(getActivity());
            tv.setOnClickListener(mOnClickQuestion);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setText("" + (i+1));
            tv.setTag("" + i);
            // Unplayed questions are gray and counted as not answered; played ones are green and
            // counted correct, or red when wrong.
            if (!isPlay) {
                tv.setBackgroundResource(R.drawable.shape_circle_gray);
                mTotalNotAnswer += 1;
            } else {
                if (isCorrect) {
                    tv.setBackgroundResource(R.drawable.shape_circle_green);
                    mTotalCorrect += 1;
                } else {
                    tv.setBackgroundResource(R.drawable.shape_circle_red);
                }
            }


            // At i = 0 the row-start branch above has already created a row, so each circle lands
            // in the row opened for its block of nine.
            if (row != null) {
                tv.setTag("" + i);
                row.addView(tv);
                LinearLayout.LayoutParams paramsItem;

                paramsItem = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsItem.setMargins(10, 10, 10, 10);
                tv.setLayoutParams(paramsItem);
            }
        }
    }

    public void setDataResult() {
    }
}
