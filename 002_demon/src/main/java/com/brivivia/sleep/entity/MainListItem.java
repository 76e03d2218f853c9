package com.brivivia.sleep.entity;

import java.io.Serializable;

/**
 * One sleep time range. The sleep app saves its list of these and the demon reads the same file,
 * so both apps use this one class.
 */
public class MainListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String startTime;
    private final String endTime;
    private final String comment;

    public MainListItem(String startTime, String endTime, String comment) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.comment = comment;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getComment() {
        return comment;
    }
}
