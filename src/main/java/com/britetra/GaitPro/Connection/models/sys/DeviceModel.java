/*
 * A mutable holder of five identity strings, each null until its setter runs.
 */
package com.britetra.GaitPro.Connection.models.sys;

/**
 * The phone's identity as sent with login and registration (filled by PreferenceTools.getDevice).
 */
public class DeviceModel {

    private String deviceId;
    private String manufacturer;
    private String model;
    private String version;
    private String release;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * version and release have setters but no getters, so within this class they can only be
     * written.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void setRelease(String release) {
        this.release = release;
    }

}
