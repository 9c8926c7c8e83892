// Stand-in for org.bribevik.android_3d_model_engine.services.LoadListener of a 3D model engine (not served
// by any registry): what a model loader reports.
package org.bribevik.android_3d_model_engine.services;

import org.bribevik.android_3d_model_engine.model.Object3DData;

public interface LoadListener {

    void onProgress(String message);

    void onLoad(Object3DData data);

    void onLoadError(Exception ex);
}
