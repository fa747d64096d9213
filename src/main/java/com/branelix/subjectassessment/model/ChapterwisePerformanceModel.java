/*
 * Pairs a name with a percentage, both kept as Strings, so any numeric use needs parsing by the
 * caller.
 */
package com.branelix.subjectassessment.model;

public class ChapterwisePerformanceModel {
    String SubjectName;
    String Percentage;

    public ChapterwisePerformanceModel(String subjectName, String percentage) {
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
