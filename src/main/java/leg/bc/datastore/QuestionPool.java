/*
 * Keeps its own copy of a question list and a cursor into it, starting at index 0. nextQuestion
 * and prevQuestion move the cursor one step and hold it within the list's valid indices.
 */
package leg.bc.datastore;

import java.util.ArrayList;
import java.util.List;

import leg.bc.models.Question;

public class QuestionPool {
    private List<Question> mQuestions;
    private int mCurrentIndexQuestion;

    public QuestionPool(List<Question> questions) {
        // Copying means later changes to the caller's list do not reach the pool.
        mQuestions = new ArrayList<>(questions.size());
        mQuestions.addAll(questions);
    }

    public int nextQuestion() {
        mCurrentIndexQuestion ++;
        // Clamps at the last index: with 3 questions at index 2, the cursor stays at 2.
        if (mCurrentIndexQuestion >= mQuestions.size() - 1) {
            mCurrentIndexQuestion = mQuestions.size() - 1;
        }
        return mCurrentIndexQuestion;
    }

    public int prevQuestion() {
        mCurrentIndexQuestion --;
        if (mCurrentIndexQuestion < 0) {
            mCurrentIndexQuestion = 0;
        }
        return mCurrentIndexQuestion;
    }

    public int getCurrentQuestionIndex() {
        return this.mCurrentIndexQuestion;
    }

    public Question getCurrentQuestion() {
        return this.mQuestions.get(this.mCurrentIndexQuestion);
    }

    public int getSizeQuestions() {
        return this.mQuestions.size();
    }
}
