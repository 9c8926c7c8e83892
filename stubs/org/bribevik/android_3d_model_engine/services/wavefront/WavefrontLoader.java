// Stand-in for org.bribevik.android_3d_model_engine.services.wavefront.WavefrontLoader of a 3D model engine
// (not served by any registry): reads the vertices ("v") and faces ("f", fanned into triangles) of a
// Wavefront OBJ text into one object and hands it to the listener.
package org.bribevik.android_3d_model_engine.services.wavefront;

import org.bribevik.android_3d_model_engine.model.Object3DData;
import org.bribevik.android_3d_model_engine.services.LoadListener;
import org.bribevik.util.android.ContentUtils;
import org.bribevik.util.io.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WavefrontLoader {

    private final int drawMode;
    private final LoadListener callback;

    public WavefrontLoader(int drawMode, LoadListener callback) {
        this.drawMode = drawMode;
        this.callback = callback;
    }

    public List<Object3DData> load(URI uri) throws IOException {
        List<Float> vertices = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        try (InputStream in = ContentUtils.getInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v")) {
                    for (int i = 1; i <= 3; i++) vertices.add(Float.parseFloat(parts[i]));
                } else if (parts[0].equals("f")) {
                    // "f a b c d" → triangles (a b c), (a c d); each index may carry "/vt/vn"
                    for (int i = 2; i + 1 < parts.length; i++) {
                        indices.add(vertexIndex(parts[1], vertices.size() / 3));
                        indices.add(vertexIndex(parts[i], vertices.size() / 3));
                        indices.add(vertexIndex(parts[i + 1], vertices.size() / 3));
                    }
                }
            }
        }
        FloatBuffer vertexBuffer = IOUtils.createFloatBuffer(vertices.size());
        for (float f : vertices) vertexBuffer.put(f);
        vertexBuffer.flip();
        IntBuffer drawOrder = ByteBuffer.allocateDirect(indices.size() * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        for (int i : indices) drawOrder.put(i);
        drawOrder.flip();

        Object3DData data = new Object3DData(vertexBuffer, drawOrder).setDrawMode(drawMode).setId(uri.toString());
        callback.onLoad(data);
        return Collections.singletonList(data);
    }

    /** OBJ indices start at 1; negative ones count back from the last vertex read. */
    private static int vertexIndex(String token, int vertexCount) {
        int i = Integer.parseInt(token.split("/")[0]);
        return i < 0 ? vertexCount + i : i - 1;
    }
}
