/*
 * Routes the app from the splash screen 800 ms after each resume. The delayed task makes sure a
 * system settings row exists, then picks WelcomeActivity, LoginActivity, RecordActivity or
 * MainActivity from the database flags and the "isRecording" shared preference, and finishes the
 * splash screen. onPause drops pending tasks only when the activity is finishing.
 */
package com.britetra.GaitPro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.britetra.GaitPro.R;
import com.britetra.GaitPro.Utility.BSN_Application;
import com.britetra.GaitPro.Utility.Room.AppDatabase;
import com.britetra.GaitPro.Utility.Room.entities.sysEntity;

public class SplashScreenActivity extends Activity {
    private Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Lets the layout extend behind the system bars while keeping a stable layout.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, so each resume posts a new routing task.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void init() {
        AppDatabase db = AppDatabase.getInstance(this);
        mHandler = new Handler();
        mHandler.postDelayed(() -> {

            Intent i;


            // A settings row is inserted when isFirstRun is not 1; the value is queried again
            // afterwards, and 0 or less sends the user to WelcomeActivity.
            if (db.sysDao().isFirstRun() != 1) {
                sysEntity sys = new sysEntity();
                sys.insertSystemSetting();
                db.sysDao().add(sys);
            }

            if (db.sysDao().isFirstRun() > 0) {

                if (db.sysDao().isLogin()) {

                    boolean isRecording = getSharedPreferences("record_preference", Context.MODE_PRIVATE).getBoolean("isRecording", false);

                    // If recording was in progress and a BLE device is still connected,
                    // RecordActivity is resumed with CLEAR_TOP and SINGLE_TOP; otherwise the flag
                    // is cleared and MainActivity opens without "isStarted", so no token refresh
                    // happens.
                    if (isRecording) {

                        if (BSN_Application.getBleManager().getAllConnectedDevice().size() > 0) {
                            i = new Intent(this, RecordActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else {
                            getSharedPreferences("record_preference", Context.MODE_PRIVATE).edit().putBoolean("isRecording", false).apply();
                            i = new Intent(this, MainActivity.class);
                        }

                    } else {

                        Bundle bundle = new Bundle();
                        // "isStarted" makes MainActivity refresh the login token.
                        bundle.putBoolean("isStarted", true);
                        i = new Intent(this, MainActivity.class).putExtras(bundle);
                    }

                } else {

                    i = new Intent(this, LoginActivity.class);
                }

            } else {

                i = new Intent(this, WelcomeActivity.class);
            }

            startActivity(i);
            // Finishing removes the splash screen from the back stack.
            finish();
        }, 800L);
    }
}
