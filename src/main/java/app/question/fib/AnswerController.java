/*
 * Callbacks a question view uses to switch the check, reset and answer buttons.
 */
package app.question.fib;

public interface AnswerController {
	void onPerformCheckButton();

	void onCheckButtonInActive();

	void onCheckButtonActive();

	void onResetButtonActive();

	void onResetButtonInActive();

	void onAnswerToggleActive(boolean isTrue);
}
