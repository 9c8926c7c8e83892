/*
 * Hosts the main screen: a bottom navigation that swaps four fragments in fm_body, a record button
 * that opens RecordActivity, and activity results for a cropped image and a CSV export. onCreate
 * fixes the font scale at 1.0, creates the static PreferenceTools and AppDatabase that other code
 * reaches through static getters, asks for permissions and, when started with "isStarted",
 * refreshes the stored login token through the network service. The record button picks a user,
 * requires a connected BLE device and makes sure the MTU is 392 before opening RecordActivity.
 * With an empty fragment back stack, leaving takes two back presses within 2000 ms.
 */
package com.britetra.GaitPro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.britetra.GaitPro.Connection.models.login.LoginModel;
import com.britetra.GaitPro.Connection.network.Provider;
import com.britetra.GaitPro.Connection.network.Service;
import com.britetra.GaitPro.Fragment.browser_fragment;
import com.britetra.GaitPro.Fragment.dashboard_fragment;
import com.britetra.GaitPro.Fragment.trials_list_fragment;
import com.britetra.GaitPro.Fragment.user_add_fragment;
import com.britetra.GaitPro.Fragment.user_list_fragment;
import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.BSN_Service;
import com.britetra.GaitPro.Utility.Interface.Interface_crop_image;
import com.britetra.GaitPro.Utility.PreferenceTools;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.exception.BleException;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.bribevik.util.android.AndroidURLStreamHandlerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends FragmentActivity {
    /**
     * Static so that the static btn_record() can click it; it is assigned in initNavigation.
     */
    private static ImageView btn_record;
    private static PreferenceTools mPref;
    private static AppDatabase db;
    private BottomNavigationView mNavigation;
    /**
     * Set by the first back press on an empty back stack and cleared by a delayed task 2000 ms
     * later.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Holds a single listener that receives the cropped image Uri in onActivityResult.
     */
    private Interface_crop_image listener_cropImage = null;
    private Service mTService;

    static {
        // The static initializer runs once per class load; URL.setURLStreamHandlerFactory throws
        // an Error if a factory was already set in this process.
        System.setProperty(
                "java.protocol.handler.pkgs",
                "org.bribevik.util.android");

        URL.setURLStreamHandlerFactory(new AndroidURLStreamHandlerFactory());
    }

    public static PreferenceTools getPrefTools() {
        return mPref;
    }

    public static AppDatabase getDb() {
        return db;
    }

    /**
     * Sets fontScale to 1.0 and scaledDensity equal to density, so sp sizes match dp sizes; for
     * example, a density of 2.0 gives a scaledDensity of 2.0 whatever the system font setting.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView so the layout is inflated with the fixed
        // font scale.
        adjustFontScale(getResources().getConfiguration());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //our default fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dashboard_fragment lf = new dashboard_fragment();
        ft.replace(R.id.fm_body, lf).commit();

        // Static fields are overwritten each time this activity is created.
        mPref = new PreferenceTools(this);
        db = AppDatabase.getInstance(this);

        mPref.askPermission();

        mNavigation = findViewById(R.id.navigation);
        initNavigation();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            boolean isStarted = bundle.getBoolean("isStarted", false);

            // SplashScreenActivity sets "isStarted" only for a logged-in user who is not
            // recording.
            if (isStarted) {
                Provider gaitProProvider = new Provider();
                mTService = gaitProProvider.getTService();
                Log.e("Main", "getToken: " + db.sysDao().getToken());
                // Sends the stored token and device ID; a non-empty returned token replaces the
                // stored one, an empty one logs out and opens the splash screen, and unsuccessful
                // responses and failures change nothing.
                Call<LoginModel> call = mTService.Token(db.sysDao().getToken(), mPref.getDevice().getDeviceId());
                call.enqueue(new Callback<LoginModel>() {
                    @Override
                    public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                        if (response.isSuccessful()) {
                            if (!TextUtils.isEmpty(response.body().getToken())) {
                                db.sysDao().setToken(response.body().getToken());
                            } else {
                                db.sysDao().setLogout();
                                startActivity(new Intent(MainActivity.this, SplashScreenActivity.class));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginModel> call, Throwable t) {
                    }
                });
            }
        }
    }

    private void initNavigation() {
        mNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                FragmentManager fm = getSupportFragmentManager();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so back
                // presses after a tab switch do not return to the previous tab's fragments.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                switch (menuItem.getItemId()) {

                    case R.id.nav_home:
                        fm.beginTransaction().replace(R.id.fm_body, new dashboard_fragment()).commit();
                        return true;

                    case R.id.nav_device:
                        fm.beginTransaction().replace(R.id.fm_body, new browser_fragment()).commit();
                        return true;

                    case R.id.nav_user:
                        // Tagged so the fragment can be found with findFragmentByTag.
                        fm.beginTransaction().replace(R.id.fm_body, new user_list_fragment(), "users").commit();
                        return true;

                    case R.id.nav_report:
                        fm.beginTransaction().replace(R.id.fm_body, new trials_list_fragment(), "trials_list").commit();

                        return true;

                }
                // Unknown item ids return false, which leaves the item unselected.
                return false;
            }
        });

        btn_record = findViewById(R.id.btn_record);
        btn_record.setOnClickListener(v -> {
            // A selected id of 0, or one with no matching user row, falls back to the last user; a
            // result below 1 shows alarm 10.
            int userId = db.sysDao().getSelected_user();
            Log.e("initNavigation", "userID: " + userId);
            if (userId == 0) {
                userId = db.userDao().lastUser();
            } else {
                if (db.userDao().getUser(userId) == null) {
                    userId = db.userDao().lastUser();
                }
            }

            if (userId < 1) {
                mPref.dialogAlarm(10, false, null);
            } else if (BSN_Application.getBleManager().getAllConnectedDevice().size() < 1) {
                mPref.dialogAlarm(12, false, null);
            } else {

                Bundle bundle = new Bundle();
                bundle.putInt("userId", userId);

                // When the MTU is not 392 it is requested first and RecordActivity opens only in
                // onMtuChanged; a failure closes the loading dialog and shows a snack message
                // instead.
                if (BSN_Service.getMTU() != 392) {
                    mPref.dialogLoading(10, null);
                    BleManager.getInstance().setMtu(BSN_Application.getConnected_GaitPro(), 392, new BleMtuChangedCallback() {
                        @Override
                        public void onSetMTUFailure(BleException exception) {
                            Log.e("BriteTra", "onSetMTUFailure:" + exception.getDescription());
                            mPref.dialogLoading(-1, null);
                            mPref.SnackMSG(getString(R.string.error_mtu), 1);
                        }

                        @Override
                        public void onMtuChanged(int mtu) {
                            Log.e("BriteTra", "onMtuChanged to Default Value:" + 392);
                            BSN_Service.setMTU(392);
                            mPref.dialogLoading(-1, null);

                            // Removes a leftover "report" fragment before opening the recording
                            // screen.
                            Fragment fm_report = getSupportFragmentManager().findFragmentByTag("report");
                            if (fm_report != null) {
                                getSupportFragmentManager().beginTransaction().remove(fm_report).commit();
                                Log.e("report_fragment", "removed:)");
                            } else {
                                Log.e("report_fragment", "NOT removed:|");
                            }

                            startActivity(new Intent(MainActivity.this, RecordActivity.class).putExtras(bundle));
                        }
                    });
                } else {
                    startActivity(new Intent(this, RecordActivity.class).putExtras(bundle));
                }


                // Runs right after the MTU request is sent or RecordActivity is started, so in the
                // MTU path it runs before onMtuChanged.
                Fragment fm_report = getSupportFragmentManager().findFragmentByTag("report");
                if (fm_report != null) {
                    getSupportFragmentManager().beginTransaction().remove(fm_report).commit();
                    getSupportFragmentManager().popBackStack();
                    Log.e("report_fragment", "removed:)");
                } else {
                    Log.e("report_fragment", "NOT removed:|");
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            Log.e("onBackPressed", "fragment: no backStack fragment");
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            // The Handler is made on the main thread, so the reset also runs there; a second press
            // inside the 2000 ms window calls super.onBackPressed and leaves.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            Log.e("onBackPressed", "backStack exist: " + count);
            // Pops a single back-stack entry synchronously.
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_IMAGE returns a cropped image; if the bitmap cannot be read, IOException skips the
        // listener.
        if (requestCode == user_add_fragment.REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The cropped image Uri comes in the "path" extra.
            Uri uri = data.getParcelableExtra("path");
            try {
                MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                if (listener_cropImage != null) {
                    listener_cropImage.croppedImage(uri);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.e("onActivityResult", "REQUEST_SAVE_CSV");
        // REQUEST_SAVE_CSV copies Temp/data.csv to the chosen location in 512-byte chunks, e.g. 1300
        // bytes = 512 + 512 + 276.
        if (requestCode == user_add_fragment.REQUEST_SAVE_CSV && resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, "Please wait ...", Toast.LENGTH_SHORT).show();
            Log.e("onActivityResult", "REQUEST_SAVE_CSV");
            Uri uri = data.getData();
            // The export source is data.csv in the app's external "Temp" directory.
            File mFile = new File(this.getExternalFilesDir("Temp"), "data.csv");
            try (InputStream in = new FileInputStream(mFile)) {
                Log.e("onActivityResult", "REQUEST_SAVE_CSV2");

                OutputStream out = getContentResolver().openOutputStream(uri);

                byte[] buf = new byte[512];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    Log.d("Copy", "doInBackground:" + len);
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

                Toast.makeText(this, "Write saved successfully", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                // Any IOException, including a missing data.csv, ends the copy and shows the
                // failure toast.
                Toast.makeText(this, "File not saved", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Replaces any listener set earlier.
     */
    public void setCropImage_Listener(Interface_crop_image mlistener) {
        this.listener_cropImage = mlistener;
    }

    /**
     * Works only after a MainActivity has run initNavigation, which assigns btn_record.
     */
    public static void btn_record() {
        Log.e("Mainactivity", "btn_record()");
        btn_record.performClick();
    }


}
