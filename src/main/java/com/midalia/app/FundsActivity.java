package com.midalia.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

public class FundsActivity extends BaseActivity {

    private WalletManager walletManager;
    private TextView tvWalletBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_funds);

        walletManager = new WalletManager(this);
        tvWalletBalance = findViewById(AppResources.id.tvWalletBalance);

        // Back button
        findViewById(AppResources.id.btnBack).setOnClickListener(v -> finish());

        // Card click listeners
        findViewById(AppResources.id.cardAddFund).setOnClickListener(v ->
                startActivity(new Intent(this, AddFundActivity.class)));

        // Each card opens its screen on top of this one without finishing it, so back returns here
        // and onResume refreshes the balance.
        findViewById(AppResources.id.cardWithdrawFund).setOnClickListener(v ->
                startActivity(new Intent(this, WithdrawFundActivity.class)));

        findViewById(AppResources.id.cardBankDetails).setOnClickListener(v ->
                startActivity(new Intent(this, BankDetailsActivity.class)));

        findViewById(AppResources.id.cardDepositHistory).setOnClickListener(v ->
                startActivity(new Intent(this, DepositHistoryActivity.class)));

        findViewById(AppResources.id.cardWithdrawHistory).setOnClickListener(v ->
                startActivity(new Intent(this, WithdrawHistoryActivity.class)));

        // Navigation Clicks
        findViewById(AppResources.id.transaction).setOnClickListener(v ->
                startActivity(new Intent(this, PassbookActivity.class)));

        findViewById(AppResources.id.my_bids).setOnClickListener(v ->
                startActivity(new Intent(this, MyBidsActivity.class)));

        // CLEAR_TOP brings an existing Home forward and closes the activities above it. Finishing
        // here keeps Funds off the back stack.
        findViewById(AppResources.id.home).setOnClickListener(v -> {
            Intent i = new Intent(this, Home.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        });

        // Tapping the tab for the current screen only shows a message.
        findViewById(AppResources.id.funds).setOnClickListener(v ->
                Toast.makeText(this, AppResources.string.msg_you_are_on_funds, Toast.LENGTH_SHORT).show());

        findViewById(AppResources.id.chats).setOnClickListener(v ->
                startActivity(new Intent(this, ChatsActivity.class)));
    }

    /**
     * The balance is refreshed on every return, not just once in onCreate, so changes made on the
     * add or withdraw screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBalanceUI();
    }

    private void updateBalanceUI() {
        // The null check skips the update if the fields are not yet set.
        if (tvWalletBalance != null && walletManager != null) {
            tvWalletBalance.setText(getString(AppResources.string.wallet_balance_format, walletManager.getWalletBalance()));
        }
    }
}
