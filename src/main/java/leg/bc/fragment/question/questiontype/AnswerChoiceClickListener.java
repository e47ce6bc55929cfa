package leg.bc.fragment.question.questiontype;

import java.util.ArrayList;

/**
 * Receives choice selections as one position, a list, or one order toggled on or off.
 */
public interface AnswerChoiceClickListener {
	void choiceSelected(int position);

	void choiceArraySelected(ArrayList<Integer> choiceList);

	void choiceArraySelected(int order, boolean isSelected);
}
