/*
 * Listener for a yes/no choice, with separate accept and cancel callbacks.
 */
package com.britetra.GaitPro.Utility.Interface;

public interface yesnoHandler {
    void onAccept();

    void onCancel();
}
