package leg.bc.fragment.question.questiontype;

/**
 * Records progress for a question number; the picker view expects its Context to implement this.
 */
public interface DatabaseListener {
	void updateProgress(int position);
}
