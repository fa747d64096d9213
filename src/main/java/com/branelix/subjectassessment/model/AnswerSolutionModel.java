/*
 * Immutable record of one answered question, kept for review: the question text and image
 * reference, four option strings, the chosen answer, the correct answer and a status string. All
 * of it is fixed at construction and read back through getters.
 */
package com.branelix.subjectassessment.model;

public class AnswerSolutionModel {
    /**
     * All eleven fields are final and set only in the constructor, so changing a value means
     * building a new instance; no field is checked, so any of them may be null.
     */
    final String SlNo;
    final String QuestionId;
    final String QuestionName;
    final String QuestionImage;
    final String OptionA;
    final String OptionB;
    final String OptionC;
    final String OptionD;
    final String SelectedAnswer;
    final String CorrectAnswer;
    final String Status;

    /**
     * Arguments are assigned by position, so swapping two String arguments still compiles but
     * silently mixes values, for example passing selectedAnswer where correctAnswer belongs.
     */
    public AnswerSolutionModel(String slNo, String questionId, String questionName, String questionImage,
                               String optionA, String optionB, String optionC, String optionD, String selectedAnswer,
                               String correctAnswer,String status) {
        this.SlNo = slNo;
        this.QuestionId = questionId;
        this.QuestionName = questionName;
        this.QuestionImage = questionImage;
        this.OptionA = optionA;
        this.OptionB = optionB;
        this.OptionC = optionC;
        this.OptionD = optionD;
        this.SelectedAnswer = selectedAnswer;
        this.CorrectAnswer = correctAnswer;
        Status = status;

    }

    public String getSlNo() {
        return SlNo;
    }

    public String getOptionA() {
        return OptionA;
    }

    public String getCorrectAnswer() {
        return CorrectAnswer;
    }

    public String getOptionB() {
        return OptionB;
    }

    public String getOptionC() {
        return OptionC;
    }

    public String getOptionD() {
        return OptionD;
    }

    public String getQuestionId() {
        return QuestionId;
    }

    public String getQuestionImage() {
        return QuestionImage;
    }

    public String getQuestionName() {
        return QuestionName;

    }

    public String getSelectedAnswer() {
        return SelectedAnswer;
    }

    public String getStatus() {
        return Status;
    }
}
