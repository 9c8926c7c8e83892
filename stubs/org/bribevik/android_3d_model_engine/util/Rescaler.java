// Stand-in for org.bribevik.android_3d_model_engine.util.Rescaler of a 3D model engine (not served by any
// registry): scales an object so its largest extent has the given size.
package org.bribevik.android_3d_model_engine.util;

import org.bribevik.android_3d_model_engine.model.Object3DData;

import java.nio.FloatBuffer;

public final class Rescaler {

    private Rescaler() {
    }

    public static void rescale(Object3DData data, float size) {
        FloatBuffer v = data.getVertexBuffer();
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i + 2 < v.limit(); i += 3) {
            for (int a = 0; a < 3; a++) {
                min[a] = Math.min(min[a], v.get(i + a));
                max[a] = Math.max(max[a], v.get(i + a));
            }
        }
        float extent = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
        if (extent > 0) {
            float s = size / extent;
            data.setScale(s, s, s);
        }
    }
}
