/*
 * Loads the finished questions from QuestionCache, taking the cached practice set or the test set,
 * and has the view draw them. It then turns the view's clicks into analytics calls on ResultScreen
 * and navigation calls back on the view. loadQuestions must run first, because it sets the list
 * and the mode that the click handlers read.
 */
package app.result

import app.pack.QuestionCache
import leg.bc.models.Question

class ResultPresenter(private val view: ResultView, private val screen: ResultScreen) {
    private var questions: List<Question> = emptyList()
    private var isPractice = false
    private val TRACK_TEST = "Test"
    private val TRACK_PRACTICE = "Practice"

    fun onContinueClicked(packName: String, topicName: String) {
        // Continue resumes at the first unplayed question, or at 0 when all have been played; for
        // example, the statuses played, played, unplayed give 2.
        val pos = questions.indexOfFirst { !it.playStatus }.let { if (it >= 0) it else 0 }
        if (isPractice) {
            screen.trackContinue(packName, topicName, TRACK_PRACTICE)
        } else {
            screen.trackContinue(packName, topicName, TRACK_TEST)
        }
        view.openQuestion(pos, isPractice, true)
    }

    fun onReviewClicked(packName: String, topicName: String) {
        screen.trackReviewAnswers(packName, topicName)
        view.openReview(0, false, true)
    }

    fun onQuestionClicked(pos: Int) {
        // Positions past the end of the list are ignored.
        if (pos >= questions.size) return
        view.sendResult(isPractice, true, pos)
    }

    fun loadQuestions(practice: Boolean) {
        screen.trackScreen()
        isPractice = practice
        if (practice) {
            questions = QuestionCache.getCachedQuestions()
            view.showQuestionGrid(questions)
            view.showScore(questions)
        } else {
            questions = QuestionCache.getQuestions()
            view.showQuestionGrid(questions)
            view.showScore(questions)
            view.showReview()
            view.showTime()
        }
    }
}
