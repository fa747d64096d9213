/*
 * Mutable pair of a state id and state name, both Strings, built empty and filled through setters;
 * each is null until set.
 */
package com.branelix.subjectassessment.model;

public class StateMasterModel {
    String StateId;
    String StateName;

    public StateMasterModel() {

    }

    public String getStateId() {
        return StateId;
    }

    public void setStateId(String stateId) {
        StateId = stateId;
    }

    public String getStateName() {
        return StateName;
    }

    public void setStateName(String stateName) {
        StateName = stateName;
    }
}
