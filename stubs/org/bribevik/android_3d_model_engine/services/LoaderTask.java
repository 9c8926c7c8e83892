// Stand-in for org.bribevik.android_3d_model_engine.services.LoaderTask of a 3D model engine (not served by
// any registry): runs a subclass's build() off the main thread and hands progress, objects and errors to
// the callback on the main thread.
package org.bribevik.android_3d_model_engine.services;

import android.app.Activity;
import android.os.AsyncTask;

import org.bribevik.android_3d_model_engine.model.Object3DData;

import java.net.URI;
import java.util.List;

public abstract class LoaderTask extends AsyncTask<Void, String, List<Object3DData>> implements LoadListener {

    protected final Activity parent;
    protected final URI uri;
    private final LoadListener callback;

    public LoaderTask(Activity parent, URI uri, LoadListener callback) {
        this.parent = parent;
        this.uri = uri;
        this.callback = callback;
    }

    protected abstract List<Object3DData> build() throws Exception;

    @Override
    protected List<Object3DData> doInBackground(Void... params) {
        try {
            return build();
        } catch (Exception ex) {
            parent.runOnUiThread(() -> callback.onLoadError(ex));
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        callback.onProgress(values[0]);
    }

    @Override
    public void onProgress(String message) {
        publishProgress(message);
    }

    @Override
    public void onLoad(Object3DData data) {
        parent.runOnUiThread(() -> callback.onLoad(data));
    }

    @Override
    public void onLoadError(Exception ex) {
        parent.runOnUiThread(() -> callback.onLoadError(ex));
    }
}
