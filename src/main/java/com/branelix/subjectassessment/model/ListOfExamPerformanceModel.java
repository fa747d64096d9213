/*
 * Immutable summary row for one taken exam. It holds the subject and category, exam name, date and
 * time, the right, wrong and skipped totals, time taken and the assessment id, all as final
 * Strings set once by the constructor.
 */
package com.branelix.subjectassessment.model;

public class ListOfExamPerformanceModel {
    final String SubjectName;
    final String CategoryName;
    final String CategoryId;
    final String ExamName;
    final String ExamDate;
    /**
     * The totals are Strings, so comparing or adding them needs parsing; compared as text, "7"
     * sorts after "10".
     */
    final String TotalRight;
    final String TotalWrong;
    final String TotalSkip;
    final String ExamTime;
    final String TotalTimeTaken;
    final String AssessmentId;

    /**
     * Eleven String parameters are assigned by position, so each call must follow this exact
     * order: subject, category name, category id, exam name, date, right, wrong, skip, time, time
     * taken, id. A swap still compiles.
     */
    public ListOfExamPerformanceModel(String subjectName, String categoryName, String categoryId, String examName,
                                      String examDate, String totalRight, String totalWrong,
                                      String totalSkip, String examTime, String totalTimeTaken, String assessmentId) {
        this.SubjectName = subjectName;
        this.CategoryName = categoryName;
        CategoryId = categoryId;
        ExamName = examName;
        ExamDate = examDate;
        TotalRight = totalRight;
        TotalWrong = totalWrong;
        TotalSkip = totalSkip;
        ExamTime = examTime;
        TotalTimeTaken = totalTimeTaken;
        AssessmentId = assessmentId;
    }

    public String getExamName() {
        return ExamName;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public String getExamDate() {
        return ExamDate;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getTotalRight() {
        return TotalRight;
    }

    public String getTotalSkip() {
        return TotalSkip;
    }

    public String getTotalWrong() {
        return TotalWrong;
    }

    public String getTotalTimeTaken() {
        return TotalTimeTaken;
    }

    public String getExamTime() {
        return ExamTime;
    }

    public String getAssessmentId() {
        return AssessmentId;
    }
}
