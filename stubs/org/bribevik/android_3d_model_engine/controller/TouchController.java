// Stand-in for org.bribevik.android_3d_model_engine.controller.TouchController of a 3D model engine (not
// served by any registry): keeps the surface size and its listeners; the stand-in view raises no touch
// events for it to pass on.
package org.bribevik.android_3d_model_engine.controller;

import android.app.Activity;

import org.bribevik.util.event.EventListener;

import java.util.ArrayList;
import java.util.List;

public class TouchController {

    private final List<EventListener> listeners = new ArrayList<>();
    private int width, height;

    public TouchController(Activity parent) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
