package leg.bc.fragment.question.questiontype;

/**
 * Lets a question drive the bottom bar's check, reset and answer-toggle controls.
 */
public interface BottomBarListener {
	void onPerformCheckButton();

	void onCheckButtonInActive();

	void onCheckButtonActive();

	void onResetButtonActive();

	void onResetButtonInActive();

	void onAnswerToggleActive(boolean isTrue);
}
