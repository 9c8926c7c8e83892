// Stand-in for org.bribevik.android_3d_model_engine.services.LoadListenerAdapter of a 3D model engine (not
// served by any registry): a LoadListener that ignores everything, to override in part.
package org.bribevik.android_3d_model_engine.services;

import org.bribevik.android_3d_model_engine.model.Object3DData;

public class LoadListenerAdapter implements LoadListener {

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onLoad(Object3DData data) {
    }

    @Override
    public void onLoadError(Exception ex) {
    }
}
