/*
 * Shows one Gali/Disawar game's play screen: its title and betting close time from the launching
 * intent, the wallet balance, and a two-column grid of three bet options. The options, game name,
 * close time and game id are passed to GameOptionAdapter, and the balance is refreshed on every
 * resume.
 */
package com.midalia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class GaliDisawarPlayActivity extends BaseActivity {

    private WalletManager walletManager;
    private TextView tvWalletBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_gali_disawar_play);

        // Assigned before updateBalanceUI, which reads it without a null check.
        walletManager = new WalletManager(this);
        tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);

        updateBalanceUI();

        // Get data from intent
        String gameName = getIntent().getStringExtra("game_name");
        String closeTime = getIntent().getStringExtra("close_time");
        // Missing extras fall back: the game id to -1, the name to GALI DISAWAR below, and the
        // close time to -- in the status text.
        int gameId = getIntent().getIntExtra("game_id", -1);

        if (gameName == null) gameName = "GALI DISAWAR";
        
        ((TextView) findViewById(ResourceIds.id.tvGameTitle)).setText(gameName);
        findViewById(ResourceIds.id.btnBack).setOnClickListener(new MultiScreenClickListener(3, this));
        
        ((TextView) findViewById(ResourceIds.id.tvStatusInfo))
            .setText(getString(ResourceIds.string.betting_closes_at_format,
                    closeTime != null ? closeTime : "--"));

        RecyclerView rv = findViewById(ResourceIds.id.rvOptions);
        // Two columns, so the three options fill one full row and half of a second.
        rv.setLayoutManager(new GridLayoutManager(this, 2));

        ArrayList<GameOptionModel> options = new ArrayList<>();
        options.add(new GameOptionModel("LEFT DIGIT", ResourceIds.drawable.game_play, false));
        options.add(new GameOptionModel("RIGHT DIGIT", ResourceIds.drawable.game_play, false));
        options.add(new GameOptionModel("JODI DIGITS", ResourceIds.drawable.game_play, false));

        GameOptionAdapter adapter = new GameOptionAdapter(this, options, gameName, "", closeTime, true, false,
                gameId);
        rv.setAdapter(adapter);
    }

    private void handleBackClick(View v) {
        finish();
    }

    public static void backClicked(GaliDisawarPlayActivity activity, View v) {
        activity.handleBackClick(v);
    }

    private void updateBalanceUI() {
        int balance = walletManager.getWalletBalance();
        // The balance is appended after the rupee symbol, so a balance of 250 shows as the symbol
        // followed by 250.
        tvWalletBalance.setText(getString(ResourceIds.string.rupee_symbol) + balance);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBalanceUI();
    }
}
