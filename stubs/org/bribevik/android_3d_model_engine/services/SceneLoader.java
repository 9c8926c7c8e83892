// Stand-in for org.bribevik.android_3d_model_engine.services.SceneLoader of a 3D model engine (not served
// by any registry): holds the scene's objects, GUI objects and camera, and asks its view to redraw when
// they change.
package org.bribevik.android_3d_model_engine.services;

import android.app.Activity;

import org.bribevik.android_3d_model_engine.camera.Camera;
import org.bribevik.android_3d_model_engine.model.Object3DData;
import org.bribevik.android_3d_model_engine.view.ModelSurfaceView;
import org.bribevik.util.event.EventListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class SceneLoader implements EventListener {

    private final Camera camera = new Camera();
    private final List<Object3DData> objects = new ArrayList<>();
    private final List<Object3DData> guiObjects = new ArrayList<>();
    private ModelSurfaceView view;

    public SceneLoader(Activity parent, URI uri, int type, boolean animate, ModelSurfaceView view) {
        this.view = view;
    }

    public void setView(ModelSurfaceView view) {
        this.view = view;
    }

    public Camera getCamera() {
        return camera;
    }

    /** The app gives the scene no model URI; its objects are the ones added. */
    public void init() {
        redraw();
    }

    public synchronized void addObject(Object3DData obj) {
        objects.add(obj);
        redraw();
    }

    public synchronized List<Object3DData> getObjects() {
        return new ArrayList<>(objects);
    }

    public void addGUIObject(Object3DData obj) {
        guiObjects.add(obj);
        redraw();
    }

    @Override
    public boolean onEvent(EventObject event) {
        return false;
    }

    private void redraw() {
        if (view != null) view.postInvalidate();
    }
}
