/*
 * Holds shared string constants: the portal base URL and a JSON content-type header name and
 * value.
 */
package com.branelix.subjectassessment.util;

public class Constants {

    public static final String BASE_URL = "https://www.assessportal.example/SubjectAppPortal/";

    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE = "content-Type";

    public static String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
}
