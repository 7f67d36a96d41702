package com.fenvozo.livestore.models;

/** A resume entry: last_position in ms and pro the percent watched. */
public class ResumeModel {

    /**
     * Filled by Gson from the stored "resumes" JSON, so field names must match its keys.
     */
    private long last_position;
    private int pro;

    public long getLast_position() { return last_position; }

    public int getPro() { return pro; }
}
