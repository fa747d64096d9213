/*
 * Mutable holder of a district id and name, built empty and filled through setters; both fields
 * stay null until set.
 */
package com.branelix.subjectassessment.model;

public class DistrictMasterModel {
    String Dist_Id;
    String DistrictName;

    public DistrictMasterModel() {

    }

    public String getDist_Id() {
        return Dist_Id;
    }

    public void setDist_Id(String dist_Id) {
        Dist_Id = dist_Id;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public void setDistrictName(String districtName) {
        DistrictName = districtName;
    }
}
