/*
 * Shows the outcome of a finished quiz: a grid of numbered circles coloured by each question's
 * state, a score line, an unanswered count and, for tests, the time taken and a review button.
 * onViewCreated binds the views, builds a ResultPresenter and asks it to load questions, and the
 * presenter calls back through ResultView to draw the grid and the score. Clicks go to the
 * presenter, which answers through sendResult, openQuestion or openReview. Each of these packs a
 * Bundle and passes it to the host activity if the host implements ResultListener.
 */
package app.result

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import bc.leg.R
import leg.bc.models.Question

class ResultFragment : Fragment(), ResultView {

    private lateinit var notAnswerTextView: TextView
    private lateinit var timeTextView: TextView
    private lateinit var scoreTextView: TextView
    private lateinit var reviewTextView: TextView
    private lateinit var continueTextView: TextView
    private lateinit var rootCircleLinearLayout: LinearLayout
    /**
     * Assigned from the arguments in onViewCreated; it must be set before a continue or review
     * click reads it.
     */
    lateinit var packName: String
    /**
     * Holds the host activity when it implements ResultListener; while null, every result Bundle
     * is dropped.
     */
    private var listener: ResultListener? = null
    lateinit var presenter: ResultPresenter
    /**
     * These counts are tallied while showQuestionGrid draws the circles and are read by showScore,
     * so the grid must be drawn first; nothing resets them, so drawing the grid twice doubles
     * them.
     */
    private var correctCount: Int = 0
    private var notAnswerCount: Int = 0
    /**
     * Stays "N/A" for tests; only practice mode replaces it with the topic name argument.
     */
    var topicName: String = "N/A"

    /**
     * Implemented by the host activity to receive each navigation Bundle, whose keys "num",
     * "practice", "continue" and "review" tell it what to open next.
     */
    interface ResultListener {
        fun onResult(bundle: Bundle)
    }

    companion object {
        const val EXTRA_PRACTICE = "practice"
        const val EXTRA_QUESTIONPRACTICE_PACKNAME = "packName"
        const val EXTRA_QUESTIONPRACTICE_TOPICNAME = "topicName"

        const val TAG = "ResultFragment"
        const val SEPARATOR_HEIGHT = 7

        /**
         * Packs the mode, pack and topic into the arguments that onViewCreated reads back.
         */
        fun newInstance(isPractice: Boolean, packName: String, topicName: String): ResultFragment {
            val fragment = ResultFragment()
            val args = Bundle()
            args.putBoolean(EXTRA_PRACTICE, isPractice)
            args.putString(EXTRA_QUESTIONPRACTICE_PACKNAME, packName)
            args.putString(EXTRA_QUESTIONPRACTICE_TOPICNAME, topicName)
            fragment.arguments = args
            return fragment
        }
    }

    override fun showTime() { timeTextView.visibility = View.VISIBLE }

    override fun showReview() { reviewTextView.visibility = View.VISIBLE }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast leaves listener null when the host does not implement ResultListener,
        // instead of throwing.
        listener = context as? ResultListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_result, container, false)
    }

    override fun onResume() { super.onResume() }

    override fun onStart() { super.onStart() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = this.activity ?: return

        // Status bar colouring needs window APIs from Lollipop onward; on older versions the
        // window flags are left as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window?.statusBarColor = ContextCompat.getColor(activity.applicationContext, R.color.colorPrimaryDark)
        }

        rootCircleLinearLayout = view.findViewById(R.id.root_result_circle)
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener(BackClickListener(activity))
        toolbar.title = activity.getString(R.string.RESULTS)
        toolbar.setTitleTextColor(Color.WHITE)
        scoreTextView = view.findViewById(R.id.tv_score)
        notAnswerTextView = view.findViewById(R.id.tv_not_answers)
        continueTextView = view.findViewById(R.id.tv_continue)
        timeTextView = view.findViewById(R.id.tv_time)
        reviewTextView = view.findViewById(R.id.tv_review)

        continueTextView.setOnClickListener(continueClickListener)
        reviewTextView.setOnClickListener(reviewClickListener)

        presenter = ResultPresenter(this, ResultScreen(activity))

        // With no arguments, nothing is loaded and the grid stays empty.
        arguments?.let {
            val isPractice = it.getBoolean(EXTRA_PRACTICE, false)
            packName = it.getString(EXTRA_QUESTIONPRACTICE_PACKNAME, "")
            if (isPractice) {
                topicName = it.getString(EXTRA_QUESTIONPRACTICE_TOPICNAME, "")
            }
            // The presenter calls back into this fragment straight away, so every view field above
            // must already be bound.
            presenter.loadQuestions(isPractice)
        }
    }

    private val reviewClickListener = View.OnClickListener {
        presenter.onReviewClicked(packName, topicName)
    }

    /**
     * Each grid cell's tag is its zero-based index as a String, so the circle labelled "5" has tag
     * "4" and sends position 4.
     */
    private val questionClickListener = View.OnClickListener { v ->
        val pos = (v.tag as String)
        presenter.onQuestionClicked(pos.toInt())
    }

    private val continueClickListener = View.OnClickListener {
        presenter.onContinueClicked(packName, topicName)
    }

    /**
     * Practice results always ask the host to continue; test results ask it not to and pass
     * isReview. For example, a click on test circle 3 sends continue=false, review=true,
     * practice=false and num=2.
     */
    override fun sendResult(isPractice: Boolean, isReview: Boolean, pos: Int) {
        val bundle = Bundle()
        if (isPractice) {
            bundle.putBoolean("continue", true)
        } else {
            bundle.putBoolean("continue", false)
            bundle.putBoolean("review", isReview)
        }
        bundle.putBoolean(EXTRA_PRACTICE, isPractice)
        bundle.putInt("num", pos)
        listener?.onResult(bundle)
    }

    override fun showScore(questions: List<Question>) {
        // Appends to the text already in each TextView, so a second call repeats the figures. With
        // 7 correct out of 10 and "Score" in the view, the result is "Score  7 /  10", because %2d
        // and %3d pad with spaces.
        scoreTextView.text = String.format("%1s %2d / %3d", scoreTextView.text.toString(), correctCount, questions.size)
        notAnswerTextView.text = String.format("%1s %2s", notAnswerTextView.text.toString(), notAnswerCount)
        // The time comes from a "time" argument and prints as "null" when that argument is absent.
        timeTextView.text = String.format("%1s %2s", getString(R.string.TIME_TAKEN), arguments?.getString("time"))
    }

    override fun openQuestion(pos: Int, isPractice: Boolean, isContinue: Boolean) {
        val bundle = Bundle()
        bundle.putInt("num", pos)
        bundle.putBoolean(EXTRA_PRACTICE, isPractice)
        bundle.putBoolean("continue", isContinue)
        listener?.onResult(bundle)
    }

    /**
     * Rows of nine circles are added to rootCircleLinearLayout. A circle is gray when unanswered,
     * green when correct and red otherwise, and adds to notAnswerCount or correctCount. For
     * example, 20 questions give rows of 9, 9 and 2, with a separator before the second and third
     * rows.
     */
    override fun showQuestionGrid(questions: List<Question>) {
        var linear: LinearLayout? = null
        for ((idx, question) in questions.withIndex()) {
            var isCorrect = false
            var isChecked = false

            // If reading these properties throws IndexOutOfBoundsException, the question is drawn
            // and counted as unanswered.
            try {
                isCorrect = question.isCorrect
                isChecked = question.playStatus
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
                isChecked = false
            }

            // A new row starts every 9 questions, separated from the previous one
            if (idx % 9 == 0) {
                val currentActivity = activity
                // No separator is made before the first row, because linear is still null, or when
                // the fragment has no activity.
                val separatorView = if (linear != null && currentActivity != null) {
                    View(currentActivity).apply {
                        setBackgroundColor(ContextCompat.getColor(currentActivity, R.color.dark_gray))
                    }
                } else null

                if (separatorView != null) {
                    rootCircleLinearLayout.addView(separatorView)
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT)
                    separatorView.layoutParams = layoutParams
                }
                linear = LinearLayout(activity)
                rootCircleLinearLayout.addView(linear)
                val linearParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                linearParams.setMargins(10, 10, 10, 10)
                linearParams.gravity = Gravity.CENTER
                linear.layoutParams = linearParams
            }
            val textView = TextView(activity)
            textView.setOnClickListener(questionClickListener)
            textView.gravity = Gravity.CENTER
            textView.setTextColor(Color.WHITE)
            textView.text = (idx + 1).toString()
            textView.tag = idx.toString()

            if (!isChecked) {
                textView.setBackgroundResource(R.drawable.shape_circle_gray)
                notAnswerCount++
            } else {
                if (isCorrect) {
                    textView.setBackgroundResource(R.drawable.shape_circle_green)
                    correctCount++
                } else {
                    textView.setBackgroundResource(R.drawable.shape_circle_red)
                }
            }
            if (linear != null) {
                textView.tag = idx.toString()
                linear.addView(textView)
                val textParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                textParams.setMargins(10, 10, 10, 10)
                textView.layoutParams = textParams
            }
        }
    }

    /**
     * Ignores pos and always asks the host to open from question 0; the Bundle carries
     * review=isReview and no "continue" key.
     */
    override fun openReview(pos: Int, isPractice: Boolean, isReview: Boolean) {
        val bundle = Bundle()
        bundle.putInt("num", 0)
        bundle.putBoolean(EXTRA_PRACTICE, isPractice)
        bundle.putBoolean("review", isReview)
        listener?.onResult(bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
