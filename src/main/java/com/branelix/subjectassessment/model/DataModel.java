package com.branelix.subjectassessment.model;

/**
 * A named row of a list (a subject or a chapter) with its id.
 */
public class DataModel {
    private final String name;
    private final int id;

    public DataModel(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
