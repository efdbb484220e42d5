/*
 * Reads a JSON feed token by token with Jackson's streaming parser and builds at most one
 * SurveyQuiz from it. The walk goes from the top-level object into its "data" object, then into
 * the "questions" object, each question's fields, and its "answers" array. Every level runs its
 * own loop that advances until its matching end token or a null token. The single `current`
 * variable carries the parser position from an inner loop back to the loop that encloses it. The
 * companion parse starts the parser on AsyncTask's thread pool and hands the resulting vector to a
 * ReturnDelegate.
 */
package com.norvario.core.parsers

import android.os.AsyncTask
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.SurveyQuiz
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import java.io.IOException
import java.util.Locale
import java.util.Vector

/**
 * Parser to handle SurveyQuiz data from feed
 */
class SurveyQuizParser(onPreExecute: Delegate?, doInBackground: Delegate?, onPostExecute: ReturnDelegate<Vector<SurveyQuiz>>, feed: String) :

        BaseParser<SurveyQuiz>(onPreExecute, doInBackground, onPostExecute, feed) {

    /**
     * Accepts the feed and returns a Vector of model objects
     * @param feed a string to the feed to parse
     * @return Vector containing at most 1 Quiz
     */
    override fun parse(feed:String): Vector<SurveyQuiz> {
        // Stays empty when the feed has no tokens, when it does not start with an object, or when
        // an IOException stops the walk before the quiz is added.
        val vector = Vector<SurveyQuiz>()
        // One quiz is filled in during the whole walk and is added to the vector only once the
        // top-level loop has finished.
        val quiz = SurveyQuiz()

        val factory = JsonFactory()

        try {
            // Each nextToken() call below moves one token forward, and parser.text and
            // parser.currentName refer to the token that was returned last.
            val parser = factory.createJsonParser(getSourceString(feed))

            // Empty input makes the first nextToken() return null, so the method returns the empty
            // vector at once.
            var current: JsonToken? = parser.nextToken() ?: return vector
            // A top-level array or scalar skips the whole walk, so no quiz is added.
            if (current === JsonToken.START_OBJECT) {
                current = parser.nextToken()
                // Looks only at field names at this level; the value of each field is consumed by
                // its branch or stepped over by the advance at the bottom of this loop.
                while (current != null && current !== JsonToken.END_OBJECT) {
                    if (current === JsonToken.FIELD_NAME) {
                        val fieldName = parser.currentName
                        fieldName?.let {
                            // Unknown keys do nothing here, so their value becomes the next token
                            // the loop sees. For "appID" the value token is read and thrown away.
                            when (fieldName) {

                                "appID" -> parser.nextToken()

                                "_id" -> {
                                    // The "_id" value is skipped. If it is an object, tokens are
                                    // consumed up to the first END_OBJECT, and the outer loop then
                                    // steps past it. For example, {"k":"v"} consumes FIELD_NAME,
                                    // VALUE_STRING and END_OBJECT.
                                    current = parser.nextToken()
                                    if (current != null && current === JsonToken.START_OBJECT) {
                                        while (current != null && current !== JsonToken.END_OBJECT) {
                                            current = parser.nextToken()
                                        }
                                    }
                                }

                                "data" -> {
                                    // "data" holds every quiz setting; only an object value is
                                    // walked, with the same field-name loop pattern as the level
                                    // above.
                                    current = parser.nextToken()
                                    if (current != null && current === JsonToken.START_OBJECT) {
                                        current = parser.nextToken()
                                        while (current != null && current !== JsonToken.END_OBJECT) {
                                            if (current === JsonToken.FIELD_NAME) {
                                                val subFieldName = parser.currentName
                                                subFieldName?.let {
                                                    when (subFieldName) {

                                                        "startText" -> {
                                                            // nextToken() is called inside the condition, so the
                                                            // value is consumed whether or not it is a string;
                                                            // only a string is stored.
                                                            if (subFieldName.equals("startText") && parser.nextToken() === JsonToken.VALUE_STRING) {
                                                                quiz.startText = parser.text
                                                            }
                                                        }

                                                        "firstQuestionKey" -> {
                                                            if (subFieldName.equals("firstQuestionKey") && parser.nextToken() === JsonToken.VALUE_STRING) {
                                                                // The key is stored as quiz.firstQuestion.
                                                                quiz.firstQuestion = parser.text
                                                            }
                                                        }

                                                        "randomizeQuestions" -> {
                                                            // Accepts either the JSON literal true or a string
                                                            // that lowercases to "true". Any other value,
                                                            // including false, leaves the model's current value
                                                            // in place.
                                                            var checker = parser.nextToken()
                                                            if (checker === JsonToken.VALUE_TRUE) {
                                                                quiz.randomizeQuestions = true
                                                            }
                                                            if (checker === JsonToken.VALUE_STRING) {
                                                                // Locale.ENGLISH keeps the lowercasing independent
                                                                // of the device locale, so "TRUE" always becomes
                                                                // "true".
                                                                val lowerBool = parser.text.lowercase(Locale.ENGLISH)
                                                                if ("true" == lowerBool) {
                                                                    quiz.randomizeQuestions = true
                                                                }
                                                            }
                                                        }

                                                        "randomQuestionCount" -> {
                                                            // Takes either an integer token or a numeric string.
                                                            // "5" sets 5, while "five" or a float leaves the
                                                            // count unchanged.
                                                            val theNext = parser.nextToken()
                                                            if (theNext === JsonToken.VALUE_STRING) {
                                                                parser.text.toIntOrNull()?.let { quiz.randomQuestionCount = it }
                                                            }
                                                            if (theNext === JsonToken.VALUE_NUMBER_INT) {
                                                                quiz.randomQuestionCount = parser.intValue
                                                            }
                                                        }

                                                        "questions" -> {
                                                            // Questions arrive as an object keyed by question
                                                            // key, not as an array. A value that is not an
                                                            // object is left for the enclosing loop to step
                                                            // over.
                                                            if (subFieldName.equals("questions") && parser.nextToken() === JsonToken.START_OBJECT) {
                                                                current = parser.nextToken()
                                                                while (current != null && current !== JsonToken.END_OBJECT) {
                                                                    if (current === JsonToken.FIELD_NAME) {
                                                                        // each field name is the key of a question
                                                                        val question = SurveyQuiz.Question()
                                                                        // Requires SurveyQuiz to start with a non-null
                                                                        // questions map. The question is registered under
                                                                        // its key before its fields are read, so a question
                                                                        // whose value is not an object stays in the map with
                                                                        // default fields.
                                                                        quiz.questions!![parser.currentName] = question

                                                                        // Reads the value that follows the question key;
                                                                        // only an object value is walked for fields.
                                                                        val next = parser.nextToken()
                                                                        if (next === JsonToken.START_OBJECT) {
                                                                            current = parser.nextToken()
                                                                            // Walks the question's own fields until the question
                                                                            // object closes.
                                                                            while (current != null && current !== JsonToken.END_OBJECT) {
                                                                                if (current === JsonToken.FIELD_NAME) {
                                                                                    val qFieldName = parser.currentName
                                                                                    qFieldName?.let {
                                                                                        when (qFieldName) {

                                                                                            "question" -> {
                                                                                                if (qFieldName.equals("question") && parser.nextToken() === JsonToken.VALUE_STRING) {
                                                                                                    // Only a string value becomes the question text.
                                                                                                    question.text = parser.text
                                                                                                }
                                                                                            }

                                                                                            "imageURL" -> {
                                                                                                if (qFieldName.equals("imageURL") && parser.nextToken() === JsonToken.VALUE_STRING) {
                                                                                                    // Only a string value is stored as the question's
                                                                                                    // imageURL.
                                                                                                    question.imageURL = parser.text
                                                                                                }
                                                                                            }

                                                                                            "type" -> {
                                                                                                if (qFieldName.equals("type") && parser.nextToken() === JsonToken.VALUE_STRING) {
                                                                                                    // Matches the string against the QuestionType enum
                                                                                                    // names without regard to case, because the text is
                                                                                                    // uppercased with Locale.ENGLISH. For example, "abc"
                                                                                                    // is compared as "ABC"; if no enum name matches, the
                                                                                                    // type keeps its current value.
                                                                                                    SurveyQuiz.QuestionType.values().firstOrNull { it.name == parser.text.uppercase(Locale.ENGLISH) }?.let { question.type = it }
                                                                                                }
                                                                                            }

                                                                                            "answers" -> {
                                                                                                // Each object in the answers array becomes one
                                                                                                // Answer. Elements that are not objects are stepped
                                                                                                // over by the advance at the bottom of this loop.
                                                                                                if (qFieldName.equals("answers") && parser.nextToken() === JsonToken.START_ARRAY) {
                                                                                                    current = parser.nextToken()
                                                                                                    while (current != null && current !== JsonToken.END_ARRAY) {
                                                                                                        if (current === JsonToken.START_OBJECT) {
                                                                                                            current = parser.nextToken()
                                                                                                            // Created before its fields are read, so an empty
                                                                                                            // object still adds an Answer that keeps its default
                                                                                                            // fields.
                                                                                                            val answer = SurveyQuiz.Answer()
                                                                                                            while (current != null && current !== JsonToken.END_OBJECT) {
                                                                                                                if (current === JsonToken.FIELD_NAME) {
                                                                                                                    val aFieldName = parser.currentName
                                                                                                                    aFieldName?.let {
                                                                                                                        when (aFieldName) {
                                                                                                                            "answerTitle" -> if (parser.nextToken() === JsonToken.VALUE_STRING) {
                                                                                                                                // Only a string value is stored as the answer's
                                                                                                                                // title.
                                                                                                                                answer.answerTitle = parser.text
                                                                                                                            }

                                                                                                                            "answerPopup" -> if (parser.nextToken() === JsonToken.VALUE_STRING) {
                                                                                                                                // Only a string value is stored as the answer's
                                                                                                                                // popup text.
                                                                                                                                answer.answerPopup = parser.text
                                                                                                                            }

                                                                                                                            "resultQuestion" -> if (parser.nextToken() === JsonToken.VALUE_STRING) {
                                                                                                                                // Only a string value is stored as this answer's
                                                                                                                                // resultQuestion.
                                                                                                                                answer.resultQuestion = parser.text
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                                // After a consumed string value, this lands on the
                                                                                                                // next field name or on the answer's END_OBJECT.
                                                                                                                current = parser.nextToken()
                                                                                                            }
                                                                                                            // Answers are appended in array order.
                                                                                                            question.answers.add(answer)
                                                                                                        }
                                                                                                        // Moves past the answer's END_OBJECT onto the next
                                                                                                        // element or onto END_ARRAY.
                                                                                                        current = parser.nextToken()
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                            "isRequired" -> {
                                                                                                // Only the exact string "false" clears isRequired. A
                                                                                                // JSON boolean false, "False" or any other value
                                                                                                // leaves the model's value as it is.
                                                                                                if (qFieldName.equals("isRequired") && parser.nextToken() === JsonToken.VALUE_STRING && "false" == parser.text) {
                                                                                                    question.isRequired = false
                                                                                                }
                                                                                            }

                                                                                            "defaultResultQuestion" -> {
                                                                                                if (qFieldName.equals("defaultResultQuestion") && parser.nextToken() === JsonToken.VALUE_STRING) {
                                                                                                    // Only a string value is stored as
                                                                                                    // defaultResultQuestion.
                                                                                                    question.defaultResultQuestion = parser.text
                                                                                                }
                                                                                            }


                                                                                            "correctIndex" -> {
                                                                                                // Accepts a single integer, a numeric string, or an
                                                                                                // array that mixes both. Each value is appended, so
                                                                                                // a question can hold several correct indexes. For
                                                                                                // example, [0,"2","x"] adds 0 and 2 and skips "x".
                                                                                                val tokenCheck = parser.nextToken()
                                                                                                if (tokenCheck === JsonToken.VALUE_STRING) {
                                                                                                    parser.text.toIntOrNull()?.let { question.correctIndex.add(it) }
                                                                                                }
                                                                                                if (tokenCheck === JsonToken.VALUE_NUMBER_INT) {
                                                                                                    question.correctIndex.add(parser.intValue)
                                                                                                }
                                                                                                if (tokenCheck === JsonToken.START_ARRAY) {
                                                                                                    var nextCheck = parser.nextToken()
                                                                                                    // Reads array elements until END_ARRAY; elements
                                                                                                    // that are neither integers nor strings are ignored.
                                                                                                    while (nextCheck != null && nextCheck !== JsonToken.END_ARRAY) {
                                                                                                        if (nextCheck === JsonToken.VALUE_NUMBER_INT) {
                                                                                                            question.correctIndex.add(parser.intValue)
                                                                                                        }
                                                                                                        if (nextCheck === JsonToken.VALUE_STRING) {
                                                                                                            parser.text.toIntOrNull()?.let { question.correctIndex.add(it) }
                                                                                                        }
                                                                                                        nextCheck = parser.nextToken()
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                }
                                                                                // Moves inside the question object, from a consumed
                                                                                // value to the next field name or to the closing
                                                                                // END_OBJECT.
                                                                                current = parser.nextToken()
                                                                            }
                                                                        }
                                                                    }
                                                                    // After a question's END_OBJECT, this moves to the
                                                                    // next question key or to the END_OBJECT that closes
                                                                    // "questions".
                                                                    current = parser.nextToken()
                                                                }
                                                            }
                                                        }

                                                        "completionText" -> {
                                                            if (subFieldName.equals("completionText") && parser.nextToken() == JsonToken.VALUE_STRING) {
                                                                // Only a string value is stored as the quiz's
                                                                // completionText.
                                                                quiz.completionText = parser.text
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                            // Advances inside "data", stepping over values that no
                                            // branch consumed.
                                            current = parser.nextToken()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Advances at the top level; the top-level loop ends on the END_OBJECT that
                    // matches the one it started on.
                    current = parser.nextToken()
                }
                // Reached once per successful walk, so the vector holds either zero quizzes or
                // one.
                vector.add(quiz)
            }
        } catch (ie: IOException) {
            // Jackson's syntax errors are IOExceptions, so malformed JSON ends up here too. The
            // partly filled quiz is dropped and the empty vector is returned.
            OCVLog.e("OCV - Parse Error", "Error parsing Map: " + ie.message)
        }

        return vector

    }


    companion object {
        /**
         * Passes no pre-execute or background delegates, so only the result delegate is called.
         * THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queueing on the
         * default serial executor.
         */
        fun parse(delegate: ReturnDelegate<Vector<SurveyQuiz>>, feed: String) {
            SurveyQuizParser(
                null,
                null,
                delegate,
                feed
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

}
