/*
 * Shows the login screen through a fragment in fm_body and finishes itself once a launch of
 * MainActivity passes through it, so login is not left on the back stack.
 */
package com.britetra.GaitPro.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.britetra.GaitPro.Fragment.login_fragment;
import com.britetra.GaitPro.R;

/**
 * Hosts login_fragment in fm_body (login_fragment swaps register_fragment in there) and closes
 * once the login has opened MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Only on a fresh start: after re-creation the fragment manager restores the existing
        // fragment, and a second replace would swap it for a new, empty one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fm_body, new login_fragment()).commit();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Activity.startActivity calls this overload with request code -1, so plain launches are
        // caught too; only an explicit MainActivity component finishes this screen.
        if (intent.getComponent() != null && MainActivity.class.getName().equals(intent.getComponent().getClassName()))
            finish();
    }
}
