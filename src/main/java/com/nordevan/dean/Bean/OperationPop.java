/*
 * A selectable entry with a display name and a numeric id. TimeActivity builds seven of them for
 * weekdays 1 to 7 and reads isSelected in its onConfirm.
 */
package com.nordevan.dean.Bean;

public class OperationPop {

    private String className;
    private long classId;
    private boolean selected = false;

    /**
     * Leaves selected at its default of false; the three-argument constructor sets it directly.
     */
    public OperationPop(String className, long classId) {
        this.className = className;
        this.classId = classId;
    }

    public OperationPop() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "OperationPop{" +
                "className='" + className + '\'' +
                ", classId=" + classId +
                ", selected=" + selected +
                '}';
    }

    public OperationPop(String className, long classId, boolean selected) {
        this.className = className;
        this.classId = classId;
        this.selected = selected;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }
}
