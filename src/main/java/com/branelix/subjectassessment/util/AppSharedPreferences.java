/*
 * Keeps seven user values as strings in one private preferences file, "SubjectAppUserData". Each
 * setter copies the value into its field and writes it under a fixed key with apply(). Each getter
 * reads the value back from the preferences, gets "" when the key was never written, and
 * overwrites its field with the result. So reads always come from the preferences file, and the
 * fields only mirror the last value read or written. Most keys are the value's name plus "Flag";
 * the menu value is stored under "MenuFlag" itself.
 */
package com.branelix.subjectassessment.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPreferences {
    final Context context;
    public final SharedPreferences SubjectAppPrefs;

    public AppSharedPreferences(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app, and every instance opening this name shares
        // the same data.
        SubjectAppPrefs = context.getSharedPreferences("SubjectAppUserData", Context.MODE_PRIVATE);
    }

    private String MenuFlag;
    private String MobileNo;
    private String TypeOfAssessment;
    private String ExpiryDays;
    private String Role;
    private String SelectedStudentId;

    private String FCMKey;

    public String getMenuFlag() {
        // An empty string means the value was never set, so callers cannot tell unset from a
        // stored "".
        return MenuFlag =  SubjectAppPrefs.getString("MenuFlag", "");
    }

    public void setMenuFlag(String menuFlag) {
        this.MenuFlag = menuFlag;
        // apply() updates the in-memory copy at once and writes to disk later, so an immediate get
        // sees the new value.
        SubjectAppPrefs.edit().putString("MenuFlag", menuFlag).apply();
    }

    public String getMobileNo() {
        // The key differs from the method name; changing it would orphan values already stored.
        return MobileNo =  SubjectAppPrefs.getString("MobileNoFlag", "");
    }

    public void setMobileNo(String mobileNo) {
        this.MobileNo = mobileNo;
        SubjectAppPrefs.edit().putString("MobileNoFlag", mobileNo).apply();
    }

    public String getTypeOfAssessment() {
        return TypeOfAssessment =  SubjectAppPrefs.getString("TypeOfAssessmentFlag", "");
    }

    public void setTypeOfAssessment(String typeOfAssessment){
        this.TypeOfAssessment = typeOfAssessment;
        SubjectAppPrefs.edit().putString("TypeOfAssessmentFlag", typeOfAssessment).apply();
    }

    public String getExpiryDays() {
        return ExpiryDays =  SubjectAppPrefs.getString("ExpiryDaysFlag", "");
    }

    public void setExpiryDays(String expDays) {
        this.ExpiryDays = expDays;
        SubjectAppPrefs.edit().putString("ExpiryDaysFlag", expDays).apply();
    }

    public String getRole() {
        return Role =  SubjectAppPrefs.getString("RoleFlag", "");
    }

    public void setRole(String role) {
        this.Role = role;
        SubjectAppPrefs.edit().putString("RoleFlag", role).apply();
    }

    public String getSelectedStudentId() {
        return SelectedStudentId =  SubjectAppPrefs.getString("SelectedStudentIdFlag", "");
    }

    public void setSelectedStudentId(String selectedStudentId) {
        this.SelectedStudentId = selectedStudentId;
        SubjectAppPrefs.edit().putString("SelectedStudentIdFlag", selectedStudentId).apply();
    }

    public String getFCMKey() {
        return FCMKey =  SubjectAppPrefs.getString("FCMKeyFlag", "");
    }

    public void setFCMKey(String fCMKey) {
        this.FCMKey = fCMKey;
        SubjectAppPrefs.edit().putString("FCMKeyFlag", fCMKey).apply();
    }
}
