/*
 * Mutable entry describing one assigned assessment: name, created and due dates, duration, id,
 * subject id and name, total marks, total questions and a status. Every field is a String, filled
 * through setters after the empty constructor.
 */
package com.branelix.subjectassessment.model;

public class ListOfAssessmentModel {
    String AssessmentName;
    /**
     * Dates are stored as the text received; ordering or comparing the create and due dates needs
     * parsing outside this class.
     */
    String AssessmentCreateDate;
    String AssessmentDueDate;
    /**
     * Duration, marks and question counts are Strings, not numbers, so a caller doing arithmetic
     * must parse them and handle null or non-numeric text itself.
     */
    String Duration;
    String AssessmentId;
    String SubjectId;
    String TotalMarks;
    String TotalQuestions;
    String SubjectName;
    /**
     * Status is a free String with no fixed set of values enforced here; it is null until
     * setStatus is called.
     */
    String Status;

    public ListOfAssessmentModel() {

    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getDuration() {
        return Duration;
    }

    public String getAssessmentCreateDate() {
        return AssessmentCreateDate;
    }

    public String getAssessmentDueDate() {
        return AssessmentDueDate;
    }

    public String getAssessmentId() {
        return AssessmentId;
    }

    public String getAssessmentName() {
        return AssessmentName;
    }

    public String getSubjectId() {
        return SubjectId;
    }

    public String getTotalMarks() {
        return TotalMarks;
    }

    public String getTotalQuestions() {
        return TotalQuestions;
    }

    public void setAssessmentCreateDate(String assessmentCreateDate) {
        AssessmentCreateDate = assessmentCreateDate;
    }

    public void setAssessmentDueDate(String assessmentDueDate) {
        AssessmentDueDate = assessmentDueDate;
    }

    public void setAssessmentId(String assessmentId) {
        AssessmentId = assessmentId;
    }

    public void setAssessmentName(String assessmentName) {
        AssessmentName = assessmentName;
    }

    public void setSubjectId(String subjectId) {
        SubjectId = subjectId;
    }

    public void setTotalMarks(String totalMarks) {
        TotalMarks = totalMarks;
    }

    public void setTotalQuestions(String totalQuestions) {
        TotalQuestions = totalQuestions;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
