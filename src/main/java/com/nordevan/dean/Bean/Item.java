/*
 * A pair of long ids, ClassId and parentId, with accessors and a toString that prints both.
 */
package com.nordevan.dean.Bean;

public class Item {
    private long ClassId;
    private long parentId;

    @Override
    public String toString() {
        return "Item{" +
                "ClassId=" + ClassId +
                ", parentId=" + parentId +
                '}';
    }

    public Item(long classId, long parentId) {
        ClassId = classId;
        this.parentId = parentId;
    }

    public Item() {
    }

    public long getClassId() {
        return ClassId;
    }

    public void setClassId(long classId) {
        ClassId = classId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
