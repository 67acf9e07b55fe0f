/*
 * One parent record used by two replies: class lists fill the identity, contact and status fields,
 * and watch records fill parentName, parentPic and time. It is Serializable, so it can be passed
 * between screens, and every field is serialized, selected included.
 */
package com.nordevan.dean.Bean;

import java.io.Serializable;

/**
 * A parent of a class; also one viewer in a camera's watch record.
 */
public class Parent implements Serializable {
    private long parentId;
    private long classId;
    // set by the app from its class list
    private String className;
    // set by the app before opening the parent's screen
    private long schoolId;
    private String nick;
    private String childName;
    private String relation;
    private String mobile;
    private String picUrl;
    // 1 enabled, 2 disabled, any other value applying
    private int status;
    // ticked in a list on this screen; not from the server
    private boolean selected;
    // watch record: the viewer's name, avatar URL and when they watched (shown as sent)
    private String parentName;
    private String parentPic;
    private String time;

    public long getParentId() {
        return parentId;
    }

    public long getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getNick() {
        return nick;
    }

    public String getChildName() {
        return childName;
    }

    public String getRelation() {
        return relation;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this copy; nothing here sends the new status to the server.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The field is not transient, so a tick is kept when the object is serialized.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentPic() {
        return parentPic;
    }

    /**
     * Returned as the reply's text, with no parsing.
     */
    public String getTime() {
        return time;
    }
}
