/*
 * A reply whose rows are Parent objects carrying the watch-record fields parentName, parentPic and
 * time.
 */
package com.nordevan.dean.Bean;

import java.util.List;

/**
 * Reply of historyListUrl: who watched a camera.
 */
public class WatchRecord {
    private List<Parent> parentList;

    public List<Parent> getParentList() {
        return parentList;
    }
}
