package com.talvifen.mPaaSDemo.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvifen.mPaaSDemo.launcher.view.homepage.LoginActivity;

/**
 * Launcher entry: hands over at once to LoginActivity with the preset H5 app and, when the app is
 * opened from a push notification, the push payload "pushMsg".
 */
public class MainActivity extends Activity {

    private static final String PRESET_APP_ID = "20190321";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("appId", PRESET_APP_ID);
        Bundle pushMsg = getIntent().getBundleExtra("pushMsg");
        if (pushMsg != null) {
            intent.putExtra("pushMsg", pushMsg);
        }
        startActivity(intent);
        finish();
    }
}
