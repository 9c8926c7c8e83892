// Stand-in for org.bribevik.android_3d_model_engine.view.ModelRenderer of a 3D model engine (not served by
// any registry; no OpenGL): tells its listeners when the surface size changes.
package org.bribevik.android_3d_model_engine.view;

import org.bribevik.util.event.EventListener;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ModelRenderer {

    public static class ViewEvent extends EventObject {

        public enum Code {SURFACE_CREATED, SURFACE_CHANGED}

        private final Code code;
        private final int width;
        private final int height;

        public ViewEvent(Object source, Code code, int width, int height) {
            super(source);
            this.code = code;
            this.width = width;
            this.height = height;
        }

        public Code getCode() {
            return code;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final List<EventListener> listeners = new ArrayList<>();

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    void onSurfaceChanged(int width, int height) {
        ViewEvent event = new ViewEvent(this, ViewEvent.Code.SURFACE_CHANGED, width, height);
        for (EventListener l : new ArrayList<>(listeners)) l.onEvent(event);
    }
}
