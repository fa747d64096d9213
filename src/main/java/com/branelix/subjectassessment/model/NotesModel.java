/*
 * Mutable holder for one page of notes: its content text, an int page number and a status string,
 * all set through setters.
 */
package com.branelix.subjectassessment.model;

public class NotesModel {
    String NotesContents;
    /**
     * Defaults to 0 until setPageNo is called.
     */
    int PageNo;
    String Status;

    public void setStatus(String status) {
        Status = status;
    }

    public String getStatus() {
        return Status;
    }

    public int getPageNo() {
        return PageNo;
    }

    public String getNotesContents() {
        return NotesContents;
    }

    public void setNotesContents(String notesContents) {
        NotesContents = notesContents;
    }

    public void setPageNo(int pageNo) {
        PageNo = pageNo;
    }
}
