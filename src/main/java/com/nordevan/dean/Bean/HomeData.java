/*
 * Read only through getters, and nothing here assigns the fields, so each holds what the reply
 * filled in, or 0 or null otherwise. Check state for 1 before using classes, and read msg
 * otherwise.
 */
package com.nordevan.dean.Bean;

import java.util.List;

/**
 * Reply of classesUrl: the school's classes.
 */
public class HomeData {
    // 1 success
    private int state;
    // number of parents awaiting review
    private int checkNum;
    private List<Classes> classes;
    // reason, when state is not 1
    private String msg;

    public int getState() {
        return state;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public List<Classes> getClasses() {
        return classes;
    }

    public String getMsg() {
        return msg;
    }
}
