package com.britetra.GaitPro.Utility;

import android.view.GestureDetector;

/**
 * Gesture listener for the module rows; it claims the down event so the detector follows the gesture.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(android.view.MotionEvent e) {
        // Returning false here would make the detector drop the rest of the gesture.
        return true;
    }
}
