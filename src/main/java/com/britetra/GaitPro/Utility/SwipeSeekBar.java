/*
 * A seek bar that ignores a press landing away from the current thumb, so progress moves only by
 * dragging from near the thumb, not by tapping elsewhere on the track; every other action gets the
 * default handling.
 */
package com.britetra.GaitPro.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SwipeSeekBar extends AppCompatSeekBar {
    public SwipeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwipeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeSeekBar(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                // Maps the touch x to a track fraction clamped to 0..1, then to a progress value.
                // Example: padding of 20 on each side of a 240-wide bar gives width 200; x = 120
                // maps to 0.5, and with max 100 that is 50.
                int width = getWidth() - getPaddingLeft() - getPaddingRight();
                int thumbPosX = (int) event.getX();
                float thumbPos = 0;
                if (thumbPosX < getPaddingLeft())
                    thumbPos = 0;
                else if (thumbPosX > getWidth()-getPaddingRight()) {
                    thumbPos = 1;
                } else {
                    thumbPos = (float) (thumbPosX-getPaddingLeft()) / width;
                }

                int max = getMax();
                float newProg = max * thumbPos;
                if (newProg < 0)
                    newProg = 0;
                else if (newProg > max)
                    newProg = max;
                int curProg = getProgress();

                // only accept the touch when it lands near the current thumb
                if (Math.abs(newProg-curProg) < 10.0f) {
                    return super.onTouchEvent(event);
                } else {
                    return false;
                }
            }

            // In case of ACTION_UP or anything else we want default behavior.
            default:
                return super.onTouchEvent(event);
        }
    }
}
