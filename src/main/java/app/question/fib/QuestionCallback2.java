package app.question.fib;

/**
 * Records progress for a question number; every question view expects its Context to implement this.
 */
public interface QuestionCallback2 {
	void onQuestionAnswered(int position);
}
