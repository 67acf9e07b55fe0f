/*
 * Read only through getters; ExamineList and SeekData extend this class, so the same state and
 * parentList fields serve those replies too.
 */
package com.nordevan.dean.Bean;

import java.util.List;

/**
 * Reply of parentByClassUrl: the parents of one class.
 */
public class ParentData {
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
