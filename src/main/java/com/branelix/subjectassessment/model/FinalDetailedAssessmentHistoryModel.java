/*
 * Mutable record of one finished assessment: its type, id, exam name, date and start time, time
 * taken, the right, skipped and wrong counts, and the subject, category and subcategory as both
 * ids and names. Instances come from the no-argument constructor and are filled field by field
 * through setters, with no check that the counts or ids agree with each other.
 */
package com.branelix.subjectassessment.model;

public class FinalDetailedAssessmentHistoryModel {
    String TypeOfAssessment;
    String AssessmentId;
    /**
     * The three ids and three counts are ints, so any left unset read back as 0; callers cannot
     * tell an unset id from a real id 0.
     */
    int SubCategory_Id;
    /**
     * The counts are independent and no total is stored, so a total such as 7 right + 2 skipped +
     * 1 wrong = 10 must be summed by the caller.
     */
    int NoOfRightQuestions;
    int NoOfSkipQuestions;
    int NoOfWrongQuestions;
    /**
     * Times and the date are kept as Strings in whatever form the setter receives; nothing here
     * parses or checks them.
     */
    String TimeTaken;
    String ExamStartTime;
    String ExamName;
    int Subject_Id;
    int Category_Id;
    String ExamDate;
    /**
     * The names are stored alongside the ids, and setting one never updates the other, so both
     * must be set for a consistent record.
     */
    String SubCategoryName;
    String SubjectName;
    String CategoryName;


    public FinalDetailedAssessmentHistoryModel() {

    }

    public void setExamDate(String examDate) {
        ExamDate = examDate;
    }

    public String getExamDate() {
        return ExamDate;
    }

    public String getExamName() {
        return ExamName;
    }

    public void setExamName(String examName) {
        ExamName = examName;
    }

    public void setSubject_Id(int subject_Id) {
        Subject_Id = subject_Id;
    }

    public int getCategory_Id() {
        return Category_Id;
    }

    public int getSubject_Id() {
        return Subject_Id;
    }

    public String getExamStartTime() {
        return ExamStartTime;
    }

    public int getNoOfWrongQuestions() {
        return NoOfWrongQuestions;
    }

    public String getTimeTaken() {
        return TimeTaken;
    }

    public int getSubCategory_Id() {
        return SubCategory_Id;
    }

    public String getTypeOfAssessment() {
        return TypeOfAssessment;
    }

    public void setCategory_Id(int category_Id) {
        Category_Id = category_Id;
    }

    public void setExamStartTime(String examStartTime) {
        ExamStartTime = examStartTime;
    }

    public void setNoOfWrongQuestions(int noOfWrongQuestions) {
        NoOfWrongQuestions = noOfWrongQuestions;
    }

    public int getNoOfRightQuestions() {
        return NoOfRightQuestions;
    }

    public void setSubCategory_Id(int subCategory_Id) {
        SubCategory_Id = subCategory_Id;
    }

    public int getNoOfSkipQuestions() {
        return NoOfSkipQuestions;
    }

    public void setNoOfRightQuestions(int noOfRightQuestions) {
        NoOfRightQuestions = noOfRightQuestions;
    }

    public void setNoOfSkipQuestions(int noOfSkipQuestions) {
        NoOfSkipQuestions = noOfSkipQuestions;
    }

    public void setTimeTaken(String timeTaken) {
        TimeTaken = timeTaken;
    }

    public void setTypeOfAssessment(String typeOfAssessment) {
        TypeOfAssessment = typeOfAssessment;
    }

    public void setAssessmentId(String assessmentId) {
        this.AssessmentId = assessmentId;
    }

    public String getAssessmentId() {
        return AssessmentId;
    }

    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        SubCategoryName = subCategoryName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }
}
