/*
 * Declares the pair of hooks for restoring and persisting learner answers.
 */
package leg.bc.fragment.question.questiontype;

public interface UserResponses {
    void readUserResponses();

    void saveUserResponses();
}
