/*
 * Mutable row linking a subject to a category and a subcategory, each given as an id and a name,
 * filled through setters after the empty constructor.
 */
package com.branelix.subjectassessment.model;

public class SubjectModel {
    /**
     * All six fields are independent Strings; setting an id never fills the matching name, and any
     * field left unset stays null.
     */
    String SubjectId;
    String SubjectName;
    String Cate_Id;
    String Cate_Name;
    String SubCateId;
    String SubCategoryName;

    public SubjectModel() {

    }

    public String getSubjectId() {
        return SubjectId;
    }

    public void setSubjectId(String subjectId) {
        SubjectId = subjectId;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getCate_Id() {
        return Cate_Id;
    }

    public void setCate_Id(String cate_Id) {
        Cate_Id = cate_Id;
    }

    public String getCate_Name() {
        return Cate_Name;
    }

    public void setCate_Name(String cate_Name) {
        Cate_Name = cate_Name;
    }

    public String getSubCateId() {
        return SubCateId;
    }

    public void setSubCateId(String subCateId) {
        SubCateId = subCateId;
    }

    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        SubCategoryName = subCategoryName;
    }
}
