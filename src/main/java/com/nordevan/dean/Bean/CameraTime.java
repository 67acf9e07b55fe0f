/*
 * Holds one list of opening slots for each weekday behind plain accessors. Lists are stored as
 * passed, not copied, so changing a list that was set or fetched changes this schedule too. A day
 * whose setter was never called stays null, which callers must tell apart from an empty list.
 */
package com.nordevan.dean.Bean;

import java.util.List;

/**
 * A class's week schedule (a camera's openTimes): the opening slots of each day.
 */
public class CameraTime {
    /**
     * The days are separate fields, not an indexed collection, so code that goes over the week has
     * to name each of the seven accessors.
     */
    private List<Times> monday;
    private List<Times> tuesday;
    private List<Times> wednesday;
    private List<Times> thursday;
    private List<Times> friday;
    private List<Times> saturday;
    private List<Times> sunday;

    public List<Times> getMonday() {
        return monday;
    }

    public void setMonday(List<Times> monday) {
        this.monday = monday;
    }

    public List<Times> getTuesday() {
        return tuesday;
    }

    public void setTuesday(List<Times> tuesday) {
        this.tuesday = tuesday;
    }

    public List<Times> getWednesday() {
        return wednesday;
    }

    public void setWednesday(List<Times> wednesday) {
        this.wednesday = wednesday;
    }

    public List<Times> getThursday() {
        return thursday;
    }

    public void setThursday(List<Times> thursday) {
        this.thursday = thursday;
    }

    public List<Times> getFriday() {
        return friday;
    }

    public void setFriday(List<Times> friday) {
        this.friday = friday;
    }

    public List<Times> getSaturday() {
        return saturday;
    }

    public void setSaturday(List<Times> saturday) {
        this.saturday = saturday;
    }

    public List<Times> getSunday() {
        return sunday;
    }

    public void setSunday(List<Times> sunday) {
        this.sunday = sunday;
    }
}
