package com.norvario.core.features.wellness_check

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.features.wellness_check.WellnessCheckFragment.WellnessCheckItem
import com.norvario.core.features.wellness_check.WellnessCheckFragment.WellnessCheckResponse
import com.norvario.core.models.WellnessCheckChoice
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.models.WellnessCheckQuestion
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import net.steamcrafted.materialiconlib.MaterialIconView
import java.util.Date
import java.util.Vector

class WellnessCheckQuizFragment : OCVFragment() {
    lateinit var data: WellnessCheckFeed
    lateinit var questions: List<WellnessCheckQuestion>
    lateinit var scoreArray: Vector<Double>
    var choices = Vector<WellnessCheckChoice>()
    val currentQuizItem = WellnessCheckItem()
    val currentQuizItemResponses = Vector<WellnessCheckResponse?>()
    var currentIndex = 0
    lateinit var bottomButton: Button
    lateinit var topButton: Button

    override fun onViewInflated() {

        // this is the large feed object for this particular quiz
        data = arguments["data"] as WellnessCheckFeed

        // getting all the questions for this quiz
        questions = data.questions as List<WellnessCheckQuestion>

        // these are the results of the users answers.
        for (i in 0..questions.size - 1) {
            // One null slot per question, so set(currentIndex, ...) in the next-button handler
            // always has an index to replace. Each slot is filled only when the user advances past
            // that question.
            currentQuizItemResponses.add(null)
        }
        currentQuizItem.responses = currentQuizItemResponses as Vector<WellnessCheckResponse>

        // this list keeps track of all the scores for the users answers
        scoreArray = Vector(questions.size)
        // Vector(questions.size) only reserves capacity and leaves the size at 0. This loop gives
        // the vector its entries, so set(currentIndex, ...) does not throw.
        for (i in 0..questions.size - 1) {
            scoreArray.add(0.0)
        }

        // Initializing buttons
        bottomButton = twoButtons.findViewById<Button>(R.id.wellness_check_bottom_button)
        topButton = twoButtons.findViewById<Button>(R.id.wellness_check_top_button)

        bind()
    }

    // Boolean that represents if the question is multiple choice
    var questionMulti = true

    // this boolean is used to determine whether or not to unlock the nextButton
    var unlocked = true

    // initial views for this class
    val questionTitle by lazy { findViewById<AppCompatTextView>(R.id.wellness_quiz_title) }
    val questionContent by lazy { findViewById<AppCompatTextView>(R.id.wellness_quiz_content) }
    val recyclerView by lazy { findViewById<RecyclerView>(R.id.wellness_quiz_choices) }
    val scrollView by lazy { findViewById<NestedScrollView>(R.id.wellness_quiz_text_scrollview) }
    val twoButtons by lazy { findViewById<LinearLayout>(R.id.wellness_check_buttons) }

    // shows the question at currentIndex and its choices
    fun bind() {

        // The first question has no previous question, so the back button is hidden.
        if (currentIndex == 0) {
            bottomButton.visibility = View.GONE
        } else {
            bottomButton.visibility = View.VISIBLE
        }

        // setting the title for the question
        questionTitle.setText(Html.fromHtml(questions[currentIndex].question))

        // setting the sub-text for the question
        questionContent.setText(Html.fromHtml(questions[currentIndex].content))

        // checking if the question has multiple answers or not
        questionMulti = questions[currentIndex].multi ?: true

        // accessing the answers for the question
        choices = questions[currentIndex].choices?.let { Vector<WellnessCheckChoice>(it) } ?: Vector<WellnessCheckChoice>()

        // scrolling to the top of the question
        scrollView.smoothScrollTo(0, 0)

        // Making sure that the button is not enabled before the user makes a decision
        if (choices.size != 0 && choices.none { it.checked }) {
            topButton.alpha = 0.5f
            unlocked = false
        } else {
            topButton.alpha = 1f
            unlocked = true
        }

        // setting the layout manager
        val layoutManager = LinearLayoutManager(mAct)
        layoutManager.isSmoothScrollbarEnabled = true
        recyclerView.layoutManager = layoutManager

        // code for recycler view
        adapter = object : BaseAdapter<WellnessCheckQuizHolder, WellnessCheckChoice>(
            mAct,
            recyclerView,
            choices,
            R.layout.wellness_check_quiz_item
        ) {
            override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): WellnessCheckQuizHolder {
                val view = getView(parent)
                return WellnessCheckQuizHolder(view)
            }

            override fun onBind(holder: WellnessCheckQuizHolder?, item: WellnessCheckChoice?, position: Int) {
                val answer = holder!!.answer!!
                answer.setText(Html.fromHtml(item!!.title))
                holder.checkbox!!.isChecked = item.checked
                holder.card!!.setBackgroundResource(if (item.checked) R.drawable.wellness_cardview_border_green else R.drawable.wellness_cardview_border_white)

                if (questionMulti) {
                    val constraints = ConstraintSet()
                    constraints.clone(holder.constraintLayout)
                    constraints.connect(R.id.wellness_quiz_answer, ConstraintSet.END, R.id.wellness_quiz_checkbox, ConstraintSet.START)
                    constraints.setHorizontalBias(R.id.wellness_quiz_answer, 0f)
                    constraints.applyTo(holder.constraintLayout)
                    holder.answer!!.gravity = Gravity.CENTER_VERTICAL or Gravity.START
                } else {
                    holder.checkbox!!.visibility = View.GONE
                    holder.checkmark!!.visibility = if (item.checked) View.VISIBLE else View.GONE
                    val constraints = ConstraintSet()
                    constraints.clone(holder.constraintLayout)
                    constraints.connect(R.id.wellness_quiz_answer, ConstraintSet.END, R.id.wellness_quiz_item_constraint, ConstraintSet.END)
                    constraints.setHorizontalBias(R.id.wellness_quiz_answer, 0.5f)
                    constraints.applyTo(holder.constraintLayout)
                }

                // given position, if user clicks on checkbox they will select it.
                holder.card!!.setOnClickListener {
                    if (questionMulti) {
                        // if the question is multi choice, clicking anywhere on the box will do
                        // the exact same function as clicking on the checkbox would.
                        holder.checkbox!!.isChecked = !(holder.checkbox!!.isChecked)
                        onCheckboxClicked(recyclerView, position)
                    } else {
                        onCheckmarkClicked(recyclerView, position)
                    }
                }

                // clicking on back button
                bottomButton.setOnClickListener {
                    // The score of the question being left is cleared. The earlier question's
                    // score is rebuilt from zero when it is submitted again.
                    scoreArray.set(currentIndex, 0.0)
                    currentIndex -= 1 // decrement index
                    bind() // binding previous question data
                }

                topButton.setOnClickListener {

                    // Nothing is scored or saved until at least one choice is checked, or the
                    // question has no choices.
                    if (!unlocked) {
                        OCVDialog.createAlertDialog(mAct, "No Answer Selected", "You must select an answer before continuing")
                    } else {
                        val answers = Vector<String>()

                        // finding points
                        scoreArray.set(currentIndex, 0.0)
                        // go through all the check boxes --> increment score for that question
                        (0..choices.size - 1)
                                .filter { choices[it].checked }
                                .forEach {
                                    // The question score is the sum of healthProviderScore over
                                    // the checked choices, e.g. checked choices worth 1.0 and 2.0
                                    // give 3.0.
                                    scoreArray.set(currentIndex, scoreArray[currentIndex] + choices[it].healthProviderScore)
                                    answers.add(choices[it].title) // keeping track of the answers selected for this question.
                                }

                        // before going to the next question
                        // save the answers in currentQuizItemResponses array
                        val responses = WellnessCheckResponse(questions[currentIndex].question!!, answers)
                        // Revisiting a question overwrites its earlier response in place.
                        currentQuizItemResponses.set(currentIndex, responses)

                        // going to the next question
                        currentIndex += 1
                        // Advancing past the last question finishes the quiz instead of binding.
                        if (currentIndex < questions.size) {
                            bind()
                        } else {
                            showResults(currentQuizItem)
                        }
                    }
                }
            }
        }
    }

    private lateinit var adapter: BaseAdapter<WellnessCheckQuizHolder, WellnessCheckChoice>

    fun onCheckboxClicked(recycler: RecyclerView, position: Int) {
        val holder = recycler.findViewHolderForAdapterPosition(position) as WellnessCheckQuizHolder
        // The card border and the checked flag follow the checkbox. The next button stays unlocked
        // while any choice remains checked.
        if (holder.checkbox!!.isChecked) {
            holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_green)
            choices[position].checked = true
            topButton.alpha = 1f
            unlocked = true
        } else {
            holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_white)
            choices[position].checked = false

            if (choices.any { it.checked }) {
                topButton.alpha = 1f
                unlocked = true
            } else {
                topButton.alpha = 0.5f
                unlocked = false
            }
        }
    }

    fun onCheckmarkClicked(recycler: RecyclerView, position: Int) {
        val questionChoices = questions[currentIndex].choices
        // Vector(it) copies references, so this choice is the same object as choices[position].
        // Its checked value is the state before this click.
        val checked = questionChoices!![position].checked

        (0..choices.size - 1).forEach {
            val holder = recycler.findViewHolderForAdapterPosition(it) as WellnessCheckQuizHolder
            if (it == position) {
                // Clicking the checked choice again unchecks it and locks the next button, leaving
                // no selection.
                if (checked) {
                    holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_white)
                    holder.checkmark!!.visibility = View.GONE
                    choices[it].checked = false // unchecking the item
                    topButton.alpha = 0.5f
                    unlocked = false
                } else {
                    holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_green)
                    holder.checkmark!!.visibility = View.VISIBLE
                    choices[position].checked = true // checking the item
                    topButton.alpha = 1f
                    unlocked = true
                }
            } else if (!checked) {
                holder.card!!.setBackgroundResource(R.drawable.wellness_cardview_border_white)
                holder.checkmark!!.visibility = View.GONE
                choices[it].checked = false // unchecking the previous item
            }
        }
    }

    // this method takes in a WellnessCheckItem to show results for it.
    // takes in content from data depending on if the score threshold was
    // met. Content is taken from the summary and secondary summary respectively.
    // The responses to the answers (i.e. which answers did the user choose) are stored
    // into the WellnessCheckItem.
    // The date and time at this function call is taken as the time the user took the quiz.
    // Caches the new WellnessCheckItem plus all other past WellnessCheckItem for each
    // particular quiz
    internal fun showResults(quizItem: WellnessCheckItem) {

        // The finish time is recorded as the time the quiz was taken.
        quizItem.date = Date()

        // checking whether the total score reaches the health provider threshold
        var score = 0.0
        (0..scoreArray.size - 1).forEach { score += scoreArray[it] }
        // The threshold is inclusive. For example, scores [1.0, 0.0, 2.0] add up to 3.0, and with
        // healthProviderSum 3 the result is true.
        quizItem.result = (score >= data.healthProviderSum) // if true, ...ContactHealthcareProvider...
        // else if false, ...NoTestNeeded...

        if (quizItem.result) {
            quizItem.summary = data.content!!.contactHealthcareProvider_Summary!!
            quizItem.secondaryTitle = data.content!!.contactHealthcareProvider_SecondaryTitle!!
            quizItem.secondary = data.content!!.contactHealthcareProvider_Secondary!!
        } else {
            quizItem.summary = data.content!!.noTestNeeded_Summary!!
            quizItem.secondaryTitle = data.content!!.noTestNeeded_SecondaryTitle!!
            quizItem.secondary = data.content!!.noTestNeeded_Secondary!!
        }
        // removing the responses without any selected answers,
        // so only questions that the user has provided an answer to remain.
        (quizItem.responses.size - 1 downTo 0).forEach {
            if (quizItem.responses[it].choices.size == 0) {
                quizItem.responses.removeAt(it)
            }
        }

        val transactioncoordinator = mAct.transactionCoordinator
        var results = transactioncoordinator.load("WellnessCheck", arguments["feed"] as String) as Vector<WellnessCheckItem>?
        if (results == null || results.isEmpty()) {
            results = Vector<WellnessCheckItem>()
        }
        // The newest result goes to index 0, so the cached history is ordered newest first.
        results.add(0, quizItem)
        // The history is cached under "WellnessCheck" with the feed argument as its key, so each
        // quiz keeps its own list.
        mAct.transactionCoordinator.cache("WellnessCheck", arguments["feed"] as String, results)

        // The quiz is removed before the detail screen is pushed, so going back does not return to
        // a finished quiz.
        mAct.fragmentCoordinator.popBackStack(this)

        var detailFragment = WellnessCheckDetailFragment.newInstance(OCVArgs(
                SerialPair("title", arguments["title"]),
                SerialPair("item", quizItem),
                SerialPair("analyticsID", arguments["analyticsID"]),
                SerialPair("feed", arguments["feed"])
        ), mAct)

        mAct.fragmentCoordinator.newFragment(detailFragment)
    }

    override fun setLayoutID() {
        layoutID = R.layout.wellness_check_quiz_frag
    }

    override fun onClick(v: View?) {

    }

    companion object {
        // Creating the companion object for this class
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            var frag = WellnessCheckQuizFragment()
            frag.coordinatorAct = activity
            var bundle = Bundle()
            // All arguments travel in one serializable OCVArgs under the "args" key.
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }

    class WellnessCheckQuizHolder(itemView: View) : BaseViewHolder(itemView) {
        var answer: AppCompatTextView? = null
        var checkbox: CheckBox? = null
        var checkmark: MaterialIconView? = null
        var constraintLayout: ConstraintLayout? = null
        var card: CardView? = null

        override fun bindViews() {
            answer = findViewById(R.id.wellness_quiz_answer)
            checkbox = findViewById(R.id.wellness_quiz_checkbox)
            checkmark = findViewById(R.id.wellness_quiz_checkmark)
            constraintLayout = findViewById(R.id.wellness_quiz_item_constraint)
            card = findViewById(R.id.wellness_check_quiz_item)
        }
    }
}
