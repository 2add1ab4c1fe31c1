package com.teldalia.zeround2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teldalia.zeround2.activity.SplashActivity;

/**
 * Launcher entry: forwards to SplashActivity. Like SplashActivity, it does not start the
 * background services (see ZeApplication).
 */
public class AppStart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
