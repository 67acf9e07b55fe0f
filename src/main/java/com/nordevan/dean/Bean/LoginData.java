/*
 * A serializable record of a login response: a message, a version and check number, the school's
 * id, name and status, and a state code. The single constructor sets all seven fields at once, and
 * each field also has its own getter and setter.
 */
package com.nordevan.dean.Bean;

import java.io.Serializable;

public class LoginData implements Serializable {

    private String msg;
    private int ver;
    private int checkNum ;
    private long schoolId;
    private int state ;
    private String schoolName;
    private int schoolStatue ;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSchoolStatue() {
        return schoolStatue;
    }

    public void setSchoolStatue(int schoolStatue) {
        this.schoolStatue = schoolStatue;
    }

    public LoginData(String msg, int ver, int checkNum, long schoolId, int state, String schoolName, int schoolStatue) {
        this.msg = msg;
        this.ver = ver;
        this.checkNum = checkNum;
        this.schoolId = schoolId;
        this.state = state;
        this.schoolName = schoolName;
        this.schoolStatue = schoolStatue;
    }
}
