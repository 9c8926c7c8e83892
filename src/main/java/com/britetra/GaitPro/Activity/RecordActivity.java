/*
 * Runs the recording screen for body-worn sensor modules connected over BLE. It loads the user,
 * trial and display preferences from the Room database, lets the user pick modules, user and trial
 * in bottom-sheet dialogs, and writes start and stop commands to every selected module. Live
 * samples, capture status, disconnections and module acknowledgements arrive as EventBus events on
 * the main thread while the activity is resumed; they feed the line charts or move the screen
 * between idle and recording. The recording itself runs in BSN_Service, which the activity drives
 * with intent actions. The flags isRecording, allowRecord, statusDetect, isGaitPro_config and
 * record_started decide which branch the record button takes.
 */
package com.britetra.GaitPro.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.britetra.GaitPro.Fragment.DF_BottomSheet.addTrial_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.preferenceRecord_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.selectModule_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.selectTrial_df;
import com.britetra.GaitPro.Fragment.DF_BottomSheet.selectUser_df;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.Adapter.SpinnerBleAdapter;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Constant;
import com.britetra.GaitPro.Utility.Interface.yesnoHandler;
import com.britetra.GaitPro.Utility.Module;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.recordEntity;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;
import com.britetra.GaitPro.Utility.Room.entities.trialEntity;
import com.britetra.GaitPro.Utility.Room.entities.userEntity;
import com.britetra.GaitPro.Utility.eventbus.Event_ACK;
import com.britetra.GaitPro.Utility.eventbus.Event_captureStatus;
import com.britetra.GaitPro.Utility.eventbus.Event_connectionBle;
import com.britetra.GaitPro.Utility.eventbus.Event_data;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.common.collect.MoreCollectors;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bribevik.util.event.EventListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordActivity extends AppCompatActivity implements EventListener {
    
    /**
     * Log tag for most Log calls in the class; some calls pass their own literal tags instead.
     */
    public String TAG = "recordActivity";
    /**
     * Created on the UI thread with the no-argument constructor, so posted tasks run on the main
     * looper. It carries the delayed BLE writes and the deferred chart rebuild. Pending callbacks
     * are dropped when the activity finishes or is destroyed.
     */
    private final Handler mHandler = new Handler();
    private NestedScrollView mNestedScrollView;
    private BleManager mBleManager;
    
    private SpinnerBleAdapter bleAdapter;
    private BleDevice bleConnected;
    /**
     * Whole seconds since a restored recording started, computed in reDraw_page from the start
     * time in the raw file name.
     */
    private float reDraw_Xn = 0f;
    /**
     * Set while a restored recording is on screen. It keeps the spinner listener from sending the
     * status command, and the first data event clears it.
     */
    private boolean isReDraw = false;
    /**
     * The record button only starts or stops when this is true. resetRecording, reDraw_page and
     * the first capture status set it; the stop-done acknowledgement clears it.
     */
    private boolean allowRecord = false;
    /**
     * Guard for updateChart. It is set false around initChart so no entry is added while the data
     * sets are being swapped. updateChart also flips it during its own work.
     */
    private boolean allowDraw = true;
    /**
     * True once the first capture status of the session has been handled. The ACK 84 failure
     * clears it so that the next status is handled again.
     */
    private boolean statusDetect = false;
    
    /**
     * Which charts to show, loaded from the sys preferences by getConfig and read by notifyData_HW
     * before drawing each chart.
     */
    private boolean showAcc = true;
    private boolean showGr = true;
    private boolean showMg = true;
    private boolean showADX = true;
    private boolean showBaro = true;
    /**
     * Which sensors to enable on the modules. configSensors passes them to set_active_sensor for
     * every selected module and for the shared interface.
     */
    private boolean sensorIMU = true;
    private boolean sensorMAG = true;
    private boolean sensorADX = true;
    private boolean sensorBarometer = true;
    /**
     * True only if every module in the service list reports the sensor; an empty list also gives
     * true. When false, that sensor's chart frame stays hidden whatever its show flag is.
     */
    private boolean activeSensor_ADX = true;
    private boolean activeSensor_Barometer = true;
    
    // Graph
    private List<LineDataSet> lineDataAcc = Arrays.asList(
            new LineDataSet(new ArrayList<>(), "X"),
            new LineDataSet(new ArrayList<>(), "Y"),
            new LineDataSet(new ArrayList<>(), "Z")
    );
    
    /**
     * Each axis chart has three data sets for X, Y and Z, in that order; updateChart writes to
     * indexes 0, 1 and 2. initChart replaces these lists with new ones on every rebuild.
     */
    private List<LineDataSet> lineDataGr = Arrays.asList(
            new LineDataSet(new ArrayList<>(), "X"),
            new LineDataSet(new ArrayList<>(), "Y"),
            new LineDataSet(new ArrayList<>(), "Z")
    );
    
    private List<LineDataSet> lineDataMg = Arrays.asList(
            new LineDataSet(new ArrayList<>(), "X"),
            new LineDataSet(new ArrayList<>(), "Y"),
            new LineDataSet(new ArrayList<>(), "Z")
    );
    
    private List<LineDataSet> lineDataADX = Arrays.asList(
            new LineDataSet(new ArrayList<>(), "X"),
            new LineDataSet(new ArrayList<>(), "Y"),
            new LineDataSet(new ArrayList<>(), "Z")
    );
    
    /**
     * The barometer chart has a single data set, so makeCharts gives it a line width of 2 instead
     * of 1.
     */
    private List<LineDataSet> lineDataBaro = Arrays.asList(
            new LineDataSet(new ArrayList<>(), "Barometer")
    );
    
    private List<ILineDataSet> dataAcc = new ArrayList<>();
    private List<ILineDataSet> dataGr = new ArrayList<>();
    private List<ILineDataSet> dataMg = new ArrayList<>();
    private List<ILineDataSet> dataADX = new ArrayList<>();
    private List<ILineDataSet> dataBaro = new ArrayList<>();
    
    /**
     * Alarm code kept for onResume. A disconnect while in the background stores 1 or 2, and the
     * stop-done acknowledgement stores 6. onResume shows any non-zero code with resetRecording as
     * its callback, and only resetRecording sets it back to 0.
     */
    private int alarmType = 0;
    // 0: sync   |   1: async   |   2: sync+async
    private int record_type = 0;
    
    // 1: sd   | 0: cloud
    private int store_type = 1;
    private int store_type_temp = 0;
    /**
     * Start time of the recording in epoch milliseconds. It is the third numeric field of the raw
     * file name, set on the first start acknowledgement or parsed back by reDraw_page.
     */
    private long rawDate = 0;
    private userEntity user;
    private trialEntity trial;
    /**
     * Id of the user who is recorded. An id of 0 from the sys table means no user is selected, and
     * onCreate then falls back to the last user.
     */
    private int userId = 0;
    private float batteryRate = 2000f;
    /**
     * Device time in milliseconds of the last sample drawn. notifyData_HW draws a sample only when
     * it is more than 100 ms away from this value; prevTimeBR does the same for the barometer with
     * a 1000 ms gap.
     */
    private double prevTime = 0;
    private double prevTimeBR = 0;
    
    /**
     * True between onResume and onPause. It decides whether an alarm is shown at once or kept in
     * alarmType until the screen is back.
     */
    private boolean isInFront;
    /**
     * Makes sure only the first start acknowledgement (code 70) of a session creates the raw file
     * and starts the service. The stop paths and resetRecording clear it.
     */
    private boolean record_started = false;
    private int batteryValue = 0;
    /**
     * Wall-clock milliseconds of the first start request. The loading dialog callbacks only force
     * a stop once 5000 ms have passed since then. It is reset to 0 after a forced stop and by
     * resetRecording.
     */
    private long freezeTime = 0;
    
    /**
     * Static so that other classes can reach the helper through getPref(). Each onCreate replaces
     * it with a helper bound to the new activity.
     */
    private static PreferenceTools mPref;
    private AppDatabase db;
    /**
     * True while a recording runs, whether started here or restored. It blocks the settings,
     * module, user and trial dialogs and back navigation, and it sends the record button to its
     * stop branch.
     */
    private boolean isRecording = false;
    /**
     * True once configGaitPro has pushed the sample rate and acc range to the modules. While it is
     * false, the record button configures the modules before doing anything else.
     */
    private boolean isGaitPro_config = false;
    private int tracker_acc_rate;
    /**
     * Sample period from the database. PreferenceTools.sp_valueTo_i turns it into the index used
     * for both the rate label and the modules' sample rate, and it is the last field of the raw
     * file name.
     */
    private int tracker_sample_period;
    // End global Vars
    
    private Spinner mSpinner_devices;
    /**
     * MAC of the module chosen in the spinner; only data events from this MAC are charted. It is
     * empty until the posted selection task runs.
     */
    private String mac_filtered = "";
    
    private LinearLayout frame_record;
    private LinearLayout frame_dashboard;
    private LinearLayout frame_live;
    private LinearLayout frame_help;
    private LinearLayout frame_acc;
    private LinearLayout frame_gr;
    private LinearLayout frame_mg;
    private LinearLayout frame_adx;
    private LinearLayout frame_baro;
    private LinearLayout frame_modules;
    
    private Chronometer mRecord_Time;
    private ImageView mUser_image;
    private ImageView mUser_type_img;
    private TextView mUser_fullname;
    private TextView mUser_type;
    private TextView mUser_age;
    
    private TextView mModules_selected;
    private TextView mBle_battery;
    private TextView mBle_update;
    
    private LineChart chart_acc;
    private LineChart chart_gr;
    private LineChart chart_mg;
    private LineChart chart_adx;
    private LineChart chart_baro;
    
    private TextView mBaro;
    private ImageView mStorage_img;
    private String rawName;
    
    /**
     * Selected modules as returned by BSN_Service. The spinner adapter is built on this list, and
     * the spinner position indexes into it.
     */
    private List<Module> selectedModules = new ArrayList<>();
    
    private TextView btn_record;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate: a sheet restored there closes at once and its onDetach reads it.
        mPref = new PreferenceTools(this);
        super.onCreate(savedInstanceState);
        
        // The content view must be set before fixHeader, initView and the later steps look up
        // their views.
        setContentView(R.layout.activity_record);
        db = BSN_Application.getDB();
        
        // Order matters here. Views must be found before initSpinner_module writes the module
        // count and before resetRecording and getConfig touch the charts, frames and chronometer.
        fixHeader();
        initView();
        initSpinner_module();
        
        // Starts from the idle state: empty charts, a stopped chronometer reading 00:00:00, the
        // Start label, and the help frame shown. This holds until a restore below replaces it.
        resetRecording();
        clear_IMU();
        // Loads the display and sensor preferences and writes the active-sensor flags back to the
        // database before any module is chosen.
        getConfig();
        
        // A recording counts as still running when the preference flag is set and the service's
        // raw name passes validation. Otherwise a new session begins and the hardware interface is
        // initialised again.
        if (mPref.getRecording() && PreferenceTools.validation(BSN_Service.getRawName(), 1)) {
            rawName = BSN_Service.getRawName();
            record_type = BSN_Service.getRecordType();
            Log.e(TAG, "isRecording => Record Type: " + record_type + " reDraw: " + rawName);
            // Only sync recordings (record_type 0) restore the live page. Other record types keep
            // the idle layout, with the recording's user (the name's first field).
            if (record_type == 0) { // Sync
                reDraw_page(rawName);
            } else {
                userId = Integer.parseInt(rawName.split("-")[0]);
                user = db.userDao().getUser(userId);
            }
        } else {
            BSN_Service.HW_init(true);
            
            //Get User from Bundle/Pref/Default
            Bundle bundle = getIntent().getExtras();
            // The user comes first from the "userId" intent extra, then from the sys table's
            // selected user, and then from the last user when that id is 0.
            if (bundle != null) {
                userId = bundle.getInt("userId");
                user = db.userDao().getUser(userId);
                Log.e("bundle", "has userId = " + userId);
            } else {
                userId = db.sysDao().getSelected_user();
                if (userId == 0) {
                    user = db.userDao().getLastUser();
                } else {
                    user = db.userDao().getUser(userId);
                }
                Log.e("bundle", "without userId => " + userId);
            }
        }
        
        // updateUser reads fields of user without a null check, so one of the paths above must
        // have found a user.
        updateUser();
    }
    
    /**
     * Rebuilds the recording view from a raw name of the form
     * userId-trialId-startMillis-samplePeriod, as built in notifyACK. The regex collects runs of
     * digits in order, so "5-2-90000-20" gives user 5, trial 2 and start 90000.
     */
    private void reDraw_page(String file_name) {
        // These flags mark the session as configured and recording. The spinner listener then
        // sends no status command, and the record button takes its stop branch.
        isReDraw = true;
        isGaitPro_config = true;
        allowRecord = true;
        
        Matcher m = Pattern.compile("[0-9]+").matcher(file_name);
        Log.e(TAG, "reDraw_page file_name: " + file_name);
        String[] regValue = new String[4];
        for (int j = 0; m.find(); j++) {
            regValue[j] = m.group(0);
        }
        
        userId = Integer.parseInt(regValue[0]);
        rawDate = Long.parseLong(regValue[2]);
        Integer.parseInt(regValue[3]);
        long date = rawDate;
        long timeStarted = System.currentTimeMillis() - date;
        Log.e("timeStarted: ", "" + timeStarted);
        // The division is on longs, so fractions are cut off before the float is stored; 2500 ms
        // gives 2.0.
        reDraw_Xn = (System.currentTimeMillis() - date) / 1000;
        Log.e("reDraw_Xn: ", "" + reDraw_Xn);
        user = db.userDao().getUser(userId);
        trial = db.trialDao().getTrial(Integer.parseInt(regValue[1]));
        ((TextView) findViewById(R.id.trial_selected)).setText(trial.getName());
        
        // On each tick the text is the duration since the stored start time rather than since the
        // chronometer base. The elapsed time therefore stays correct when the activity is created
        // again mid-recording.
        mRecord_Time.setText(PreferenceTools.showTime(date));
        
        mRecord_Time.setOnChronometerTickListener(cArg -> {
            cArg.setText(PreferenceTools.milliToTime(PreferenceTools.showDuration(date)));
        });
        
        // The base and start only make the widget tick; the listener above overwrites its text
        // every time.
        mRecord_Time.setBase(SystemClock.elapsedRealtime());
        mRecord_Time.start();
        
        frame_live.setVisibility(View.VISIBLE);
        frame_record.setVisibility(View.VISIBLE);
        frame_help.setVisibility(View.GONE);
        
        isRecording = true;
        btn_record.setText(R.string.record_btn_stop);
    }
    
    
    // Spinner Item Listener for change record channel
    private final AdapterView.OnItemSelectedListener mSpinner_devices_listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            
            // The position indexes the selected modules the spinner lists; its empty placeholder
            // (null) falls back to the connected device at that position.
            if (BSN_Application.getBleManager().getAllConnectedDevice().size() > 0) {
                // A null entry is the spinner's empty placeholder and falls back to the connected
                // device at the same position, as the comment above explains.
                Module chosen = selectedModules.get(position);
                bleConnected = chosen != null ? chosen.getBleDevice() : BSN_Application.getBleManager().getAllConnectedDevice().get(position);
                // Clearing the MAC first stops the old module from being charted until the posted
                // task sets the new one.
                mac_filtered = "";
                
                // Posted so the chart rebuild runs after the selection callback returns. allowDraw
                // is false during initChart so that updateChart adds nothing while the data sets
                // are being replaced.
                mHandler.post(() -> {
                    mac_filtered = bleConnected.getMac();
                    allowDraw = false;
                    initChart(true);
                    allowDraw = true;
                    // Config tracker before recording
                    if (!isReDraw && !statusDetect && !allowRecord) {
                        // This loading dialog's callback closes the activity. The dialog is
                        // dismissed by notifyCapture_status or by a write failure.
                        mPref.dialogLoading(6, () -> {
                            Toast.makeText(RecordActivity.this, "Problem in preparing connection ...", Toast.LENGTH_SHORT).show();
                            RecordActivity.this.finish();
                        });
                        
                        // The status command is written to the chosen module 500 ms after the
                        // loading dialog opens.
                        mHandler.postDelayed(() -> bleWrite_CMD(bleConnected, BSN_Service.getHW().getStatus_CMD(), 0), 500);
                        
                    }
                });
            }
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    /**
     * Reads the selected modules from the service, shows their count and binds them to the
     * spinner. dialogModules repeats these steps after a new selection. Setting the adapter lets
     * the spinner report its first item once it is laid out.
     */
    private void initSpinner_module() {
        mSpinner_devices = findViewById(R.id.spinner_devices);
        selectedModules = BSN_Service.getModules_list_selected();
        mModules_selected.setText(String.valueOf(selectedModules.size()));
        
        mSpinner_devices.setOnItemSelectedListener(mSpinner_devices_listener);
        bleAdapter = new SpinnerBleAdapter(this, selectedModules);
        mSpinner_devices.setAdapter(bleAdapter);
    }
    
    /**
     * Finds the views and wires the click handlers. The screen starts in the idle layout, with the
     * live and record frames hidden and the help frame shown.
     */
    private void initView() {
        frame_dashboard = findViewById(R.id.frame_dashboard);
        frame_help = findViewById(R.id.frame_help);
        frame_live = findViewById(R.id.frame_live);
        frame_acc = findViewById(R.id.frame_acc);
        frame_gr = findViewById(R.id.frame_gr);
        frame_mg = findViewById(R.id.frame_mg);
        frame_adx = findViewById(R.id.frame_adx);
        frame_baro = findViewById(R.id.frame_baro);
        
        frame_live.setVisibility(View.GONE);
        frame_help.setVisibility(View.VISIBLE);
        
        chart_acc = findViewById(R.id.chart_acc);
        chart_gr = findViewById(R.id.chart_gr);
        chart_mg = findViewById(R.id.chart_mg);
        chart_adx = findViewById(R.id.chart_adx);
        chart_baro = findViewById(R.id.chart_baro);
        
        frame_record = findViewById(R.id.frame_record);
        frame_record.setVisibility(View.GONE);
        
        mModules_selected = findViewById(R.id.modules_selected);
        mBle_update = findViewById(R.id.ble_update);
        
        mRecord_Time = findViewById(R.id.ble_time);
        mUser_image = findViewById(R.id.user_image);
        mUser_type_img = findViewById(R.id.user_typeImg);
        mUser_fullname = findViewById(R.id.user_fullname);
        mUser_type = findViewById(R.id.user_type);
        mUser_age = findViewById(R.id.user_age);
        mBaro = findViewById(R.id.baro_value);
        
        btn_record = findViewById(R.id.btn_record);
        btn_record.setOnClickListener(v -> onRecord_btn());
        
        findViewById(R.id.btn_config).setOnClickListener(v -> dialogPreference());
        findViewById(R.id.frame_user).setOnClickListener(v -> dialogUser());
        findViewById(R.id.frame_trial).setOnClickListener(v -> dialogTrial());
        findViewById(R.id.frame_modules).setOnClickListener(v -> dialogModules());
        // Close goes through onBackPressed, so it shows an alarm instead of leaving while a
        // recording runs.
        findViewById(R.id.btn_close).setOnClickListener(v -> onBackPressed());
    }
    
    /**
     * Runs after layout so the header has a measured height. The spacer gets twice that height and
     * the scroll view a negative top margin of one header height; a 200 px header gives a 400 px
     * spacer and a -200 px margin.
     */
    private void fixHeader() {
        mNestedScrollView = findViewById(R.id.mNestedScrollView);
        mNestedScrollView.post(() -> {
            // get height of header view
            int height = findViewById(R.id.header).getHeight();
            // create view with that height
            FrameLayout fix_live = findViewById(R.id.fix_live);
            ViewGroup.LayoutParams params0 = fix_live.getLayoutParams();
            params0.height = 2 * height;
            fix_live.requestLayout();
            
            // set marginTop like -height to header
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mNestedScrollView
                    .getLayoutParams();
            params.setMargins(0, -height, 0, 0);
            mNestedScrollView.setLayoutParams(params);
        });
    }
    
    /**
     * Rebuilds all five charts with new, empty data sets and binds them. When reset is true, each
     * chart is first notified and cleared so no old entries remain. Callers set allowDraw to false
     * around this call.
     */
    private void initChart(boolean reset) {
        BSN_Service.getHW().get_IMU();
        
        if (reset) {
            lineDataAcc = null;
            lineDataGr = null;
            lineDataMg = null;
            lineDataADX = null;
            lineDataBaro = null;
            
            chart_acc.notifyDataSetChanged();
            chart_acc.clear();
            chart_gr.notifyDataSetChanged();
            chart_gr.clear();
            chart_mg.notifyDataSetChanged();
            chart_mg.clear();
            chart_adx.notifyDataSetChanged();
            chart_adx.clear();
            chart_baro.notifyDataSetChanged();
            chart_baro.clear();
        }
        
        // Fresh lists are created each time, so samples from the previously chosen module never
        // show up in the new charts.
        lineDataAcc = Arrays.asList(
                new LineDataSet(new ArrayList<>(), "X"),
                new LineDataSet(new ArrayList<>(), "Y"),
                new LineDataSet(new ArrayList<>(), "Z")
        );
        
        lineDataGr = Arrays.asList(
                new LineDataSet(new ArrayList<>(), "X"),
                new LineDataSet(new ArrayList<>(), "Y"),
                new LineDataSet(new ArrayList<>(), "Z")
        );
        
        lineDataMg = Arrays.asList(
                new LineDataSet(new ArrayList<>(), "X"),
                new LineDataSet(new ArrayList<>(), "Y"),
                new LineDataSet(new ArrayList<>(), "Z")
        );
        
        lineDataADX = Arrays.asList(
                new LineDataSet(new ArrayList<>(), "X"),
                new LineDataSet(new ArrayList<>(), "Y"),
                new LineDataSet(new ArrayList<>(), "Z")
        );
        
        lineDataBaro = Arrays.asList(
                new LineDataSet(new ArrayList<>(), "Barometer")
        );
        
        List<ILineDataSet> dataAcc = new ArrayList<>();
        List<ILineDataSet> dataGr = new ArrayList<>();
        List<ILineDataSet> dataMg = new ArrayList<>();
        List<ILineDataSet> dataAdx = new ArrayList<>();
        List<ILineDataSet> dataBaro = new ArrayList<>();
        
        makeCharts(chart_acc, lineDataAcc, dataAcc, true);
        makeCharts(chart_gr, lineDataGr, dataGr, true);
        makeCharts(chart_mg, lineDataMg, dataMg, true);
        makeCharts(chart_adx, lineDataADX, dataAdx, true);
        makeCharts(chart_baro, lineDataBaro, dataBaro, true);
    }
    
    /**
     * Styles each data set, appends it to mILineData and binds that list as the chart's LineData.
     * Colours come from Constant.ACC_COLORS by index, so that array needs as many entries as the
     * largest set count, which is three here. A chart with one set gets line width 2, and the
     * others get 1.
     */
    private void makeCharts(LineChart chart, List<LineDataSet> mLineData, List<ILineDataSet> mILineData, boolean autoScale) {
        for (int i = 0; i < mLineData.size(); i++) {
            mLineData.get(i).setLineWidth(mLineData.size() == 1 ? 2 : 1);
            mLineData.get(i).setDrawCircles(false);
            mLineData.get(i).setDrawValues(false);
            
            int color = Constant.ACC_COLORS[i];
            mLineData.get(i).setColor(color);
            mLineData.get(i).setCircleColor(color);
            
            mILineData.add(mLineData.get(i));
        }
        
        chart.getLegend().setEnabled(false);
        
        // Every caller here passes true, so the autoscale default stays and the left axis gets no
        // fixed minimum.
        if (!autoScale) {
            chart.setAutoScaleMinMaxEnabled(false);
            chart.getAxisLeft().setAxisMinimum(0f);
        }

        chart.getAxisRight().setDrawLabels(false);
        
        chart.getXAxis().setDrawLabels(true);
        
        chart.getAxisLeft().setTextColor(getColor(R.color.white));
        chart.getXAxis().setTextColor(getColor(R.color.white));
        
        chart.getXAxis().setLabelCount(5);
        chart.getXAxis().setGranularityEnabled(true);
        // X values are seconds of device time. Values below 1 print the raw float ("0.5 s"),
        // values below 60 print whole seconds ("42 s"), values below 3600 print MM:SS, and larger
        // values print HH:MM:SS. For example, 3725 gives hours 1, minutes (3725 % 3600) / 60 = 2
        // and seconds 5, so "01:02:05".
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                
                if (value < 1) {
                    return value + " s";
                } else if (value < 60) {
                    return (int) value + " s";
                } else if (value < 3600) {
                    // The int cast applies before the modulo, so the fraction is dropped first:
                    // 125.7 becomes 125, and 125 % 3600 % 60 gives 5 seconds.
                    int SS = (int) value % 3600 % 60;
                    int MM = (int) Math.floor((value % 3600) / 60);
                    String MM1 = (MM < 10 ? "0" : "") + MM;
                    String SS1 = (SS < 10 ? "0" : "") + SS;
                    return MM1 + ":" + SS1;
                } else {
                    int SS = (int) value % 3600 % 60;
                    int MM = (int) Math.floor((value % 3600) / 60);
                    int HH = (int) Math.floor(value / 3600);
                    String HH1 = (HH < 10 ? "0" : "") + HH;
                    String MM1 = (MM < 10 ? "0" : "") + MM;
                    String SS1 = (SS < 10 ? "0" : "") + SS;
                    return HH1 + ":" + MM1 + ":" + SS1;
                }
            }
        });
        
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(0f, 0f, 0f, 10f);
        
        chart.setData(new LineData(mILineData));
        chart.invalidate();
    }
    
    // Process press on Record Button
    private void onRecord_btn() {
        // Connection is judged by BluetoothGatt.connect() on the chosen device's GATT, which asks
        // for a reconnect and reports whether that was started. With no device or no GATT it stays
        // false.
        boolean isConnected = false;
        if (bleConnected != null && BleManager.getInstance().getBluetoothGatt(bleConnected) != null) {
            isConnected = BleManager.getInstance().getBluetoothGatt(bleConnected).connect();
        }
        
        boolean hasUser = user != null && user.getId() > 0;
        boolean hasTrial = trial != null;
        if (hasTrial) {
            // The trial is reloaded so that isDone reflects the database and not the copy picked
            // earlier.
            trial = db.trialDao().getTrial(trial.getId());
        }
        boolean hasModule_selected = BSN_Service.getModules_ble_list(true).size() > 0;
        
        // Check For more then 1 device on 1 location
        boolean duplicatedLocation = false;
        // A location index seen a second time among the selected modules fails the add to
        // locations and is put in duplicate. Indexes 1, 2, 1 give duplicate = {1}, which blocks
        // the recording.
        Set<Integer> duplicate = new HashSet<>();
        Set<Integer> locations = new HashSet<>();
        for (Module module : BSN_Service.getModules_list()) {
            if (module.isSelected()) {
                if (!locations.add(module.getHw_interface().IMU_location_index)) {
                    duplicate.add(module.getHw_interface().IMU_location_index);
                }
            }
        }
        
        if (duplicate.size() > 0)
            duplicatedLocation = true;
        
        // Set tracker_sample_period
        tracker_sample_period = db.sysDao().getSample_period();
        Log.e(TAG, "tracker_sample_period : " + tracker_sample_period);
        
        // The sample period just read from the database is copied into every selected module's
        // interface, whether or not the checks below pass.
        BSN_Service.getModules_list().forEach(module -> {
            if (module.isSelected()) {
                module.getHw_interface().Sample_period = tracker_sample_period;
            }
        });
        
        Log.e(TAG, "onRecord_btn: isRecording: " + isRecording + " | allowRecord:" + allowRecord + " | hasUser:" + hasUser + " | isConnected: " +
                isConnected + " | hasTrial: " + hasTrial + " | isConnected: " + isConnected + " | hasModule_selected: " + hasModule_selected + " | " +
                "duplicatedLocation: " + duplicatedLocation);
        
        
        // Recording goes ahead only when all conditions hold. Otherwise the first failing check,
        // in the order user, trial, connection, module selection, duplicate location, picks the
        // alarm. When only allowRecord is false, nothing is shown.
        if (isConnected && hasUser && hasTrial && allowRecord && hasModule_selected && !duplicatedLocation) {
            userId = user.getId();
            Log.e(TAG, "trial.isDone() " + trial.isDone());
            // A finished trial has to be cleared first. Accepting deletes its records and raw
            // files, marks it not done and clicks the button again, which then reaches the normal
            // branch; cancelling reopens the trial picker.
            if (trial.isDone()) {
                mPref.dialogYesNo(15, false, new yesnoHandler() {
                    @Override
                    public void onCancel() {
                        dialogTrial();
                    }
                    
                    @Override
                    public void onAccept() {
                        // Check if any record before
                        Log.e("remove trial", "name =>" + trial.getName());
                        List<recordEntity> records = db.recordDao().getAllRecordsByTrialID(trial.getId());
                        File file_raw;
                        for (int i = 0; i < records.size(); i++) {
                            Log.e("remove record", "raw =>" + records.get(i).getRaw());
                            if (records.get(i).getRaw() != null) {
                                // Raw files live in the app's external "RAW" directory, under the
                                // file name stored on the record.
                                file_raw = new File(getExternalFilesDir("RAW"), records.get(i).getRaw());
                                if (file_raw.exists())
                                    file_raw.delete();
                            }
                            db.recordDao().deleteByID(records.get(i).getId());
                        }
                        db.trialDao().setTrialDone(trial.getId(), false);
                        trial = db.trialDao().getTrial(trial.getId());
                        // performClick calls onRecord_btn again at once, now with a trial that is
                        // no longer done.
                        btn_record.performClick();
                    }
                });
            } else {
                // Modules that are not yet configured get configured first. configGaitPro sets
                // isGaitPro_config, so the repeated click goes straight to the start or stop
                // branch.
                if (!isGaitPro_config) {
                    Log.d(TAG, "onRecord_btn -> Module's need config");
                    mPref.dialogLoading(7, null);
                    configGaitPro();
                    
                    btn_record.performClick();
                    
                } else {
                    // While recording, the toolbar collapses as the content scrolls;
                    // resetRecording later sets the scroll flags back to 0.
                    CollapsingToolbarLayout toolbar = findViewById(R.id.toolbar_layout);
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                    
                    Log.e(TAG, "onRecord_btn -> Ready for manage Start Btn");
                    frame_record.setVisibility(View.VISIBLE);
                    
                    // Stop path. The stop command goes out 50 ms after loading dialog 0 opens.
                    // That dialog's callback forces a local stop through BTN_LIVE_STOP only once 5
                    // s have passed since freezeTime. Before that it shows the remaining whole
                    // seconds, so 3400 ms left shows 3.
                    if (isRecording) {
                        Log.e(TAG, "Module is recording ~> show loading dialog & send stop cmd");
                        
                        mPref.dialogLoading(0, () -> {
                            if ((freezeTime + 5000) < System.currentTimeMillis()) {
                                mPref.dialogLoading(-1, null);
                                freezeTime = 0;
                                startRecord_Live(false, false);
                            } else {
                                Toast.makeText(this, "Please wait (" + ((freezeTime + 5000) - System.currentTimeMillis()) / 1000 + " secs) ...", Toast.LENGTH_SHORT).show();
                            }
                        });
                        mHandler.postDelayed(() -> modules_cmd("Cmd_Stop"), 50);
                        
                    } else {
                        Log.e(TAG, "Module is idle & ready to Start");
                        // Start Live Mode
                        BSN_Service.getModules_list().forEach(module -> module.setModule_status(0));
                        configSensors();
                        
                        // Only the first start request sets freezeTime, so pressing again does not
                        // push back the 5 s wait before a forced stop is allowed.
                        if (freezeTime == 0)
                            freezeTime = System.currentTimeMillis();
                        
                        mPref.dialogLoading(12, () -> {
                            if ((freezeTime + 5000) < System.currentTimeMillis()) {
                                mPref.dialogLoading(-1, null);
                                freezeTime = 0;
                                startRecord_Live(false, false);
                            } else {
                                Toast.makeText(this, "Please wait (" + ((freezeTime + 5000) - System.currentTimeMillis()) / 1000 + " secs) ...",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        
                        mHandler.postDelayed(() -> modules_cmd("Cmd_Start"), 500);
                    }
                }
            }
        } else if (!hasUser) {
            // Each alarm code matches one failed check. The trial alarm opens the trial picker,
            // and the module and location alarms open the module dialog.
            mPref.dialogAlarm(10, false, null);
        } else if (!hasTrial) {
            mPref.dialogAlarm(11, false, this::dialogTrial);
        } else if (!isConnected) {
            mPref.dialogAlarm(12, false, null);
        } else if (!hasModule_selected) {
            mPref.dialogAlarm(13, false, () -> findViewById(R.id.frame_modules).performClick());
        } else if (duplicatedLocation) {
            mPref.dialogAlarm(14, false, () -> findViewById(R.id.frame_modules).performClick());
        }
    }
    
    /**
     * Opens the settings only while not recording. When the dialog reports a change, getConfig
     * reloads the flags and updates which frames are visible.
     */
    public void dialogPreference() {
        if (!isRecording) {
            preferenceRecord_df fragment = new preferenceRecord_df(this, changed -> {
                getConfig();
            });
            
            fragment.show(getSupportFragmentManager(), "preference_dialogFragment");
        }
    }
    
    /**
     * Opens module selection only while not recording. On close it stores the returned sample
     * period and rebinds the spinner to the new selection. It then pushes rate and range through
     * configGaitPro, which also marks the modules as configured.
     */
    public void dialogModules() {
        if (!isRecording) {
            selectModule_df fragment = new selectModule_df(this, sample_period -> {
                tracker_sample_period = sample_period;
                
                selectedModules = BSN_Service.getModules_list_selected();
                mModules_selected.setText(String.valueOf(selectedModules.size()));
                
                mSpinner_devices.setOnItemSelectedListener(mSpinner_devices_listener);
                bleAdapter = new SpinnerBleAdapter(this, selectedModules);
                mSpinner_devices.setAdapter(bleAdapter);
                
                // Tracker Config
                configGaitPro();
            });
            
            fragment.show(getSupportFragmentManager(), "selectModuleFragment");
        }
    }
    
    /**
     * Picking a user stores it as the selected user in the sys table and clears the trial. Trials
     * belong to a user, and selectTrial_df is opened with the user's id.
     */
    public void dialogUser() {
        if (!isRecording) {
            selectUser_df fragment = new selectUser_df(this, selectedUser -> {
                user = selectedUser;
                db.sysDao().setSelected_user(selectedUser.getId());
                updateUser();
                
                // Clear trial view
                trial = null;
                ((TextView) findViewById(R.id.trial_selected)).setText(R.string.empty);
            });
            
            fragment.show(getSupportFragmentManager(), "selectUser_dialogFragment");
        }
    }
    
    /**
     * Opens the trial picker for the current user. A done trial needs confirmation: accepting
     * selects it, deletes its records and raw files and marks it not done, while cancelling
     * reopens the picker. After a new trial is added, the user's last trial becomes the selected
     * one.
     */
    public void dialogTrial() {
        if (!isRecording) {
            // The user's id is read before the picker opens, so user must be set here.
            selectTrial_df fragment = new selectTrial_df(this, user.getId(), new selectTrial_df.ItemClickListener() {
                @Override
                public void onSelect_trial(trialEntity selectedTrial) {
                    if (selectedTrial.isDone()) {
                        mPref.dialogYesNo(15, false, new yesnoHandler() {
                            @Override
                            public void onCancel() {
                                dialogTrial();
                            }
                            
                            @Override
                            public void onAccept() {
                                trial = selectedTrial;
                                ((TextView) findViewById(R.id.trial_selected)).setText(trial.getName());
                                
                                // Check if any record before
                                Log.e("remove trial", "name =>" + trial.getName());
                                List<recordEntity> records = db.recordDao().getAllRecordsByTrialID(trial.getId());
                                File file_raw;
                                for (int i = 0; i < records.size(); i++) {
                                    Log.e("remove record", "raw =>" + records.get(i).getRaw());
                                    if (records.get(i).getRaw() != null) {
                                        file_raw = new File(getExternalFilesDir("RAW"), records.get(i).getRaw());
                                        if (file_raw.exists())
                                            file_raw.delete();
                                    }
                                    db.recordDao().deleteByID(records.get(i).getId());
                                }
                                db.trialDao().setTrialDone(trial.getId(), false);
                            }
                        });
                    } else {
                        trial = selectedTrial;
                        ((TextView) findViewById(R.id.trial_selected)).setText(trial.getName());
                    }
                }
                
                @Override
                public void onAdd_trial() {
                    Log.e(TAG, "btn_add_trial");
                    addTrial_df fm_trial = new addTrial_df(getParent(), 0, user.getId(), user.getSync_userId(), () -> {
                        // Save as Selected Trial
                        trial = db.trialDao().getTrial_last(user.getId());
                        
                        ((TextView) findViewById(R.id.trial_selected)).setText(trial.getName());
                    });
                    
                    fm_trial.show(getSupportFragmentManager(), "addTrial_dialogFragment");
                }
            });
            fragment.show(getSupportFragmentManager(), "selectUser_dialogFragment");
        }
    }
    
    /**
     * user.getType() indexes the userType string array, so the type must be a valid index into it.
     * Type 0 shows the athlete icon and any other value the patient icon.
     */
    private void updateUser() {
        String[] userType = getResources().getStringArray(R.array.userType);
        
        PreferenceTools.getUserImage(user.getImage(), user.getGender(), mUser_image, this);
        
        mUser_type_img.setImageResource(user.getType() == 0 ? R.drawable.ic_athlete : R.drawable.ic_patient);
        
        mUser_fullname.setText(String.format(getString(R.string.user_full_name), user.getFirstName(), user.getLastName()));
        mUser_type.setText(userType[user.getType()]);
        mUser_age.setText(String.format(getString(R.string.user_age), PreferenceTools.showAge(user.getBirthday())));
    }
    
    /**
     * Copies the preferences from the sys table into the fields and applies them to the screen. It
     * also recomputes the active-sensor flags from the current module list and writes them back to
     * the database. A frame for ADX or the barometer is shown only when its sensor is active and
     * its show flag is set.
     */
    private void getConfig() {
        sysEntity sysConfig = db.sysDao().getPreference();
        
        showAcc = sysConfig.isShow_acc();
        showGr = sysConfig.isShow_gr();
        showMg = sysConfig.isShow_mg();
        showADX = sysConfig.isShow_adx();
        showBaro = sysConfig.isShow_baro();
        sensorIMU = sysConfig.isSensor_imu();
        sensorMAG = sysConfig.isSensor_mag();
        sensorADX = sysConfig.isSensor_adx();
        sensorBarometer = sysConfig.isSensor_barometer();
        
        store_type = sysConfig.getStore_type();
        record_type = sysConfig.getRecord_type();
        
        activeSensor_Barometer = BSN_Service.getModules_list().stream().allMatch(module -> module.getHw_interface().BARO_Sensor);
        activeSensor_ADX = BSN_Service.getModules_list().stream().allMatch(module -> module.getHw_interface().ADX_Sensor);
        
        // Active sensors
        db.sysDao().setActiveSensor_adx(activeSensor_ADX);
        db.sysDao().setActiveSensor_barometer(activeSensor_Barometer);
        
        tracker_sample_period = sysConfig.getTracker_sample_period();
        tracker_acc_rate = sysConfig.getAcc_range();
        // sp_valueTo_i maps the period to an index into the sample_rate string array. The same
        // index is later sent to the modules as their IMU sample rate.
        mBle_update.setText(getResources().getStringArray(R.array.sample_rate)[PreferenceTools.sp_valueTo_i(tracker_sample_period)]);
        
        Log.e(TAG, "tracker_sample_rate: " + tracker_sample_period);
        Log.e(TAG, "tracker_sample_rate sp_valueTo_i " + PreferenceTools.sp_valueTo_i(tracker_sample_period));
        
        frame_acc.setVisibility(showAcc ? View.VISIBLE : View.GONE);
        frame_gr.setVisibility(showGr ? View.VISIBLE : View.GONE);
        frame_mg.setVisibility(showMg ? View.VISIBLE : View.GONE);
        
        if (activeSensor_ADX) {
            frame_adx.setVisibility(showADX ? View.VISIBLE : View.GONE);
        } else {
            frame_adx.setVisibility(View.GONE);
        }
        if (activeSensor_Barometer) {
            frame_baro.setVisibility(showBaro ? View.VISIBLE : View.GONE);
        } else {
            frame_baro.setVisibility(View.GONE);
        }
        
        // Keep-screen-on follows the preference each time the configuration is reloaded.
        if (sysConfig.isDisplay_alwaysOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    /**
     * Called just before a start. It rereads the sample period from the database, then applies the
     * default resolution, the active sensors and the period to every selected module and to the
     * shared interface from getHW().
     */
    private void configSensors() {
        tracker_sample_period = db.sysDao().getSample_period();
        
        BSN_Service.getModules_list().forEach(module -> {
            if (module.isSelected()) {
                module.getHw_interface().set_resolution_default();
                module.getHw_interface().set_active_sensor(sensorIMU, sensorMAG, sensorADX, sensorBarometer);
                module.getHw_interface().Sample_period = tracker_sample_period;
            }
        });
        
        mBle_update.setText(getResources().getStringArray(R.array.sample_rate)[PreferenceTools.sp_valueTo_i(tracker_sample_period)]);
        
        BSN_Service.getHW().set_resolution_default();
        BSN_Service.getHW().set_active_sensor(sensorIMU, sensorMAG, sensorADX, sensorBarometer);
        BSN_Service.getHW().Set_IMU_sample_rate(PreferenceTools.sp_valueTo_i(tracker_sample_period), false);
    }
    
    /**
     * Uses the current field values and does not reread the database. Every selected module and
     * the shared interface get the sample-rate index and acc range. It ends by closing the loading
     * dialog with dialogLoading(-1, null) and marking the modules as configured.
     */
    private void configGaitPro() {
        mBle_update.setText(getResources().getStringArray(R.array.sample_rate)[PreferenceTools.sp_valueTo_i(tracker_sample_period)]);
        
        // Tracker Config
        BSN_Service.getModules_list().forEach(module -> {
            if (module.isSelected()) {
                module.getHw_interface().Set_IMU_sample_rate(PreferenceTools.sp_valueTo_i(tracker_sample_period), false);
                module.getHw_interface().Set_Acc_range(tracker_acc_rate);
            }
        });
        
        // Config Live Dialog
        BSN_Service.getHW().Set_IMU_sample_rate(PreferenceTools.sp_valueTo_i(tracker_sample_period), false);
        BSN_Service.getHW().Set_Acc_range(tracker_acc_rate);
        
        mPref.dialogLoading(-1, null);
        isGaitPro_config = true;
    }
    
    /**
     * Adds one barometer point at time / 1000 seconds and updates the text value with the
     * altimeter format. Once 400 points were present before the add, the oldest is removed, so the
     * set stays at about 400 points, or roughly 400 s at one point per second.
     */
    private void updateBR(int time, double value) {
        
        int n = lineDataBaro.get(0).getEntryCount();
        float Xn = (float) time / 1000;
        lineDataBaro.get(0).addEntry(new Entry(Xn, (float) value));
        if (n >= 400) {
            lineDataBaro.get(0).removeFirst();
        }
        LineData data = chart_baro.getData();
        data.notifyDataChanged();
        chart_baro.notifyDataSetChanged();
        chart_baro.moveViewToX(n);
        
        mBaro.setText(String.format(getString(R.string.altimeter), value));
    }
    
    /**
     * Adds one X/Y/Z sample at time / 1000 seconds. The check n * 0.1 >= 10 holds from about n =
     * 100, and from then on each add removes the oldest point from all three sets. At one drawn
     * sample per 100 ms that keeps roughly 10 s visible. allowDraw also keeps a second call from
     * running while one is in progress.
     */
    private void updateChart(List<LineDataSet> lineData, LineChart chart, int time, double Yx, double Yy, double Yz) {
        if (allowDraw) {
            allowDraw = false;
            int n = lineData.get(0).getEntryCount();
            float Xn = (float) time / 1000;
            
            lineData.get(0).addEntry(new Entry(Xn, (float) Yx));
            lineData.get(1).addEntry(new Entry(Xn, (float) Yy));
            lineData.get(2).addEntry(new Entry(Xn, (float) Yz));
            
            if (n * 0.1f >= 10) {
                lineData.get(0).removeFirst();
                lineData.get(1).removeFirst();
                lineData.get(2).removeFirst();
            }

            LineData data = chart.getData();
            data.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.moveViewToX(n);
            
            allowDraw = true;
        }
    }
    
    // Send the Start/Stop command
    private void modules_cmd(String type) {
        // Builds the start or stop payload from each selected module's interface and writes it to
        // that module. Any other type string sends an empty array. Only a failed stop has
        // recovery: the loading dialog closes and the service gets BTN_LIVE_STOP_FORCE.
        BSN_Service.getModules_list().forEach(module -> {
            if (module.isSelected()) {
                byte[] data = new byte[0];
                if ("Cmd_Start".equals(type))
                    data = module.getHw_interface().Start(false);
                
                if ("Cmd_Stop".equals(type))
                    data = module.getHw_interface().Stop();
                
                // Service and characteristic UUIDs for the write; bleWrite_CMD writes to the same
                // pair.
                BleManager.getInstance().write(
                        module.getBleDevice(),
                        "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                        "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                        data,
                        false,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                Log.d(TAG, "Write CMD Success -> type: " + type);
                            }
                            
                            @Override
                            public void onWriteFailure(BleException exception) {
                                Log.e(TAG, "Write CMD Failure -code: " + type + " - " + exception.getDescription());
                                if (type.equals("Cmd_Stop")) {
                                    Log.e(TAG, "onWriteFailure: Cmd_Stop");
                                    mPref.dialogLoading(-1, null);
                                    Intent stopIntent = new Intent(getApplication(), BSN_Service.class);
                                    stopIntent.setAction("BTN_LIVE_STOP_FORCE");
                                    startService(stopIntent);
                                }
                            }
                        });
            }
        });
    }
    
    /**
     * Writes one command to one device, with type used as a tag in the logs. A failure of type 6,
     * 7 or 8 closes the loading dialog, clears isGaitPro_config so the next record press
     * configures again, and shows a snack message.
     */
    private void bleWrite_CMD(BleDevice bleDevice, byte[] data, int type) {
        BleManager.getInstance().write(
                bleDevice,
                "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400002-b5a3-f393-e0a9-e50e24dcca9e",
                data,
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d(TAG, "Write CMD Success -> type: " + type);
                    }
                    
                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(TAG, "Write CMD Failure -code: " + type + " - " + exception.getDescription());
                        if (type == 7 || type == 6 || type == 8) {
                            Log.e("Tracker Config", "Failed");
                            mPref.dialogLoading(-1, null);
                            isGaitPro_config = false;
                            mPref.SnackMSG("Problem in Config Tracker", 0);
                        }
                    }
                });
    }
    
    /**
     * With record true, it passes rawName and the elapsedRealtime start to the service with
     * LIVE_START, restarts the chronometer from zero and switches to the recording layout. With
     * record false, it sends BTN_LIVE_STOP with whether the device stopped the recording, and
     * clears record_started. The idle layout is restored elsewhere, through resetRecording.
     */
    private void startRecord_Live(boolean record, boolean stopped_byDevice) {
        Intent intentService;
        Bundle bundle = new Bundle();
        if (record) {
            bundle.putString("rawName", rawName);
            bundle.putLong("rawTime", SystemClock.elapsedRealtime());
            
            intentService = new Intent(getApplicationContext(), BSN_Service.class).putExtras(bundle);
            intentService.setAction("LIVE_START");
            startService(intentService);
            
            mRecord_Time.setOnChronometerTickListener(v -> {
                // Elapsed time since the base; base 10000 and now 75000 give 65000 ms, which
                // milliToTime formats.
                long time = SystemClock.elapsedRealtime() - v.getBase();
                v.setText(PreferenceTools.milliToTime(time));
            });
            
            mRecord_Time.setBase(SystemClock.elapsedRealtime());
            mRecord_Time.start();
            
            btn_record.setText(R.string.record_btn_stop);
            isRecording = true;
            mNestedScrollView.setBackgroundColor(getColor(R.color.bg));
            frame_live.setVisibility(View.VISIBLE);
            frame_help.setVisibility(View.GONE);
            
        } else {
            bundle.putBoolean("stopped_byDevice", stopped_byDevice);
            intentService = new Intent(this, BSN_Service.class).putExtras(bundle);
            intentService.setAction("BTN_LIVE_STOP");
            startService(intentService);
            record_started = false;
        }
    }
    
    /**
     * Clears the buffered data of each module's interface, skipping modules that have none.
     */
    private void clear_IMU() {
        BSN_Service.getHW().get_IMU();
        BSN_Service.getModules_list().forEach(module -> {
            if (module.getHw_interface() != null)
                module.getHw_interface().clear_data();
        });
    }
    
    /**
     * Returns the screen to idle. It clears the flags and buffers, rebuilds empty charts, reloads
     * the trial, zeroes and stops the chronometer, shows the help and dashboard frames and turns
     * off toolbar scrolling. allowRecord ends up true. Several alarms also use it as their
     * callback.
     */
    private void resetRecording() {
        isRecording = false;
        allowRecord = true;
        freezeTime = 0;
        alarmType = 0;
        record_started = false;
        
        clear_IMU();
        allowDraw = false;
        initChart(true);
        allowDraw = true;
        if (trial != null)
            trial = db.trialDao().getTrial(trial.getId());
        
        mRecord_Time.setBase(SystemClock.elapsedRealtime());
        mRecord_Time.setText("00:00:00");
        mRecord_Time.stop();
        btn_record.setText("Start");
        frame_live.setVisibility(View.GONE);
        frame_dashboard.setVisibility(View.VISIBLE);
        frame_help.setVisibility(View.VISIBLE);
        
        CollapsingToolbarLayout toolbar = findViewById(R.id.toolbar_layout);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
    }
    
    /**
     * Gives other classes the helper; it is null before the first onCreate.
     */
    public static PreferenceTools getPref() {
        return mPref;
    }
    
    /**
     * Events are only received while resumed, because registration happens here and is undone in
     * onPause. A stored alarm code is shown now with resetRecording as its callback. The shared
     * "isActive" preference is set true.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume: ", "yes" + " alarmType=> " + alarmType);
        Log.e("onResume: ", "isRecording => " + isRecording);
        EventBus.getDefault().register(this);
        if (alarmType > 0) {
            mPref.dialogAlarm(alarmType, false, this::resetRecording);
        }
        isInFront = true;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActive", true).apply();
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause: ", "yes");
        Log.e("onPause: ", "isRecording => " + isRecording);
        isInFront = false;
        EventBus.getDefault().unregister(this);
        if (isFinishing()) {
            mHandler.removeCallbacksAndMessages(null);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActive", false).apply();
        } else
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActive", true).apply();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy: ", "yes");
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActive", false).apply();
        mPref.dialogLoading(-1, null);
        mPref.dialogVertAlarm(-1, false, null);
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        
    }
    
    @Override
    public void onBackPressed() {
        if (isRecording) {
            mPref.dialogAlarm(5, false, null);
        } else {
            super.onBackPressed();
            finish();
        }
    }
    
    @Override
    public boolean onEvent(EventObject e) {
        return true;
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyCapture_status(Event_captureStatus intentServiceResult) {
        // Slashes are stripped from the file name, and a null name stays null.
        String file_name = (intentServiceResult.getFile_name() != null) ? (intentServiceResult.getFile_name().replace("/", "")) : null;
        int bodyLocation = intentServiceResult.getBodyLocation();
        long duration = intentServiceResult.getDuration();
        
        Log.d(TAG, "onCaptureStatus => statusDetect: "
                + statusDetect + " | SD: "
                + BSN_Service.getHW().SD_isSelected() + " - "
                + BSN_Service.getHW().SD_isAvailable() + " -  | file_name:"
                + file_name + " | bodyLocation:"
                + bodyLocation + " | duration:"
                + duration);
        
        if (!statusDetect) {
            Log.d(TAG, "onSD_Status => statusDetect: Done");
            mPref.dialogLoading(-1, null);
            if (!isRecording) {
                allowRecord = true;
                statusDetect = true;
                getConfig();
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyData_HW(Event_data data) {
        Log.e(TAG, "notifyData_HW => " + mac_filtered.equals(data.getModuleMac()) + " => mac_filtered:" + mac_filtered + " receivedMac:" + data.getModuleMac());
        
        // Only the module chosen in the spinner is charted, and other MACs are ignored.
        if (mac_filtered.equals(data.getModuleMac())) {
            
            
            // Update Charts
            List<Integer[]> List_currentTime = data.getData().get_List_time_ms();
            List<double[]> IMU_List = new ArrayList<>();
            // During step-two calibration the list stays empty, so nothing is drawn.
            if (!data.getData().step2_calibration)
                IMU_List = data.getData().get_IMU();
            
            for (int i = 0; i < IMU_List.size(); i++) {
                // Index 1 of each time entry is the sample time in ms, paired by position with the
                // IMU row. Row columns 1 to 3 go to Acc, 4 to 6 to Gr, 7 to 9 to Mg, 10 to 12 to
                // ADX and 13 to the barometer.
                int currentTime = List_currentTime.get(i)[1];
                
                Log.e(TAG, "notifyData_HW => currentTime " + currentTime);
                // Display Chart data with limitation of every X Ms
                if (Math.abs(currentTime - prevTime) > 100) {
                    // Throttle example: with prevTime at 0, samples at 0, 50, 120, 180 and 230 ms
                    // draw only 120 and 230, because each must be more than 100 ms from the last
                    // one drawn.
                    prevTime = currentTime;
                    
                    if (showAcc) {
                        updateChart(lineDataAcc, chart_acc, currentTime,
                                IMU_List.get(i)[1],
                                IMU_List.get(i)[2],
                                IMU_List.get(i)[3]);
                    }
                    
                    if (showGr) {
                        updateChart(lineDataGr, chart_gr, currentTime,
                                IMU_List.get(i)[4],
                                IMU_List.get(i)[5],
                                IMU_List.get(i)[6]);
                    }
                    
                    if (showMg) {
                        updateChart(lineDataMg, chart_mg, currentTime,
                                IMU_List.get(i)[7],
                                IMU_List.get(i)[8],
                                IMU_List.get(i)[9]);
                    }
                    
                    if (showADX) {
                        updateChart(lineDataADX, chart_adx, currentTime,
                                IMU_List.get(i)[10],
                                IMU_List.get(i)[11],
                                IMU_List.get(i)[12]);
                    }
                    
                    if (showBaro) {
                        if (List_currentTime.size() > 0) {
                            // The barometer uses the batch's first time entry with a 1000 ms gap,
                            // so it adds at most one point per second.
                            if (Math.abs(List_currentTime.get(0)[1] - prevTimeBR) > 1000) {
                                prevTimeBR = List_currentTime.get(0)[1];
                                updateBR((int) prevTimeBR, IMU_List.get(i)[13]);
                            }
                            
                        }
                    }
                    
                }
            }
        }
        
        // The first data event ends the restored state, so later spinner selections can send the
        // status command again.
        if (isReDraw) {
            isReDraw = false;
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyBleConnection(Event_connectionBle intentServiceResult) {
        
        switch (intentServiceResult.getStatus()) {
            case 1: // disconnected
                BleDevice bleDevice = intentServiceResult.getBleDevice();
                boolean ble_isOff = intentServiceResult.isTurnedOff();
                Log.e("service interface", bleDevice == null ? "turned off" : bleDevice.getDevice().getName());
                bleConnected = null;
                if (isRecording) {
                    mRecord_Time.stop();
                    btn_record.setText(R.string.record_btn_start);
                    isRecording = false;
                }
                bleAdapter.update(BSN_Service.getModules_list_selected());
                if (isInFront) {
                    mPref.dialogAlarm(ble_isOff ? 2 : 1, true, null);
                } else {
                    alarmType = ble_isOff ? 2 : 1;
                }
                break;
        }
    }
    
    /**
     * When BSN_Service reports that the modules have not reached status 70, the record button is
     * clicked again.
     */
    private void check_recordStarted() {
        if (!BSN_Service.checkModules_status(70)) {
            btn_record.performClick();
            Log.e(TAG, "check_recordStarted: timeout");
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyACK(Event_ACK intentServiceResult) {
        String mac = intentServiceResult.getMac();
        int code = intentServiceResult.getCode();
        if (intentServiceResult.onSuccess()) {
            switch (code) {
                case 14:
                    Log.d("Stop", "ACK_Error_BadCommunication");
                    startRecord_Live(false, true);
                    break;
                case 51:
                    Log.d("Stop", "ACK_StopBtn_Online");
                    startRecord_Live(false, false);
                    break;
                case 70:
                    Log.i(TAG, "ACK_Start_Live");
                    
                    // onlyElement throws unless exactly one module in the list has this MAC, so
                    // MACs must be unique there.
                    BSN_Service.getModules_list().stream().filter(m -> m.getMac().equals(mac))
                            .collect(MoreCollectors.onlyElement())
                            .setModule_status(70);
                    
                    if (!record_started) {
                        record_started = true;
                        rawDate = System.currentTimeMillis();
                        // The raw name is userId-trialId-startMillis-samplePeriod, for example
                        // 5-2-90000-20, and reDraw_page parses it back. The file is created under
                        // "RAW" before the service starts. If creation fails, recording does not
                        // start and the loading dialog is not closed here.
                        rawName = userId + "-" + trial.getId() + "-" + rawDate + "-" + tracker_sample_period;
                        if (mPref.createFile("RAW", rawName)) {
                            Log.i(TAG, "RAW folder => created");
                            startRecord_Live(true, false);
                            mPref.dialogLoading(-1, null);
                        }
                        Log.d(TAG, mac + "~> ACK_Transmit_Start");
                    }
                    break;
                case 73:
                    Log.d(TAG, "ACK_Stop_Live");
                    mPref.dialogLoading(-1, null);
                    break;
                case 730:
                    Log.d("Stop", "ACK_Stop_Live_Done");
                    mRecord_Time.stop();
                    btn_record.setText(R.string.record_btn_start);
                    isRecording = false;
                    allowRecord = false;
                    record_started = false;
                    resetRecording();
                    
                    // The code is kept for onResume even when the alarm is shown now;
                    // resetRecording, the alarm's callback, sets it back to 0.
                    alarmType = 6;
                    if (isInFront) {
                        mPref.dialogAlarm(6, false, this::resetRecording);
                    }
                    mPref.dialogLoading(-1, null);
                    break;
                default:
                    break;
            }
        } else
            switch (code) {
                case 50:
                    Log.d("Stop", "ACK_StopBtn_Offline");
                    mPref.dialogVertAlarm(50, false, this::resetRecording);
                    break;
                case 51:
                    Log.d("notifyACK_onFailed", "ACK_StopBtn_Offline");
                    mPref.dialogVertAlarm(59, false, this::resetRecording);
                    break;
                case 55:
                case 56:
                case 57:
                case 58:
                    Log.d("Stop", "SensorsError");
                    // Only sync recordings (record_type 0) tell the service about the sensor
                    // error; the screen resets for every record type.
                    if (record_type == 0) { // SYNC
                        Intent intentService = new Intent(this, BSN_Service.class);
                        intentService.setAction("BTN_LIVE_ERROR");
                        startService(intentService);
                    }
                    if (isInFront) {
                        mPref.dialogVertAlarm(code, false, null);
                    }
                    
                    resetRecording();
                    break;
                case 13:
                    Log.d("Stop", "ACK_Error_LowPower");
                    // Any open vertical alarm is closed before the low-power alarm is shown.
                    mPref.dialogVertAlarm(-1, false, null);
                    mPref.dialogVertAlarm(13, true, null);
                    break;
                case 10:
                    Log.d(TAG, "onFailed Memory_Error");
                    mPref.dialogLoading(-1, null);
                    resetRecording();
                    mPref.dialogVertAlarm(10, false, null);
                    break;
                case 14:
                    Log.d(TAG, "onFailed Bad Communication");
                    mPref.dialogLoading(-1, null);
                    mPref.dialogVertAlarm(14, true, null);
                    break;
                case 84:
                    Log.d(TAG, "onFailed ACK_SD_USB");
                    // statusDetect is cleared so the next capture status is handled again. Storage
                    // falls back to type 0, which is cloud (see store_type).
                    statusDetect = false;
                    store_type = 0;
                    mPref.dialogLoading(-1, null);
                    mPref.SnackMSG("Problem in set Store place", 1);
                    break;
                default:
                    Toast.makeText(this, "Problem in process Command", Toast.LENGTH_SHORT).show();
                    break;
            }
    }
}
