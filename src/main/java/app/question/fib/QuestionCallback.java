/*
 * Reports choice picks: one index, a whole list, or one toggled index.
 */
package app.question.fib;

import java.util.ArrayList;

public interface QuestionCallback {
	void choiceSelected(int position);

	void choiceArraySelected(ArrayList<Integer> choiceList);

	void choiceArraySelected(int order, boolean isSelected);
}
