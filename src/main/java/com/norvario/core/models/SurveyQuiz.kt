/*
 * Mutable, Serializable model of a survey or quiz. Questions sit in a string-keyed map, and each
 * Question keeps its Answers and correct indices in Vectors. Every field starts empty, zero, false
 * or INVALID, so a freshly built object has no usable content until it is filled in.
 */
package com.norvario.core.models

import java.io.Serializable
import java.util.HashMap
import java.util.Vector

class SurveyQuiz: Serializable {

    var title: String = ""
    var startText: String = ""
    var completionText: String = ""

    var questions = HashMap<String, Question>()
    /**
     * A plain string; nothing here checks that it matches a key in questions.
     */
    var firstQuestion = ""
    var answerType: AnswerType = AnswerType.INVALID
    var randomizeQuestions: Boolean = false
    var randomQuestionCount = 0

    class Answer: Serializable {
        var answerTitle: String = ""
        var resultQuestion: String = ""
        var answerPopup: String = ""
        var correct = false
        var marked = false

    }

    class Question: Serializable {
        var title: String = ""
        var text: String = ""
        var imageURL: String = ""
        var content: String = ""
        var type: QuestionType = QuestionType.INVALID
        var answers: Vector<Answer> = Vector()
        var defaultResultQuestion: String = ""
        var correctIndex: Vector<Int> = Vector()
        var isRequired: Boolean = false
        /**
         * Nullable, so "not set" stays distinct from an explicit true or false.
         */
        var result: Boolean? = null
    }

    enum class QuestionType {
        INVALID, MULTICHOICE, MULTISELECTION, SHORTANSWER, LONGANSWER
    }

    enum class AnswerType {
        INVALID, SHOWEACHANSWER, SHOWRESULTS, NOSHOW
    }
}
