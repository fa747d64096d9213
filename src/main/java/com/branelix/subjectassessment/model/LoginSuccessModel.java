/*
 * Mutable profile for a logged-in student: ids for the student, class and section, names, contact
 * details, school code, name and logo URL, registration and expiry information, board,
 * registration number, role, a reference id and an FCM key. It has only the implicit no-argument
 * constructor, so every value arrives through its setter, and any setter not called leaves its
 * field at the default.
 */
package com.branelix.subjectassessment.model;

public class LoginSuccessModel {

    /**
     * The three int ids default to 0 when unset while the String fields default to null, so checks
     * for a missing value differ by field type.
     */
    int Student_Id;
    int ClassId;
    int SectionId;
    String FCMKey;
    String Student_Name;
    String ClassName;
    String SectionName;
    String MobileNo;
    /**
     * ExpiryDays is an int count kept apart from the ExpireDate text; the class never derives one
     * from the other, so both must be set to stay consistent.
     */
    int ExpiryDays;
    String Email;
    /**
     * KeyVal is stored and returned unchanged, with no validation.
     */
    String KeyVal;
    String SchoolCode;
    String SchoolName;
    String SchoolLogoUrl;
    String RegistrationDate;
    String ExpireDate;
    String Board;
    String RegNo;
    String Role;
    /**
     * Student_Ref_Id is a String while Student_Id is an int; they are separate fields and neither
     * is filled from the other.
     */
    String Student_Ref_Id;

    public int getStudent_Id() {
        return Student_Id;
    }

    public void setStudent_Id(int student_Id) {
        Student_Id = student_Id;
    }

    public int getClassId() {
        return ClassId;
    }

    public void setClassId(int classId) {
        ClassId = classId;
    }

    public int getSectionId() {
        return SectionId;
    }

    public void setSectionId(int sectionId) {
        SectionId = sectionId;
    }

    public int getExpiryDays() {
        return ExpiryDays;
    }

    public void setExpiryDays(int expiryDays) {
        ExpiryDays = expiryDays;
    }

    public String getStudent_Name() {
        return Student_Name;
    }

    public void setStudent_Name(String student_Name) {
        Student_Name = student_Name;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        SectionName = sectionName;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getKeyVal() {
        return KeyVal;
    }

    public void setKeyVal(String keyVal) {
        KeyVal = keyVal;
    }

    public String getSchoolCode() {
        return SchoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        SchoolCode = schoolCode;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public String getSchoolLogoUrl() {
        return SchoolLogoUrl;
    }

    public void setSchoolLogoUrl(String schoolLogoUrl) {
        SchoolLogoUrl = schoolLogoUrl;
    }

    public String getRegistrationDate() {
        return RegistrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        RegistrationDate = registrationDate;
    }

    public String getExpireDate() {
        return ExpireDate;
    }

    public void setExpireDate(String expireDate) {
        ExpireDate = expireDate;
    }

    public String getBoard() {
        return Board;
    }

    public void setBoard(String board) {
        Board = board;
    }

    public String getRegNo() {
        return RegNo;
    }

    public void setRegNo(String regNo) {
        RegNo = regNo;
    }
    public String getRole() {
        return Role;
    }

    public void setRole(String role) {
        Role = role;
    }
    public String getStudent_Ref_Id() {
        return Student_Ref_Id;
    }

    public void setStudent_Ref_Id(String student_Ref_Id) {
        Student_Ref_Id = student_Ref_Id;
    }

    /**
     * The parameter shadows the field, which is why this.FCMKey is needed here; without it the
     * assignment would only write to the parameter.
     */
    public void setFCMKey(String FCMKey) {
        this.FCMKey = FCMKey;
    }

    public String getFCMKey() {
        return FCMKey;
    }
}
