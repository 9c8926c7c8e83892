/*
 * An empty 3D object with the id gui that stores the surface size and a visibility flag for the
 * model view. Changing the visibility asks the surface view to redraw, and the object claims no
 * events.
 */
package com.britetra.GaitPro.Utility;

import org.bribevik.android_3d_model_engine.model.Object3DData;
import org.bribevik.android_3d_model_engine.services.SceneLoader;
import org.bribevik.android_3d_model_engine.view.ModelSurfaceView;
import org.bribevik.util.event.EventListener;
import org.bribevik.util.io.IOUtils;

import java.util.EventObject;

/**
 * The 3D view's overlay object: it takes the surface size and is shown once the surface exists.
 */
public class ModelViewerGUI extends Object3DData implements EventListener {

    private final ModelSurfaceView glView;
    private int width, height;
    private boolean visible = false;

    public ModelViewerGUI(ModelSurfaceView glView, SceneLoader scene) {
        // Built on an empty vertex buffer, so it adds no geometry to the scene.
        super(IOUtils.createFloatBuffer(0));
        this.glView = glView;
        setId("gui");
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // postInvalidate can be called off the UI thread, so visibility may be changed from any
        // thread.
        glView.postInvalidate();
    }

    @Override
    public boolean onEvent(EventObject event) {
        // Returning false leaves every event to other listeners.
        return false;
    }
}
