package com.britetra.GaitPro.Utility.model3D;

import android.app.Activity;
import android.opengl.GLES20;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.bribevik.android_3d_model_engine.model.Object3DData;
import org.bribevik.android_3d_model_engine.services.LoadListener;
import org.bribevik.android_3d_model_engine.services.LoadListenerAdapter;
import org.bribevik.android_3d_model_engine.services.LoaderTask;
import org.bribevik.android_3d_model_engine.services.wavefront.WavefrontLoader;
import org.bribevik.android_3d_model_engine.util.Rescaler;
import org.bribevik.util.android.ContentUtils;

public class TrackerLoaderTask extends LoaderTask {

    public TrackerLoaderTask(Activity parent, URI uri, LoadListener callback) {
        super(parent, uri, callback);
        // automatically create proxy assets
        ContentUtils.provideAssets(parent);
    }

    @Override
    protected List<Object3DData> build() throws Exception {

        super.publishProgress("Loading ...");

        List<Exception> errors = new ArrayList<>();

        Object3DData data = null;
        try {

            // We parse the object from the resources folder (app assets directory)
            data = new WavefrontLoader(GLES20.GL_TRIANGLE_FAN, new LoadListenerAdapter() {
                @Override
                public void onLoad(Object3DData data) {
                    data.setName("imu_object");
                    // The location is set to -2 on each axis before Rescaler.rescale is called
                    // with a scale of 4.
                    data.setLocation(new float[]{-2.0f, -2.0f, -2.0f});
                    Rescaler.rescale(data, 4f);
                    // Qualified with TrackerLoaderTask.this because the anonymous adapter has its
                    // own onLoad, and an unqualified call would recurse into this listener.
                    TrackerLoaderTask.this.onLoad(data);
                }
            }).load(new URI("assets://assets/models/imu_2.obj")).get(0);

        } catch (Exception ex) {
            errors.add(ex);
        }

        return null;
    }

    @Override
    public void onProgress(String message) {
        // Relays loader progress messages to the task's publishProgress.
        super.publishProgress(message);
    }
}
