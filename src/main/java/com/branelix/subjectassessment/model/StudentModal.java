/*
 * Student record of id, name, registration number, class, section, mobile number, school code,
 * board and school name, all Strings set by the constructor. Only the board and school name have
 * setters; the other seven fields are exposed through getters alone.
 */
package com.branelix.subjectassessment.model;

public class StudentModal {

    String student_id;
    String student_name;
    String regno;
    String class_name;
    String section;
    String mobileno;
    String schoolcode;
    String board;
    String schoolname;

    /**
     * Nine String parameters are assigned by position, with regno third, between the name and the
     * class. Passing them out of order still compiles and silently swaps values.
     */
    public StudentModal(String student_id, String student_name,String regno, String class_name, String section, String mobileno, String schoolcode, String board, String schoolname) {
        this.student_id = student_id;
        this.student_name = student_name;
        this.regno = regno;
        this.class_name = class_name;
        this.section = section;
        this.mobileno = mobileno;
        this.schoolcode = schoolcode;
        this.board = board;
        this.schoolname = schoolname;
    }

    public String getSection() {
        return section;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getMobileno() {
        return mobileno;
    }

    public String getRegno() {
        return regno;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }


    public String getSchoolcode() {
        return schoolcode;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }
}
