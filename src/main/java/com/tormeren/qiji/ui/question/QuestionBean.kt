package com.tormeren.qiji.ui.question

/**
 * The questionnaire read from the asset app_question.json: a subject number and its questions.
 */
class QuestionBean(val subject: Int, val questions: List<Question>)

class Question(val title: String, val answers: List<Answer>)

/** nextQuestion is the 1-based number of the question that follows; 0 or less ends it. */
class Answer(val content: String, val nextQuestion: Int)
