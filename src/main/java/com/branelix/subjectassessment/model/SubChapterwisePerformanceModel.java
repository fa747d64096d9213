/*
 * Same shape as the chapter-wise model: a name and a percentage, both Strings set once in the
 * constructor, with no setters.
 */
package com.branelix.subjectassessment.model;

public class SubChapterwisePerformanceModel {
    String SubjectName;
    String Percentage;

    public SubChapterwisePerformanceModel(String subjectName, String percentage) {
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
