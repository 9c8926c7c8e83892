// Stand-in for org.bribevik.android_3d_model_engine.model.Object3DData of a 3D model engine (not served by
// any registry): an object of a scene (vertices, optional triangle indices, placement, colour), with the
// members the app and the other stand-ins call.
package org.bribevik.android_3d_model_engine.model;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Object3DData {

    private final FloatBuffer vertexBuffer;
    private IntBuffer drawOrder;
    private String id;
    private String name;
    private int drawMode;
    private float[] color = {1, 1, 1, 1};
    private float[] location = {0, 0, 0};
    private float[] scale = {1, 1, 1};

    public Object3DData(FloatBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public Object3DData(FloatBuffer vertexBuffer, IntBuffer drawOrder) {
        this(vertexBuffer);
        this.drawOrder = drawOrder;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public IntBuffer getDrawOrder() {
        return drawOrder;
    }

    public Object3DData setId(String id) {
        this.id = id;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object3DData setDrawMode(int drawMode) {
        this.drawMode = drawMode;
        return this;
    }

    public int getDrawMode() {
        return drawMode;
    }

    public Object3DData setColor(float[] color) {
        this.color = color;
        return this;
    }

    public float[] getColor() {
        return color;
    }

    public Object3DData setLocation(float[] location) {
        this.location = location;
        return this;
    }

    public float[] getLocation() {
        return location;
    }

    public Object3DData setScale(float x, float y, float z) {
        this.scale = new float[]{x, y, z};
        return this;
    }

    public float[] getScale() {
        return scale;
    }
}
