/*
 * Single-method listener that is told when a loading operation is cancelled.
 */
package com.britetra.GaitPro.Utility.Interface;

public interface loadingHandler {
    void onCancel();
}
