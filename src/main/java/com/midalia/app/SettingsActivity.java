/*
 * Shows the settings layout and closes the screen from the back button, whose listener is given
 * code 11 and can reach the private handler through the public static invokeFinish bridge.
 */
package com.midalia.app;

import android.os.Bundle;
import android.view.View;

public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_settings);
        findViewById(ResourceIds.id.btnBack).setOnClickListener(new MultiScreenClickListener(11, this));
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void invokeFinish(SettingsActivity activity, View v) {
        activity.onBackClicked(v);
    }
}
