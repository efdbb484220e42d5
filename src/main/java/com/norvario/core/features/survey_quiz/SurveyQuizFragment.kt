/*
 * Runs a survey or quiz screen that shows one question at a time. The feed is parsed on a
 * background thread; the parser's delegate keeps the first survey, may drop free-text questions
 * and shuffle or trim the rest, and then calls build, which binds the first question. Answer taps
 * and text input update the shared currentQuestion, nextQuestion, list and clicked state.
 * nextButton either grades the current answer or moves on. progressNextQuestion either binds the
 * next question by key or swaps this fragment for SurveyQuizResultFragment, passing along the
 * mutated survey.
 */
package com.norvario.core.features.survey_quiz

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.SurveyQuiz
import com.norvario.core.models.SurveyQuiz.QuestionType.LONGANSWER
import com.norvario.core.models.SurveyQuiz.QuestionType.MULTICHOICE
import com.norvario.core.models.SurveyQuiz.QuestionType.MULTISELECTION
import com.norvario.core.models.SurveyQuiz.QuestionType.SHORTANSWER
import com.norvario.core.parsers.SurveyQuizParser
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import java.util.Vector

import kotlin.math.roundToInt

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialIconView

class SurveyQuizFragment : OCVFragment() {

    /**
     * First survey returned by the parser; its answerType may be overwritten from the subtypes
     * argument, and the whole object, with per-question results, is handed to the result fragment.
     */
    private lateinit var surveyquiz: SurveyQuiz
    /**
     * Subtype tags read from the arguments; "quizSocial" and "quizSubmission" change grading
     * behaviour, and the list is forwarded to the result fragment.
     */
    private lateinit var subtypes: ArrayList<String>
    /**
     * Answers of the current multi question in shuffled display order; adapter positions and the
     * indices used by nextButton both index into this same list.
     */
    lateinit var list: Vector<SurveyQuiz.Answer>
    /**
     * Key of the question to show after the current one; bind resets it to "", and an answer tap
     * or text input sets it again.
     */
    lateinit var nextQuestion: String
    /**
     * Question on screen; its content and result are written in place, so they stay on the
     * surveyquiz object passed to the results screen.
     */
    lateinit var currentQuestion: SurveyQuiz.Question
    /**
     * Once true, answer taps are ignored; nextButton sets it after grading, and handleMulti clears
     * it for each new multi question.
     */
    var clicked = false
    /**
     * Number shown as "n of total"; it starts at 1 and is incremented at the end of every bind, so
     * during bind it is the position of the question being shown.
     */
    private var questionCount = 1

    private lateinit var shortAnswer: EditText
    private lateinit var longAnswer: EditText
    lateinit var recyclerView: RecyclerView
    lateinit var next: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var progressBox: RelativeLayout
    private lateinit var scrollview: NestedScrollView
    private lateinit var fadeInAnim: Animation
    private lateinit var fadeOutAnim: Animation
    private lateinit var linearlayout: LinearLayout
    /**
     * Questions keyed by their title, which equals the feed map key; bind and progressNextQuestion
     * look questions up here.
     */
    private lateinit var questions: HashMap<String, SurveyQuiz.Question>

    override fun setLayoutID() {
        layoutID = R.layout.survey_quiz_frag
    }

    override fun onViewInflated() {


        mAct.permissionCoordinator.requestPermission(60)

        mAct.startLoading()

        recyclerView = findViewById(R.id.button_box)
        next = findViewById(R.id.next)
        shortAnswer = findViewById(R.id.section_text_field_small)
        longAnswer = findViewById(R.id.section_text_field_large)
        progressBar = findViewById(R.id.progress_bar)
        progressBox = findViewById(R.id.progress_box)
        scrollview = findViewById(R.id.surveyquiz_scrollview)
        linearlayout = findViewById(R.id.linear_layout)

        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out)

        // Parsing runs off the main thread at background priority, so the UI thread is not blocked
        // while the feed loads.
        val thread = Thread {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            parseSurveyQuiz()
        }
        thread.start()

        mAct.networkCoordinator.addThread(thread)
    }

    /**
     * Sets up a delegate for SurveyQuizParser.parse; receive validates and prepares the questions
     * and then calls build, while error leaves the screen with the parser's message.
     */
    private fun parseSurveyQuiz() {


        val delegate = object : ReturnDelegate<Vector<SurveyQuiz>> {

            override fun receive(value: Vector<SurveyQuiz>) {

                if (value.size > 0) {

                    surveyquiz = value.firstElement()

                    if (surveyquiz.questions.size > 0) {

                        // Social quizzes reveal correctness after each answer and submission
                        // quizzes defer it to the results screen; both drop free-text questions
                        // because nextButton grades only the multi types. If every question is
                        // free text the map ends up empty, bind cannot find the first question,
                        // and error() closes the screen.
                        subtypes = arguments.get("subtypes") as ArrayList<String>

                        if (subtypes.contains("quizSocial")) {

                            surveyquiz.answerType = SurveyQuiz.AnswerType.SHOWEACHANSWER
                            removeFreeResponse(surveyquiz.questions)

                        } else if (subtypes.contains("quizSubmission")) {

                            surveyquiz.answerType = SurveyQuiz.AnswerType.SHOWRESULTS
                            removeFreeResponse(surveyquiz.questions)

                        }

                        if (value.size > 0) {

                            val tempQuestionList: Vector<SurveyQuiz.Question> = Vector()

                            for (question in surveyquiz.questions) {

                                // correctIndex holds answer positions; for example [0, 2] flags
                                // the first and third answers as correct, and nextButton later
                                // reads answer.correct.
                                if (question.value.type == SurveyQuiz.QuestionType.MULTICHOICE || question.value.type == SurveyQuiz.QuestionType.MULTISELECTION)
                                    for (index in question.value.correctIndex)
                                        question.value.answers[index].correct = true

                                // Copies the map key into title so randomizeQuestions can chain
                                // questions by title and rebuild the map.
                                question.value.title = question.key
                                tempQuestionList.add(question.value)
                            }

                            // With randomization, the map is replaced by a shuffled, possibly
                            // shorter, linear chain. Otherwise the progress bar is hidden and the
                            // feed's own branching through resultQuestion is kept.
                            if (surveyquiz.randomizeQuestions && tempQuestionList.size > 1) {

                                surveyquiz.questions = randomizeQuestions(
                                    tempQuestionList,
                                    surveyquiz.randomQuestionCount
                                )

                            } else progressBox.visibility = View.GONE

                            questions = surveyquiz.questions
                            build()

                        } else {
                            error(
                                "OCV - Feed",
                                "No questions found!",
                                "This feature had an issue, please leave a developer feedback!"
                            )
                        }


                    } else error(
                        "OCV - Feed",
                        "No questions found!",
                        "This feature had an issue, please leave a developer feedback!"
                    )
                } else
                error(
                    "OCV - Feed",
                    "Error in parsing data or no data found!",
                    "This feature had an issue, please leave a developer feedback!")
            }

            // Parser failure: leave the fragment and toast the message supplied by the parser.
            override fun error(error: String) {
                mAct.fragmentCoordinator.popBackStack()
                mAct.displayToast(error)
            }
        }

        SurveyQuizParser.parse(delegate, arguments.get("feed") as String)
    }

    /**
     * Shows the optional start dialog, binds the first question, and wires up the Next button. One
     * TextWatcher is shared by both text fields, and loading ends here.
     */
    fun build() {

        popupDialog(surveyquiz.startText)
        bind(surveyquiz.firstQuestion)


        if (!surveyquiz.randomizeQuestions) progressBox.visibility = View.GONE
        next.setOnClickListener { nextButton() }

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // A non-empty answer counts as complete. result becomes true, so nextButton skips
                // grading and advances to defaultResultQuestion. Clearing the text resets result
                // to null and hides the button.
                currentQuestion.content = s.toString()

                if (s.toString() != "") {

                    nextQuestion = currentQuestion.defaultResultQuestion
                    if (next.visibility == View.GONE) displayNext()
                    currentQuestion.result = true

                } else {
                    hideNext()
                    currentQuestion.result = null
                }

                clicked = true
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }

        shortAnswer.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done on the keyboard only hides it; returning false leaves the event unconsumed,
                // so the field's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mAct.hideKeyboard()
                }

                return false
            }
        })


        shortAnswer.addTextChangedListener(watcher)
        longAnswer.addTextChangedListener(watcher)

        mAct.stopLoading()
    }


    /**
     * Looks up the question by key, resets every input widget and the Next button to hidden, and
     * then reveals only the widget that matches the question type. For example, on question 2 of 4
     * with randomization, the bar animates to 50 and the counter reads "2 of 4".
     */
    fun bind(questionString: String) {

        recyclerView.isFocusable = false

        if (surveyquiz.randomizeQuestions)
            ObjectAnimator.ofInt(progressBar, "progress", calculateProgress())
                .setDuration(300)
                .start()

        val questionImageHolder = findViewById<ImageView>(R.id.imageHolder)
        val questionImageCardView = findViewById<CardView>(R.id.imageCardView)
        val multiSelectMessageTv = findViewById<TextView>(R.id.multiSelectMessage)
        val questionTV = findViewById<TextView>(R.id.question)
        val questionCounter = findViewById<TextView>(R.id.questionCounter)

        val string = "$questionCount of ${questions.size}"
        questionCounter.text = string

        // An unknown key, such as a title removed by removeFreeResponse, leaves the screen through
        // error().
        if (questions.containsKey(questionString)) {

            // Cleared so that a target from the previous question is never reused; it is set again
            // when this question is answered.
            nextQuestion = ""
            currentQuestion = questions.getValue(questionString)

            if (currentQuestion.isRequired) {
                questionTV.text = currentQuestion.text
            } else {
                questionTV.text = currentQuestion.text
            }

            // An empty URL hides the image card. Otherwise Glide loads the image into the holder,
            // bound to the activity's lifecycle.
            if (currentQuestion.imageURL != "") {

                Glide.with(mAct)
                    .load(currentQuestion.imageURL)
                    .into(questionImageHolder)
                questionImageCardView.visibility = View.VISIBLE

            } else questionImageCardView.visibility = View.GONE

            multiSelectMessageTv.visibility = View.GONE

            // Hide all inputs and the Next button first, so that only the widget for the new type
            // becomes visible.
            recyclerView.visibility = View.GONE
            shortAnswer.visibility = View.GONE
            longAnswer.visibility = View.GONE

            next.visibility = View.GONE

            var appColor = CoordinatorActivity.appColor

            when (currentQuestion.type) {

                MULTICHOICE, MULTISELECTION -> {

                    if (currentQuestion.type == MULTISELECTION)
                        multiSelectMessageTv.visibility = View.VISIBLE

                    handleMulti()

                }

                SHORTANSWER -> {

                    // Restores any previously typed content. Assigning the text fires the shared
                    // TextWatcher, which re-derives result and the Next button from that content.
                    val text1 = SpannableStringBuilder(currentQuestion.content)
                    shortAnswer.text = text1
                    shortAnswer.visibility = View.VISIBLE

                }
                LONGANSWER -> {

                    val text2 = SpannableStringBuilder(currentQuestion.content)
                    longAnswer.text = text2
                    longAnswer.visibility = View.VISIBLE
                }
                else -> error(
                    "OCV - Feed",
                    "Survey/Quiz Has an invalid QuestionType",
                    "This feature had an issue, please leave a developer feedback!"
                )

            }

        }

        else
            error(
                "OCV - Feed",
                "Survey/Quiz Could not reach the next question in the feed",
            "This feature had an issue, please leave a developer feedback!"
        )


        // Advances the counter after display, so the next bind shows the following number and
        // progress.
        questionCount++

        /**
         * set the scroll to top
         */
        scrollview.fullScroll(ScrollView.FOCUS_UP)
    }


    /**
     * Shows the answers as a list in a fresh random order; clicked is cleared so taps count again.
     */
    private fun handleMulti() {

        recyclerView.visibility = View.VISIBLE

        clicked = false
        list = randomizeAnswers()

        recyclerView.layoutManager = LinearLayoutManager(context)

        recyclerView.adapter = object : RecyclerView.Adapter<MultiChoiceViewHolder>() {

            override fun getItemViewType(position: Int): Int {
                // Picks the row shape by position: first is rounded at the top, last rounded at
                // the bottom, the rest square. With a single answer, position 0 matches first, so
                // that row is ROUND_TOP.
                return when (position) {
                    0 -> AnswerViewType.ROUND_TOP.ordinal
                    itemCount - 1 -> AnswerViewType.ROUND_BOTTOM.ordinal
                    else -> AnswerViewType.SQUARE.ordinal
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiChoiceViewHolder {

                // The view type is an enum ordinal, so values()[viewType] maps it back to the
                // shape.
                val type = AnswerViewType.values()[viewType]

                val rowResID = when (type) {
                    AnswerViewType.ROUND_TOP -> R.layout.survey_quiz_multiple_choice_rounded_top
                    AnswerViewType.ROUND_BOTTOM -> R.layout.survey_quiz_multiple_choice_rounded_bottom
                    else -> R.layout.survey_quiz_multiple_choice
                }
                val view = LayoutInflater.from(mAct).inflate(rowResID, parent, false)
                return MultiChoiceViewHolder(view)

            }

            override fun getItemCount(): Int {
                return list.size
            }

            override fun onBindViewHolder(holder: MultiChoiceViewHolder, position: Int) {

                // Before grading the button reads "Submit"; nextButton switches it to "Next".
                next.text = "Submit"

                // Recycled holders keep their status string, and this reapplies that status to the
                // row's look.
                holder.colorBackground(holder.status)

                val answer = list[position]

                holder.option.setOnClickListener {


                    val answerSelected = answer

                    if (!clicked) {

                        val question = currentQuestion

                        // Single choice: the chosen answer's resultQuestion decides where the
                        // survey branches. Any other marked option is unmarked and its visible row
                        // repainted, so at most one stays marked.
                        if (question.type == SurveyQuiz.QuestionType.MULTICHOICE) {

                            nextQuestion = answerSelected.resultQuestion

                            for (i in 0 until itemCount) {

                                val option = list[i]

                                if (option.marked && option != answerSelected) {

                                    val view = recyclerView.findViewHolderForAdapterPosition(i)

                                    (view as MultiChoiceViewHolder).colorBackground("unshow")
                                    option.marked = false

                                }

                            }

                            // Tapping the selected answer again deselects it and hides the Next
                            // button.
                            answerSelected.marked = !answerSelected.marked

                            if (answerSelected.marked) holder.colorBackground("selected")
                            else holder.colorBackground("unshow")

                            if (answerSelected.marked) {

                                if (next.visibility == View.GONE)
                                    displayNext()

                            } else {
                                if (next.visibility == View.VISIBLE)
                                    hideNext()
                            }

                        } else {

                            // Multi selection always continues to the question's default target.
                            // unique is true only when no other option is marked, so the button
                            // appears on the first selection and hides when the last one is
                            // removed. For example, with A marked, tapping B leaves the button as
                            // it is.
                            nextQuestion = question.defaultResultQuestion

                            var unique = true

                            for (option in list) if (option.marked && option != answerSelected) unique =
                                false

                            answerSelected.marked = !answerSelected.marked

                            if (unique && answerSelected.marked) displayNext()
                            else if (unique && !answerSelected.marked) hideNext()

                            if (answerSelected.marked) holder.colorBackground("selected")
                            else holder.colorBackground("unshow")
                        }

                    }
                }
                holder.option.text = answer.answerTitle
            }
        }
    }

    /**
     * Ordinals serve as RecyclerView view types, so the order of these constants is what
     * onCreateViewHolder decodes.
     */
    enum class AnswerViewType {
       ROUND_TOP, SQUARE, ROUND_BOTTOM
    }

    /**
     * Inner class, so it can use the fragment's resources; status remembers the last look applied
     * so that rebinding can restore it.
     */
    inner class MultiChoiceViewHolder(itemView: View) :
        BaseViewHolder(itemView) {

        lateinit var icon: MaterialIconView
        lateinit var option: Button
        lateinit var container: ViewGroup
        var status = "unshow"

        override fun bindViews() {
            option = findViewById(R.id.option)
            icon = findViewById(R.id.material_icon)
            container = findViewById(R.id.container)
        }


        /**
         * Applies one of four looks by status string, using fixed background tints. "unshow" uses
         * white and makes the icon INVISIBLE, which keeps its space. "correct" and "selected" show
         * a check with different tints, and "incorrect" shows a close icon. Any other string is
         * stored but changes nothing.
         */
        fun colorBackground(statusIn: String) {

            status = statusIn

            when (statusIn) {

                "incorrect" -> {
                    option.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FF8585"))
                    icon.visibility = View.VISIBLE
                    icon.setIcon(MaterialDrawableBuilder.IconValue.CLOSE)
                }

                "unshow" -> {
                    option.backgroundTintList = resources.getColorStateList(R.color.white)
                    icon.visibility = View.INVISIBLE
                }

                "correct" -> {
                    option.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#88DE85"))
                    icon.visibility = View.VISIBLE
                    icon.setIcon(MaterialDrawableBuilder.IconValue.CHECK)
                }

                "selected" -> {
                    option.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#DCDFE4"))
                    icon.visibility = View.VISIBLE
                    icon.setIcon(MaterialDrawableBuilder.IconValue.CHECK)
                }
            }
        }
    }

    private fun calculateProgress(): Int {

        // Floating-point division avoids integer truncation. For example, 1 of 3 gives 33.33,
        // which rounds to 33, and 2 of 3 rounds to 67.
        val temp = (questionCount * 100.0).div(questions.size)

        return temp.roundToInt()

    }

    private fun popupDialog(text: String) {

        // An empty text shows no dialog; otherwise the text goes into a scrollable layout in an
        // untitled OCVDialog.
        if (text != "") {

            val view = LayoutInflater.from(mAct).inflate(
                R.layout.dialog_layout_survey_quiz,
                null,
                false
            ) as ScrollView

            val textView = view.findViewById<AppCompatTextView>(R.id.dialog_text)
            textView.text = text
            OCVDialog.createDialog(mAct, "", view)

        }
    }

    /**
     * Builds a shuffled copy by repeatedly drawing a random remaining element. With 3 answers it
     * picks from 3, then 2, then 1. The question's own answers keep their order.
     */
    private fun randomizeAnswers(): Vector<SurveyQuiz.Answer> {

        val tempList: Vector<SurveyQuiz.Answer> = Vector()
        tempList.addAll(currentQuestion.answers)

        val randomlist = Vector<SurveyQuiz.Answer>()

        var count = tempList.size - 1

        while (count >= 0) {
            var index = 0;

            // Math.random is in [0,1), so index lies in [0, count]; once one item remains, index
            // stays 0.
            if (count != 0) index = (Math.random() * (count + 1)).toInt();
            randomlist.add(tempList.elementAt(index));
            tempList.removeAt(index);
            count--
        }
        return randomlist
    }

    /**
     * Draws count random questions without repeats and links them in draw order. Each question's
     * defaultResultQuestion and all of its answers' resultQuestion point to the next title, and
     * the last one points to "". Callers pass at least two questions, so the drawn list is never
     * empty.
     */
    private fun randomizeQuestions(
        questionList: Vector<SurveyQuiz.Question>,
        randomQuestionCount: Int
    ):
            HashMap<String, SurveyQuiz.Question> {

        val listCopy: Vector<SurveyQuiz.Question> = Vector()
        listCopy.addAll(questionList)

        val tempList: Vector<SurveyQuiz.Question> = Vector()
        val questionsByTitle = HashMap<String, SurveyQuiz.Question>()

        val count: Int

        // A count of zero or less, or one larger than the pool, means use every question.
        if ((randomQuestionCount <= 0) || (randomQuestionCount > questionList.size))
            count = questionList.size
        else count = randomQuestionCount

        // For example, with 5 questions and a count of 3, stopValue is 2, so positions 4, 3 and 2
        // make exactly three draws.
        val stopValue = questionList.size - count

        var position = questionList.size - 1

        while (position >= stopValue) {
            var index = 0

            if (position != 0) index = (Math.random() * (position + 1)).toInt()
            tempList.add(listCopy.elementAt(index))
            listCopy.removeAt(index)
            position--
        }

        // Side effect: the survey now starts at the first drawn question.
        surveyquiz.firstQuestion = tempList.firstElement().title


        for (currentIndex in tempList.indices) {

            val question = tempList[currentIndex]

            if (currentIndex != tempList.size - 1)
                question.defaultResultQuestion = tempList[currentIndex + 1].title

            else question.defaultResultQuestion = ""

            // Overwriting every answer's target removes branching, so randomized quizzes always
            // follow the drawn order.
            for (answer in question.answers) answer.resultQuestion =
                question.defaultResultQuestion

            questionsByTitle[question.title] = question

        }

        return questionsByTitle

    }

    private fun removeFreeResponse(questions: HashMap<String, SurveyQuiz.Question>) {

        // Removing through the iterator changes the map in place while looping without a
        // ConcurrentModificationException.
        val iterator = questions.iterator()

        while (iterator.hasNext()) {

            val question = iterator.next()

            if (question.value.type == SurveyQuiz.QuestionType.SHORTANSWER || question.value.type == SurveyQuiz.QuestionType.LONGANSWER) {
                iterator.remove()
            }
        }
    }

    fun displayNext() {
        next.startAnimation(fadeInAnim)
        next.visibility = View.VISIBLE
    }

    /**
     * Only animates when the button is visible, so repeated calls do not replay the fade-out.
     */
    fun hideNext() {
        if (next.visibility == View.VISIBLE) {
            next.startAnimation(fadeOutAnim)
            next.visibility = View.GONE
        }
    }

    /**
     * Works in two phases. While result is null, the first press grades the selection; in
     * SHOWEACHANSWER mode the screen then stays on the question to show colours, and the next
     * press advances. Text questions already have a result from the watcher, so they go straight
     * to progressNextQuestion.
     */
    private fun nextButton() {
        next.text = "Next"

        if (currentQuestion.result == null) {

            clicked = true


            when (currentQuestion.type) {

                SurveyQuiz.QuestionType.MULTICHOICE -> {


                    // Starts as correct; any marked wrong answer turns it false.
                    currentQuestion.result = true

                    for (index in 0 until list.size) {
                        val answer = list[index]

                        var answerState = ""
                        val view =
                            recyclerView.findViewHolderForAdapterPosition(index) as MultiChoiceViewHolder

                        if (answer.correct) {
                            answerState = "correct"
                            if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER) {
                                if (answer.marked) popupDialog(answer.answerPopup)
                            } else answerState = ""

                        } else if (!answer.correct && answer.marked) {

                            // A marked wrong answer shows its popup in every answer mode; only the
                            // colouring depends on SHOWEACHANSWER.
                            popupDialog(answer.answerPopup)
                            answerState = "incorrect"

                            currentQuestion.result = false


                        } else answerState = ""

                        if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER && answerState != "")
                            view.colorBackground(answerState)
                    }

                    // SHOWEACHANSWER stays on the question so the colours can be seen, because
                    // result is now set and the next press advances; other modes advance at once.
                    if (
                        surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER
                    )
                    else progressNextQuestion()
                }


                MULTISELECTION -> {

                    currentQuestion.result = true

                    for (index in 0 until list.size) {

                        val answer = list[index]

                        val view =
                            recyclerView.findViewHolderForAdapterPosition(index) as MultiChoiceViewHolder


                        // Correct only when the marked set exactly equals the correct set. For
                        // example, with correct {A, C} and marked {A, B}, B is marked wrong and C
                        // is missed, so result is false.
                        if (answer.correct && answer.marked) {

                            if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER)
                                view.colorBackground("correct")

                        } else if (!answer.correct && answer.marked ||
                            (answer.correct && !answer.marked)
                        ) {

                            if (surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER)
                                view.colorBackground("incorrect")

                            currentQuestion.result = false

                        }

                    }

                    if (
                        surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER ||
                        surveyquiz.answerType == SurveyQuiz.AnswerType.SHOWEACHANSWER
                    )
                    else progressNextQuestion()
                }

                else -> {
                }

            }
        } else progressNextQuestion()
    }

    /**
     * Logs the detail, then leaves the screen and shows the user-facing message.
     */
    private fun error(logType: String, logcatMessage: String, surveyquizMessage: String) {
        OCVLog.e(
            logType,
            logcatMessage
        )

        mAct.fragmentCoordinator.popBackStack()
        mAct.displayToast(surveyquizMessage)

    }

    private fun progressNextQuestion() {

        var next = nextQuestion

        // Randomized quizzes follow the linear chain. Their answers' resultQuestion was set to the
        // same default, so nextQuestion points the same way.
        if (surveyquiz.randomizeQuestions)
            next = currentQuestion.defaultResultQuestion

        if (next != "") bind(nextQuestion)
        else {

            // An empty target ends the quiz: this fragment is popped and the results screen
            // receives the graded survey and the original arguments.
            mAct.fragmentCoordinator.popBackStack()

            mAct.fragmentCoordinator.newFragment(
                SurveyQuizResultFragment.newInstance(OCVArgs(
                    Pair("surveyquiz", surveyquiz),
                    Pair("title", arguments.get("title")),
                    Pair("analyticsID", arguments.get("analyticsID")),
                    Pair("subtypes", subtypes),
                    Pair("feed", arguments.get("feed"))
                ), mAct)
            )

        }
    }

    companion object {
        /**
         * Stores the arguments as a serializable under the "args" key and attaches the activity
         * before the fragment is returned.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {

            val base = SurveyQuizFragment()

            base.setCoordinatorAct(activity)
            val bundle = Bundle()
            base.setArguments(bundle.apply {
                putSerializable("args", args)
            })
            return base
        }
    }

    /**
     * Clicks are handled by listeners set in build and in the adapter; this override does nothing.
     */
    override fun onClick(v: View?) {

    }

}
