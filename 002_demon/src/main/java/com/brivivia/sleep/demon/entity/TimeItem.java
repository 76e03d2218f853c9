package com.brivivia.sleep.demon.entity;

/**
 * A sleep time range as hours and minutes.
 */
public class TimeItem {

    private final int startHours;
    private final int startMinutes;
    private final int endHours;
    private final int endMinutes;

    public TimeItem(int startHours, int startMinutes, int endHours, int endMinutes) {
        this.startHours = startHours;
        this.startMinutes = startMinutes;
        this.endHours = endHours;
        this.endMinutes = endMinutes;
    }

    public int getStartHours() {
        return startHours;
    }

    public int getStartMinutes() {
        return startMinutes;
    }

    public int getEndHours() {
        return endHours;
    }

    public int getEndMinutes() {
        return endMinutes;
    }
}
