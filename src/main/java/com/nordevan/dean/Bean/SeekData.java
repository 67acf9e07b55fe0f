package com.nordevan.dean.Bean;

import java.util.List;

/**
 * Reply of findParentUrl: the parents matching a search.
 */
public class SeekData {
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
