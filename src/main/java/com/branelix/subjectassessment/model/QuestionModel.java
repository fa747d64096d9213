/*
 * Mutable question record: id, text, optional image, mode, four option strings, correct answer,
 * solution text and image, mark, context book, category, subject and subcategory ids, a status and
 * an int duration. It is created with the implicit no-argument constructor and filled by setters,
 * and nothing checks that the correct answer matches one of the options or that the ids are
 * present.
 */
package com.branelix.subjectassessment.model;

public class QuestionModel {
    String Question_Id;
    String Question;
    String QuestionImg;
    String QuestionMode;
    /**
     * Correct_Answer is held separately from the options and is never compared with Option_A
     * through Option_D here, so any matching is left to the caller.
     */
    String Correct_Answer;
    String SubCateId;
    String Option_A;
    String Option_B;
    String Option_C;
    String Option_D;
    /**
     * solutionImg and solutionText start lowercase, unlike the other fields, so their setters use
     * this. to reach the field past the same-named parameter.
     */
    String solutionImg;
    String solutionText;
    /**
     * QuestionMark is a String, so summing marks across questions requires parsing each value.
     */
    String QuestionMark;
    String Contextbook;
    String Cate_Id;
    String Subject_Id;
    String Status;

    /**
     * Duration is the only int field and reads 0 until setDuration is called, while every String
     * field reads null when unset.
     */
    int Duration;


    public String getOption_A() {
        return Option_A;
    }

    public String getCorrect_Answer() {
        return Correct_Answer;
    }

    public void setSubCateId(String subCateId) {
        SubCateId = subCateId;
    }

    public String getOption_B() {
        return Option_B;
    }

    public String getOption_C() {
        return Option_C;
    }

    public String getOption_D() {
        return Option_D;
    }

    public String getQuestion() {
        return Question;
    }

    public String getQuestion_Id() {
        return Question_Id;
    }

    public String getQuestionImg() {
        return QuestionImg;
    }

    public String getQuestionMode() {
        return QuestionMode;
    }

    public String getSolutionImg() {
        return solutionImg;
    }

    public String getCate_Id() {
        return Cate_Id;
    }

    public String getSubject_Id() {
        return Subject_Id;
    }

    public String getSolutionText() {
        return solutionText;
    }

    public void setCate_Id(String cate_Id) {
        Cate_Id = cate_Id;
    }

    public void setCorrect_Answer(String correct_Answer) {
        Correct_Answer = correct_Answer;
    }

    public String getContextbook() {
        return Contextbook;
    }

    public void setOption_A(String option_A) {
        Option_A = option_A;
    }

    public void setOption_B(String option_B) {
        Option_B = option_B;
    }

    public void setOption_C(String option_C) {
        Option_C = option_C;
    }

    public void setOption_D(String option_D) {
        Option_D = option_D;
    }

    public String getSubCateId() {
        return SubCateId;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public int getDuration() {
        return Duration;
    }

    public void setQuestion_Id(String question_Id) {
        Question_Id = question_Id;
    }

    public void setQuestionImg(String questionImg) {
        QuestionImg = questionImg;
    }

    public void setQuestionMode(String questionMode) {
        QuestionMode = questionMode;
    }

    public String getQuestionMark() {
        return QuestionMark;
    }

    public void setSolutionImg(String solutionImg) {
        this.solutionImg = solutionImg;
    }

    public void setContextbook(String contextbook) {
        Contextbook = contextbook;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public void setQuestionMark(String questionMark) {
        QuestionMark = questionMark;
    }

    public void setSolutionText(String solutionText) {
        this.solutionText = solutionText;
    }

    public void setSubject_Id(String subject_Id) {
        Subject_Id = subject_Id;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
