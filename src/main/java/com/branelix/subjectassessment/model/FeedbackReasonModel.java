/*
 * Single mutable String holding a reason, null until setReason is called.
 */
package com.branelix.subjectassessment.model;

public class FeedbackReasonModel {
    String Reason;

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getReason() {
        return Reason;
    }
}
