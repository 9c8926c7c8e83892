/*
 * Runs a step-by-step sensor calibration for the connected BLE device and shows its progress,
 * including a live 3D cloud of magnetometer samples. One button sends whatever command `cmd` holds
 * at the time over a BLE write. The replies arrive as EventBus events: `Event_calibration` moves
 * the screen through steps 1 to 4 and swaps the next command, and `Event_ACK` reports
 * acknowledgements and errors. `allowCMD` links the button to these replies, so only one command
 * is pending at a time. Subscriptions exist only between `onResume` and `onPause`, so step and ACK
 * events are delivered only while the fragment is resumed.
 */
package com.britetra.GaitPro.Fragment.Device;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.britetra.GaitPro.Activity.DeviceActivity;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Constant;
import com.britetra.GaitPro.Utility.HW_interface;
import com.britetra.GaitPro.Utility.ModelViewerGUI;
import com.britetra.GaitPro.Utility.eventbus.Event_ACK;
import com.britetra.GaitPro.Utility.eventbus.Event_calibration;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.net.URI;
import java.util.EventObject;

import org.bribevik.android_3d_model_engine.camera.CameraController;
import org.bribevik.android_3d_model_engine.collision.CollisionController;
import org.bribevik.android_3d_model_engine.controller.TouchController;
import org.bribevik.android_3d_model_engine.model.Object3DData;
import org.bribevik.android_3d_model_engine.services.SceneLoader;
import org.bribevik.android_3d_model_engine.view.ModelRenderer;
import org.bribevik.android_3d_model_engine.view.ModelSurfaceView;
import org.bribevik.util.event.EventListener;
import org.bribevik.util.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements `EventListener` so the 3D surface view and touch controller can pass their events to
 * `onEvent`.
 */
public class calibration_fragment extends Fragment implements EventListener {

    private Activity mContext;
    public String TAG = "calibration_fragment";

    private TextView mCalibration_title, mCalibration_desc, mNodes, mCalibration;
    private ContentLoadingProgressBar mLoading;
    private LinearLayout mBtn_calibration;

    private FrameLayout frame_3d, frame_body;

    /**
     * The command the button sends next. It is built on the first press as `Calibration(1)`,
     * replaced by `Start(true)` at step 1 and by `Calibration(3)` at step 3.
     */
    private byte[] cmd;
    /**
     * Blocks a second press while a command is pending. It is cleared on press and set again by a
     * write failure or by step 1 or step 3 arriving.
     */
    private boolean allowCMD = true;
    /**
     * Static, so the value is shared by every instance of this fragment. Steps 3 and 4 set it
     * true.
     */
    public static boolean allowClose = true;
    private boolean  calibration_step3 = false;

    private BleDevice bleConnected;
    /**
     * Number of magnetometer samples already drawn. A new point is added only when the module's
     * list has grown past this count.
     */
    private int valid_point = 0;

    private HW_interface mHW_interface;

    // fragment
    View view;

    // 3D Model
    private SceneLoader scene;
    private ModelViewerGUI gui;
    private CollisionController collisionController;
    private CameraController cameraController;
    private TouchController touchController;
    private final float[] backgroundColor = new float[]{255, 1, 1, 1};
    private Object3DData imuObj;
    private ModelSurfaceView gLView;
    private int paramType;
    private URI paramUri;



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an `Activity`; any other `Context` throws
        // `ClassCastException` here.
        mContext = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the hardware module's variables, including those calibration filled in, when the
        // fragment leaves its activity.
        mHW_interface.Clear_all_var();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier pass must be removed from its old parent first. The
        // replacement is inflated fresh below.
        if (view != null)
        {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_imu_calibration, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "onCreateView: "+e.getMessage() );
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Keeps the screen awake during calibration; `onPause` clears the flag again.
        this.mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bleConnected = DeviceActivity.bleConnected;
        // The hardware module is looked up by the MAC address of the device that `DeviceActivity`
        // holds as connected.
        mHW_interface = BSN_Service.getModule_HW(bleConnected.getMac());

        // The stored setting is an index into `Constant.Calibration_Nodes`. The value found there
        // becomes the target node count shown in the counter.
        int calibration = DeviceActivity.getDb().sysDao().getCalibration();
        mHW_interface.setCalibration_nodes(Constant.Calibration_Nodes[calibration]);

        // Empties the sample list so the point count and `valid_point` both start from zero.
        mHW_interface.MagList_clear();

        // `initView` must run before `init3DView`, because the latter adds the surface view to
        // `frame_3d`, which is looked up here.
        initView();

        init3DView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Unregistering here means step and ACK events sent while the fragment is paused are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    private void initView() {

        frame_3d = view.findViewById(R.id.frame_3d);
        frame_body = view.findViewById(R.id.frame_body);
        mBtn_calibration = view.findViewById(R.id.btn_calibration);
        mCalibration = view.findViewById(R.id.btn_calibration_tv);

        mCalibration_title = view.findViewById(R.id.calibration_title);
        mCalibration_desc = view.findViewById(R.id.calibration_desc);
        mNodes = view.findViewById(R.id.nodes);

        mLoading = view.findViewById(R.id.loading);

        mBtn_calibration.setOnClickListener(v -> {
            if (allowCMD) {

                mCalibration.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);

                // Built only on the first press. Afterwards the step handlers replace `cmd`, so
                // the same button sends `Start` after step 1 and `Calibration(3)` after step 3.
                if (cmd == null)
                    cmd = mHW_interface.Calibration(1);

                // Locked before the write, so a failure reported at once frees the button again.
                allowCMD = false;

                bleWrite_CMD(bleConnected, cmd);
            } else
                Log.e(TAG, "btn => !Allow");

        });

    }

    private void init3DView() {

        // `gLView` is still null when passed here because the view is created on the next lines.
        // `scene.setView` supplies it afterwards, and `paramType` is still its default 0.
        scene = new SceneLoader(mContext,null, paramType, true,gLView);
        // Each part is wired in its own try block, so a failure is logged and the later parts are
        // still attempted. A null controller from an earlier failure also ends up logged by the
        // block that uses it.
        try {
            gLView = new ModelSurfaceView(mContext, backgroundColor, scene);
            // Surface events come back to `onEvent`, which sizes the touch controller once the
            // surface has dimensions.
            gLView.addListener(this::onEvent);
            frame_3d.addView(gLView);
            scene.setView(gLView);
        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        try {
            touchController = new TouchController(mContext);
            touchController.addListener(this::onEvent);
        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        try {
            // Touch events fan out to the collision controller and the scene, and collision
            // results are passed on to the scene.
            collisionController = new CollisionController(gLView, scene);
            collisionController.addListener(scene);
            touchController.addListener(collisionController);
            touchController.addListener(scene);
        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        try {
            cameraController = new CameraController(scene.getCamera());
            gLView.getModelRenderer().addListener(cameraController);
            touchController.addListener(cameraController);
        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        try {
            Log.i("3D part", "Loading GUI...");
            gui = new ModelViewerGUI(gLView, scene);
            touchController.addListener(gui);
            gLView.addListener(gui);
            scene.addGUIObject(gui);
        } catch (Exception ex) {
            Log.e("3D part", ex.getMessage(), ex);
        }

        // Initialises the scene only after all listeners and the GUI are attached to it.
        scene.init();

    }

    private void bleWrite_CMD(BleDevice bleDevice, byte[] data) {
        // Writes `data` to a fixed pair of service and write-characteristic UUIDs on the given
        // device. The callbacks report the outcome.
        BleManager.getInstance().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                data,
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // Success is only logged. `allowCMD` stays false until a step event from
                        // the device re-enables the button.
                        Log.e(TAG, "Write CMD Success " + new String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e("Write CMD Failure", exception.getDescription());
                        // The command did not go out: the button can send it again.
                        allowCMD = true;
                        mLoading.setVisibility(View.GONE);
                        mCalibration.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void addObject_scene(float[] location) {

        // Called once per step-2 event. If the sample count has not grown since the last drawn
        // point, nothing is drawn and "invalid" is logged.
        int magCount = mHW_interface.get_MagList_size();
        if (magCount > valid_point) {

            // The bounds start inverted, so the first sample replaces both `min` and `max` on
            // every axis, provided its values lie within ±32752.
            double[] max = new double[]{-32752, -32752 , -32752} ;
            double[] min = new double[]{32752 , 32752 , 32752} ;

            // Rescans the whole list on each new point to get the bounding box. For example,
            // samples (10,-5,3) and (30,5,-7) give min (10,-5,-7) and max (30,5,3).
            for(double[] mg:mHW_interface.get_MagList() ){
                for(int i=0;i<3;i++){
                    if(mg[i]>max[i])
                        max[i] = mg[i];

                    if(mg[i]<min[i])
                        min[i] = mg[i];
                }

            }

            // A single-vertex object drawn as a GL point. Its position comes from the event's
            // triple passed in, not from the list contents.
            Object3DData point = new Object3DData(IOUtils.createFloatBuffer(3));
            point.setDrawMode(GLES20.GL_POINTS)
                    .setColor(new float[]{5, 0, 0, 0.5f})
                    .setLocation(location)
                    .setScale(1, 1, 1)
                    .setId("Point");

            scene.addObject(point);

            // Counter text reads target then collected, e.g. "300/12".
            mNodes.setText(mHW_interface.getCalibration_nodes()+"/"+magCount);
            valid_point = magCount;

            // aim the camera at the centre of the collected points
            scene.getCamera().xView = (float) (min[0] + max[0]) / 2 ;
            scene.getCamera().yView = (float) (min[1] + max[1]) / 2 ;
            scene.getCamera().zView = (float) (min[2] + max[2]) / 2 ;
            scene.getCamera().zPos = (float) max[2] +100;
            // Marks the camera as changed so the new view and position are applied.
            scene.getCamera().setChanged(true);
            Log.d(TAG, "point: valid");

        } else {
            Log.e(TAG, "point: invalid");
        }
    }

    @Override
    public boolean onEvent(EventObject event) {

        // Only `SURFACE_CHANGED` is handled; every event, handled or not, returns true.
        if (event instanceof ModelRenderer.ViewEvent) {
            final ModelRenderer.ViewEvent viewEvent = (ModelRenderer.ViewEvent) event;
            if (viewEvent.getCode() == ModelRenderer.ViewEvent.Code.SURFACE_CHANGED) {
                this.touchController.setSize(viewEvent.getWidth(), viewEvent.getHeight());
                // The touch controller is attached to the view only after it knows the surface
                // size.
                this.gLView.setTouchController(touchController);
                if (gui != null) {
                    gui.setSize(viewEvent.getWidth(), viewEvent.getHeight());
                    gui.setVisible(true);
                }
            }
        }

        return true;
    }


    /**
     * Runs on the main thread, so the handler can update views directly. Step values other than 1
     * to 4 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyCalibration(Event_calibration intentServiceResult) {

        double[] doubles;

        switch (intentServiceResult.getResult_step()) {

            case 1:
                Log.e(TAG, "calibration callback: "+"onStep1");
                // Step 1 re-enables the button, switches the body picture for the 3D view, and
                // loads `Start(true)` as the next command.
                allowCMD = true;

                mLoading.setVisibility(View.GONE);
                mCalibration.setVisibility(View.VISIBLE);

                mCalibration_title.setText(getString(R.string.gaitpro_calibration_title_step2));
                mCalibration_desc.setText(getString(R.string.gaitpro_calibration_desc_step2));

                TextView step2 = view.findViewById(R.id.step2);
                step2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_circle_step));

                step2.setTextColor(mContext.getColor(R.color.white));
                view.findViewById(R.id.step2_ll).setBackgroundColor(mContext.getColor(R.color.teal500));

                frame_body.setVisibility(View.GONE);
                // Until the first sample arrives, the counter shows only the target count.
                mNodes.setText(String.valueOf(mHW_interface.getCalibration_nodes()));
                frame_3d.setVisibility(View.VISIBLE);

                mHW_interface.set_active_sensor(true,true,false,false);
                cmd = mHW_interface.Start(true);
                break;
            case 2:
                doubles = intentServiceResult.getResult_doubles();
                Log.e(TAG, "calibration callback: "+"onStep2");
                // Each step-2 event carries one sample; its first three values become the point's
                // location.
                addObject_scene(new float[]{(float) doubles[0], (float) doubles[1], (float) doubles[2]});

                break;

            case 3:
                Log.e(TAG, "onStep3");

                allowClose = true;

                // `Stop` is written at once, not via the button. `Calibration(3)` is then prepared
                // for the relabelled "Send" press.
                bleWrite_CMD(bleConnected,mHW_interface.Stop());

                mCalibration_title.setText(getString(R.string.gaitpro_calibration_title_step3));
                mCalibration_desc.setText(getString(R.string.gaitpro_calibration_desc_step3));

                TextView step3 = view.findViewById(R.id.step3);
                step3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_circle_step));

                step3.setTextColor(mContext.getColor(R.color.white));
                view.findViewById(R.id.step3_ll).setBackgroundColor(mContext.getColor(R.color.teal500));

                frame_body.setVisibility(View.GONE);
                frame_3d.setVisibility(View.GONE);

                cmd = mHW_interface.Calibration(3);
                allowCMD = true;

                mLoading.setVisibility(View.GONE);
                mCalibration.setVisibility(View.VISIBLE);
                mBtn_calibration.setVisibility(View.VISIBLE);
                mCalibration.setText("Send");

                // Both module flags are reset here; an ACK with code 73 sets `step3_calibration`
                // true again.
                mHW_interface.step2_calibration = false;
                mHW_interface.step3_calibration = false;
                break;

            case 4:
                Log.d(TAG, "onStep4");
                allowClose = true;
                // Hiding the button at step 4 means no further command can be sent from this
                // screen.
                mBtn_calibration.setVisibility(View.GONE);
                frame_3d.setVisibility(View.GONE);
                mCalibration_title.setText(getString(R.string.gaitpro_calibration_title_done));
                mCalibration_desc.setText(getString(R.string.gaitpro_calibration_desc_done));
                break;

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyACK(Event_ACK intentServiceResult) {
        int code = intentServiceResult.getCode();

        // Acknowledgement codes, named by their log text: 70 is the live start, which closes the
        // loading dialog, and 73 is the live stop. Other success codes are ignored.
        if (intentServiceResult.onSuccess()) {
            Log.d(TAG, "notifyACK_onSuccess code => " + code);

            switch (code) {
                case 70:
                    Log.d(TAG, "ACK_Start_Live => Calibration start");
                    DeviceActivity.getPref().dialogLoading(-1,null);
                    break;
                case 73:
                    Log.d(TAG, "ACK_Stop_Live => Calibration stop");
                    mHW_interface.step3_calibration = true;
                    break;
            }
        } else
            switch (code) {
                case 13:
                    Log.d("Stop", "ACK_Error_LowPower");
                    // The low-power case calls `dialogVertAlarm` with -1 and false before showing
                    // alarm 13.
                    DeviceActivity.getPref().dialogVertAlarm(-1,false,null);
                    DeviceActivity.getPref().dialogVertAlarm(13, true, null);
                    break;
                case 14:
                    Log.d(TAG, "onFailed Bad Communication");
                    DeviceActivity.getPref().dialogLoading(-1,null);
                    // The bad-communication alarm gets a callback that writes `Stop` through
                    // `BSN_Service.bleWrite`, not through this fragment's `bleWrite_CMD`.
                    DeviceActivity.getPref().dialogVertAlarm(14, true, () -> BSN_Service.bleWrite(bleConnected,mHW_interface.Stop()));

                    break;
                default:
                    break;
            }
    }

}
