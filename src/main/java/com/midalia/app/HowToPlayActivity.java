package com.midalia.app;

import android.os.Bundle;
import android.widget.TextView;

public class HowToPlayActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_how_to_play);
        // Back only finishes the screen. The title comes from a string resource.
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.how_to_play_label));
    }
}
