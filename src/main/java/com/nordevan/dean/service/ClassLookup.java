/*
 * Looks up classes and parents in the static lists that MainActivity holds, rereading them on
 * every call so results follow whatever those fields hold at that moment. One lazily made instance
 * is shared; it keeps no state of its own, and each lookup is a linear scan that stops at the
 * first match.
 */
package com.nordevan.dean.service;

import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.Bean.Classes;
import com.nordevan.dean.Bean.Parent;

import java.util.List;
import java.util.Map;

/**
 * 班级查询器
 */
public class ClassLookup {

    private static ClassLookup instance;

    public static ClassLookup getInstance() {
        if (instance == null) {
            instance = new ClassLookup();
        }
        return instance;
    }


    /**
     * 通过班级id查询班级名称
     */
    public String getClassName(long classId) {
        // Scans in list order and returns the name of the first class whose id matches; a null or
        // empty list, or no match, gives null.
        List<Classes> classes = MainActivity.classesList;
        if (classes != null && classes.size() != 0) {
            for (int i = 0; i < classes.size(); i++) {
                if (classes.get(i).getClassId() == classId) {
                    return classes.get(i).getClassName();
                }
            }
        }
        return null;
    }

    /**
     * Returns {key, index}, reading parentsMap with keys 0 to size-1; the first parent with the id
     * sets both values. A miss also gives {0, 0}, the same as a match at index 0 of key 0.
     */
    public int[] findParentPosition(long parentId) {
        int position[] = {0, 0};
        List<Classes> classes = MainActivity.classesList;
        Map<Integer, List<Parent>> parentsMap = MainActivity.parentsMap;
        if (parentsMap != null && classes.size() != 0) {
            for (int i = 0; i < parentsMap.size(); i++) {
                for (int j = 0; j < parentsMap.get(i).size(); j++) {
                    long pId = parentsMap.get(i).get(j).getParentId();
                    if (parentId == pId) {
                        position[0] = i;
                        position[1] = j;
                        return position;
                    }
                }
            }
        }
        return position;
    }

    /**
     * The match is exact and case-sensitive; name must not be null, since equals is called on it.
     */
    public boolean containsClassName(String name) {
        List<Classes> classes = MainActivity.classesList;
        if (classes != null && classes.size() != 0) {
            for (int i = 0; i < classes.size(); i++) {
                String className = classes.get(i).getClassName();
                if (name.equals(className)) {
                    return true;
                }
            }
        }

        return false;
    }
}
