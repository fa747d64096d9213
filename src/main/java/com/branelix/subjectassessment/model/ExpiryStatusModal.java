/*
 * Mutable holder for an expiry day count, a role and an FCM key, filled through setters on the
 * implicit default constructor.
 */
package com.branelix.subjectassessment.model;

public class ExpiryStatusModal {

    /**
     * Starts at 0 until setExpiryDays is called, so an unset value cannot be told apart from a
     * real zero.
     */
    int ExpiryDays;
    String Role;
    String FCMKey;
    public void setRole(String role) {
        Role = role;
    }

    public String getRole() {
        return Role;
    }

    public int getExpiryDays() {
        return ExpiryDays;
    }

    public void setExpiryDays(int expiryDays) {
        ExpiryDays = expiryDays;
    }

    public String getFCMKey() {
        return FCMKey;
    }

    public void setFCMKey(String FCMKey) {
        this.FCMKey = FCMKey;
    }


}
