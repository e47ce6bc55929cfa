/*
 * Callbacks through which ResultPresenter draws results and hands navigation choices back to the
 * hosting fragment.
 */
package app.result

import leg.bc.models.Question

interface ResultView {
    fun showScore(questions: List<Question>)
    fun openQuestion(pos: Int, isPractice: Boolean, isContinue: Boolean)
    fun sendResult(isPractice: Boolean, isReview: Boolean, pos: Int)
    fun showQuestionGrid(questions: List<Question>)
    fun openReview(pos: Int, isPractice: Boolean, isReview: Boolean)
    fun showReview()
    fun showTime()
}
