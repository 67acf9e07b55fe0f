/*
 * Read only through getters; cameraList uses the same Camera type as OperationSetup's
 * ClassSetting.
 */
package com.nordevan.dean.Bean;

import java.util.List;

/**
 * Reply of schoolCameraUrl: the school's cameras.
 */
public class RelationData {
    // 1 success
    private int state;
    private List<Camera> cameraList;

    public int getState() {
        return state;
    }

    public List<Camera> getCameraList() {
        return cameraList;
    }
}
