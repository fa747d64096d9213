/*
 * Immutable video entry holding a local path, a server URL, and a subcategory name and id, all set
 * once at construction.
 */
package com.branelix.subjectassessment.model;

public class PlayVideosModel {
    final String localPathURL;
    final String SubCategoryName;
    final String ServerURL;
    final String SubCateId;

    /**
     * The first two parameters are the name and then the local path, the reverse of the field
     * order, so calls must pass subCategoryName before localPathURL.
     */
    public PlayVideosModel(String subCategoryName, String localPathURL, String serverURL, String subCateId) {
        this.localPathURL = localPathURL;
        SubCategoryName = subCategoryName;
        ServerURL = serverURL;
        SubCateId = subCateId;

    }

    public String getSubCateId() {
        return SubCateId;
    }

    public String getLocalPathURL() {
        return localPathURL;
    }

    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public String getServerURL() {
        return ServerURL;
    }
}
