// Stand-in for org.bribevik.android_3d_model_engine.collision.CollisionController of a 3D model engine (not
// served by any registry): would turn touches into object hits; the stand-in view raises no touches.
package org.bribevik.android_3d_model_engine.collision;

import org.bribevik.android_3d_model_engine.services.SceneLoader;
import org.bribevik.android_3d_model_engine.view.ModelSurfaceView;
import org.bribevik.util.event.EventListener;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class CollisionController implements EventListener {

    private final List<EventListener> listeners = new ArrayList<>();

    public CollisionController(ModelSurfaceView view, SceneLoader scene) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onEvent(EventObject event) {
        return false;
    }
}
