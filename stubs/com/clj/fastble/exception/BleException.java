/*
 * Stand-in for FastBle (com.clj.fastble, not served by any registry): talks to the simulated
 * GaitPro module (package simdevice) instead of a radio. Only the members the app calls.
 * BleException: why a scan, connect, notify, write or MTU request failed.
 */
package com.clj.fastble.exception;

/**
 * Unlike FastBle's abstract BleException, this one carries no error code.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
