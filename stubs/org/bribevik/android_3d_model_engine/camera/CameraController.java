// Stand-in for org.bribevik.android_3d_model_engine.camera.CameraController of a 3D model engine (not served
// by any registry): listens to the view and touch controller on behalf of a camera. The stand-in view
// raises no touch events, so the camera moves only where the app moves it.
package org.bribevik.android_3d_model_engine.camera;

import org.bribevik.util.event.EventListener;

import java.util.EventObject;

public class CameraController implements EventListener {

    public CameraController(Camera camera) {
    }

    @Override
    public boolean onEvent(EventObject event) {
        return false;
    }
}
