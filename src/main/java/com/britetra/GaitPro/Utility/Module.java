/*
 * Holds the record the app keeps for each sensor module. It stores the BLE address and device
 * handle, a hardware interface object, whether the module was selected, and integer codes for its
 * light state and connection state. newBle and newModule fill different subsets of these fields. A
 * module set up through only one of them therefore keeps the other subset at its earlier or
 * default value. Two private tables translate a location index between module numbering and app
 * numbering.
 */
package com.britetra.GaitPro.Utility;

import android.util.Log;

import com.clj.fastble.data.BleDevice;

// App用來存每個Module的東西

public class Module {

    private String mac;
    private HW_interface hw_interface;
    private BleDevice bleDevice;
    private boolean selected; //上次連線是否有選
    // 0: 亮綠燈
    // 1: 綠燈變紅燈
    // 2: 閃紅燈
    // 3: 紅燈變綠燈
    // 4: 不亮
    private int module_status;
    // 0: 連接中
    // 1: 已連上
    // 3: 連線中斷
    private int ble_status;
    /**
     * Starts false and changes only through its setter; neither initializer resets it.
     */
    private boolean push_flag = false;

    /**
     * Fills the connection fields and resets the light code to 0 and the selection to false;
     * hw_interface is left as it was.
     */
    public void newBle(String mac, BleDevice bleDevice, int ble_status){
        this.mac = mac;
        this.bleDevice = bleDevice;
        this.ble_status = ble_status;
        this.module_status = 0;
        this.selected = false;
    }

    /**
     * Sets the hardware interface and connection code and clears the selection; mac, bleDevice and
     * module_status are not touched.
     */
    public void newModule(HW_interface hw_interface, int ble_status){
        this.hw_interface = hw_interface;
        this.selected = false;
        this.ble_status = ble_status;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public HW_interface getHw_interface() {
        return hw_interface;
    }

    public void setHw_interface(HW_interface hw_interface) {
        this.hw_interface = hw_interface;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getModule_status() {
        return module_status;
    }

    public void setModule_status(int module_status) {
        this.module_status = module_status;
    }

    public int getBle_status() {
        return ble_status;
    }

    public void setBle_status(int ble_status) {
        this.ble_status = ble_status;
    }

    public boolean isPush_flag() {
        return push_flag;
    }

    public void setPush_flag(boolean push_flag) {
        this.push_flag = push_flag;
    }

    /**
     * Maps a module location index 0-14 to the app index. The table is a permutation that
     * sync_location_fromApp undoes: 4 maps to 12, and fromApp(12) gives 4 back. Any other value
     * maps to 1, which fromApp turns into 0, so out-of-range input does not round-trip.
     */
    private int sync_location_fromModule(int i){
        Log.e("module location", "sync_location_fromModule i ~> " + i);
        switch (i){
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 9;
            case 4:
                return 12;
            case 5:
                return 10;
            case 6:
                return 13;
            case 7:
                return 11;
            case 8:
                return 14;
            case 9:
                return 3;
            case 10:
                return 6;
            case 11:
                return 4;
            case 12:
                return 7;
            case 13:
                return 5;
            case 14:
                return 8;
            default:
                return 1;
        }
    }

    /**
     * Inverse of sync_location_fromModule over 0-14: 6 maps to 10, and fromModule(10) gives 6. 0
     * and 1 swap, and 2 stays fixed in both tables. Out-of-range input also yields 1, and each
     * call logs its input at error level.
     */
    private int sync_location_fromApp(int i){
        Log.e("module location", "sync_location_fromApp i ~> " + i);
        switch (i){
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 9;
            case 4:
                return 11;
            case 5:
                return 13;
            case 6:
                return 10;
            case 7:
                return 12;
            case 8:
                return 14;

            case 9:
                return 3;
            case 10:
                return 5;
            case 11:
                return 7;
            case 12:
                return 4;
            case 13:
                return 6;
            case 14:
                return 8;
            default:
                return 1;
        }
    }

}
