/*
 * One class row: its ids, name and parent count are fixed at construction, and its camera count
 * can be set afterwards.
 */
package com.nordevan.dean.Bean;

/**
 * A class of the school.
 */
public class Classes {
    private long classId;
    private String className;
    private long schoolId;
    // number of parents in the class
    private int parentNum;
    // number of cameras linked to the class
    private int sxtNum;

    /**
     * sxtNum is not a constructor argument, so it reads 0 until setSxtNum is called.
     */
    public Classes(long classId, String className, long schoolId, int parentNum) {
        this.classId = classId;
        this.className = className;
        this.schoolId = schoolId;
        this.parentNum = parentNum;
    }

    public long getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getParentNum() {
        return parentNum;
    }

    public int getSxtNum() {
        return sxtNum;
    }

    public void setSxtNum(int sxtNum) {
        this.sxtNum = sxtNum;
    }
}
