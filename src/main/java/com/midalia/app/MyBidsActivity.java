package com.midalia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Hub screen linking to the bid, win and passbook histories and the bottom navigation targets. It
 * also shows the stored wallet balance.
 */
public class MyBidsActivity extends BaseActivity {

    private TextView tvWalletBalance;
    private WalletManager walletManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bids);

        walletManager = new WalletManager(this);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        updateBalanceUI();

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.cardGameBidHistory).setOnClickListener(v -> startActivity(new Intent(this, GameBidHistoryActivity.class)));

        findViewById(R.id.cardStarlineBidHistory).setOnClickListener(v ->
                startActivity(new Intent(this, StarlineBidHistoryActivity.class)));

        findViewById(R.id.cardGaliDisawarBidHistory).setOnClickListener(v -> startActivity(new Intent(this, GaliDisawarBidHistoryActivity.class)));

        findViewById(R.id.cardGameWinHistory).setOnClickListener(v -> startActivity(new Intent(this, GameWinHistoryActivity.class)));


        findViewById(R.id.cardStarlineWinHistory).setOnClickListener(v ->
                startActivity(new Intent(this, StarlineWinHistoryActivity.class)));

        findViewById(R.id.cardGaliWinHistory).setOnClickListener(v -> startActivity(new Intent(this, GaliWinHistoryActivity.class)));

        findViewById(R.id.transaction).setOnClickListener(v -> startActivity(new Intent(this, PassbookActivity.class)));

        findViewById(R.id.my_bids).setOnClickListener(v ->
                Toast.makeText(this, getString(R.string.msg_you_are_on_my_bids), Toast.LENGTH_SHORT).show());

        // CLEAR_TOP returns to an existing Home and removes the screens above it. finish also
        // drops this screen.
        findViewById(R.id.home).setOnClickListener(v -> {
            Intent intent = new Intent(MyBidsActivity.this, Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        findViewById(R.id.funds).setOnClickListener(v -> startActivity(new Intent(this, FundsActivity.class)));
        findViewById(R.id.chats).setOnClickListener(v -> startActivity(new Intent(this, ChatsActivity.class)));
    }

    /**
     * Refreshes on return, so a balance changed while another screen was on top is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBalanceUI();
    }

    private void updateBalanceUI() {
        if (tvWalletBalance != null && walletManager != null) {
            tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
        }
    }
}
