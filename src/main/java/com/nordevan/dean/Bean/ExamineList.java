package com.nordevan.dean.Bean;

import java.util.List;

/**
 * Reply of checkListUrl: a page of parents awaiting review.
 */
public class ExamineList {
    // 1 success
    private int state;
    private List<Parent> parentList;

    public int getState() {
        return state;
    }

    public List<Parent> getParentList() {
        return parentList;
    }
}
