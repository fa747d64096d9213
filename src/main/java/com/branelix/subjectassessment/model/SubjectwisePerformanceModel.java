/*
 * Holds a subject name and a percentage as Strings, set only in the constructor; a value such as
 * "75" must be parsed before it is used in arithmetic.
 */
package com.branelix.subjectassessment.model;

public class SubjectwisePerformanceModel {
    String SubjectName;
    String Percentage;

    public SubjectwisePerformanceModel(String subjectName, String percentage) {
        SubjectName = subjectName;
        Percentage = percentage;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getPercentage() {
        return Percentage;
    }
}
