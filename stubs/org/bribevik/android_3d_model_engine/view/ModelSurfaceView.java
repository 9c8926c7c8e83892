// Stand-in for org.bribevik.android_3d_model_engine.view.ModelSurfaceView of a 3D model engine (not served
// by any registry): a plain View instead of an OpenGL surface. It paints the background colour and each
// scene object's location as a dot, seen from the camera along -z, and reports its size through the
// renderer and to its own listeners.
package org.bribevik.android_3d_model_engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.bribevik.android_3d_model_engine.camera.Camera;
import org.bribevik.android_3d_model_engine.controller.TouchController;
import org.bribevik.android_3d_model_engine.model.Object3DData;
import org.bribevik.android_3d_model_engine.services.SceneLoader;
import org.bribevik.util.event.EventListener;

import java.util.ArrayList;
import java.util.List;

public class ModelSurfaceView extends View {

    private final float[] backgroundColor;
    private final SceneLoader scene;
    private final ModelRenderer renderer = new ModelRenderer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TouchController touchController; // kept for the touches a GL view would pass it

    public ModelSurfaceView(Context context, float[] backgroundColor, SceneLoader scene) {
        super(context);
        this.backgroundColor = backgroundColor;
        this.scene = scene;
    }

    public ModelRenderer getModelRenderer() {
        return renderer;
    }

    /** Listeners of the view hear the renderer's events too. */
    public void addListener(EventListener listener) {
        renderer.addListener(listener);
    }

    public void setTouchController(TouchController touchController) {
        this.touchController = touchController;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.onSurfaceChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(toColor(backgroundColor));
        Camera camera = scene.getCamera();
        // the visible half-height grows with the eye's distance to the point it looks at
        float half = Math.max(1f, Math.abs(camera.zPos - camera.zView));
        float unit = Math.min(getWidth(), getHeight()) / (2 * half);
        List<Object3DData> objects = new ArrayList<>(scene.getObjects());
        for (Object3DData o : objects) {
            float[] at = o.getLocation();
            paint.setColor(toColor(o.getColor()));
            canvas.drawCircle(getWidth() / 2f + (at[0] - camera.xView) * unit,
                    getHeight() / 2f - (at[1] - camera.yView) * unit, 4, paint);
        }
    }

    /** Engine colours are {r, g, b, a} floats in 0..1; larger values are clamped. */
    private static int toColor(float[] c) {
        return Color.argb(clamp(c[3]), clamp(c[0]), clamp(c[1]), clamp(c[2]));
    }

    private static int clamp(float f) {
        return Math.round(Math.max(0, Math.min(1, f)) * 255);
    }
}
