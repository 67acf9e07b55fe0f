/*
 * School settings reply, read only through getters; nothing here assigns the fields, so each is
 * null or 0 unless the reply filled it.
 */
package com.nordevan.dean.Bean;

/**
 * Reply of getSchoolUrl: the school's own settings.
 */
public class MyFragData {
    // 1 success
    private int state;
    private String schoolName;
    private String mobile;
    // login account
    private String user;
    private String pwd;

    public int getState() {
        return state;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }
}
