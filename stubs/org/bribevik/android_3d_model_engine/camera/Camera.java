// Stand-in for the camera of a 3D model engine (not served by any registry): eye position and the point it
// looks at, with the changed flag the app sets after moving it.
package org.bribevik.android_3d_model_engine.camera;

public class Camera {

    public float xPos = 0, yPos = 0, zPos = 10;
    public float xView = 0, yView = 0, zView = 0;
    private boolean changed = true;

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean hasChanged() {
        return changed;
    }
}
