/*
 * A serializable record for one camera: its name, id and open-times text are set by the
 * constructor. The transfer IP and port are set later by setters, and a selection flag starts
 * false.
 */
package com.nordevan.dean.Bean;

import java.io.Serializable;

public class Camera implements Serializable {
    private boolean isSelected=false;
    private String cameraName=null;
    private String cameraId=null;
    private String openTimes;
    private String transIp;
    /**
     * Stays 0 until setTransPort is called, since the constructor does not set it.
     */
    private int transPort;

    public Camera(String cameraName, String cameraId,String openTimes) {
        this.cameraName = cameraName;
        this.cameraId = cameraId;
        this.openTimes=openTimes;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTransIp() {
        return transIp;
    }

    public void setTransIp(String transIp) {
        this.transIp = transIp;
    }

    public int getTransPort() {
        return transPort;
    }

    public void setTransPort(int transPort) {
        this.transPort = transPort;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getOpenTimes() {
        return openTimes;
    }

    public void setOpenTimes(String openTimes) {
        this.openTimes = openTimes;
    }
}
