/*
 * Holds one process-wide question list in a static field. setQuestions replaces it, both getters
 * return that same reference, and it is null until first set.
 */
package app.pack;

import java.util.List;

import leg.bc.models.Question;

public class QuestionCache {
    public static List<Question> questions;

    public static void setQuestions(List<Question> questions) {
        QuestionCache.questions = questions;
    }

    public static List<Question> getCachedQuestions() {
        return QuestionCache.questions;
    }


    public static List<Question> getQuestions() {
        return questions;
    }

    // Does nothing.
    public static void log(String message) {
    }
}
