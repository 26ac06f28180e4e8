/*
 * Shows the how-to-play layout and sets its title. The back button is wired to a shared
 * MultiScreenClickListener with code 8, and the static forwardBackClick lets such outside
 * listeners close this screen through the private handler.
 */
package com.midalia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class HowToPlayActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_how_to_play);
        findViewById(R.id.btnBack).setOnClickListener(new MultiScreenClickListener(8, this));
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.how_to_play_label));
    }

    private void handleBackClick(View v) {
        finish();
    }

    public static void forwardBackClick(HowToPlayActivity activity, View v) {
        activity.handleBackClick(v);
    }
}
