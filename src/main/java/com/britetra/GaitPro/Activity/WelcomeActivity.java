/*
 * Shows the welcome layout, and its start button opens LoginActivity and finishes this screen, so
 * Back from the login screen does not return here.
 */
package com.britetra.GaitPro.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.britetra.GaitPro.R;

/** First-run screen that SplashScreenActivity opens; it leads on to LoginActivity. */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_start).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }
}
