/*
 * A two-level reply: state at the top, and inside it a ClassSetting with the camera list, the rule
 * flag and the password. The outer field named cameraList holds that ClassSetting, not a list.
 */
package com.nordevan.dean.Bean;

import java.util.List;

/**
 * Reply of classSetupUrl: a class's access rule and cameras.
 */
public class OperationSetup {
    // 1 success
    private int state;
    private ClassSetting cameraList;

    public int getState() {
        return state;
    }

    public ClassSetting getCameraList() {
        return cameraList;
    }

    /**
     * flag is text, so compare it with the strings "0", "1" and "2", not with ints.
     */
    public static class ClassSetting {
        // the class's cameras; each one's openTimes is the week schedule as JSON text
        private List<Camera> cameraList;
        // access rule: "0" unlimited, "1" password, "2" review
        private String flag;
        // class password, for rule "1"
        private String pwd;

        public List<Camera> getCameraList() {
            return cameraList;
        }

        public String getFlag() {
            return flag;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
