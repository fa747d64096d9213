/*
 * Mutable video entry with a URL, a status, and a subcategory name and id, filled by setters after
 * an empty constructor.
 */
package com.branelix.subjectassessment.model;

public class VideosModel {

    /**
     * All four fields stay null until their setters run, and nothing here checks that the URL
     * belongs to the given subcategory id.
     */
    String VideoURL;
    String Status;
    String SubCategoryName;
    String SubCateId;

    public VideosModel() {

    }

    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public String getSubCateId() {
        return SubCateId;
    }

    public String getVideoURL() {
        return VideoURL;
    }

    public String getStatus() {
        return Status;
    }

    public void setSubCategoryName(String subCategoryName) {
        SubCategoryName = subCategoryName;
    }

    public void setSubCateId(String subCateId) {
        SubCateId = subCateId;
    }

    public void setVideoURL(String videoURL) {
        VideoURL = videoURL;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
