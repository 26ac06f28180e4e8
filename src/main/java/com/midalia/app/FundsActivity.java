/*
 * Shows the wallet balance and serves as a menu: each card opens a fund screen, and the bottom bar
 * opens the other main sections. The balance label is refreshed in onResume rather than only in
 * onCreate. That way it shows the current locally stored balance after the user returns from
 * screens such as adding or withdrawing funds.
 */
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
        setContentView(ResourceIds.layout.activity_funds);

        walletManager = new WalletManager(this);
        tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);

        // Back button
        findViewById(ResourceIds.id.btnBack).setOnClickListener(v -> finish());

        // Card click listeners
        findViewById(ResourceIds.id.cardAddFund).setOnClickListener(v ->
                startActivity(new Intent(this, AddFundActivity.class)));

        findViewById(ResourceIds.id.cardWithdrawFund).setOnClickListener(v ->
                startActivity(new Intent(this, WithdrawFundActivity.class)));

        findViewById(ResourceIds.id.cardBankDetails).setOnClickListener(v ->
                startActivity(new Intent(this, BankDetailsActivity.class)));

        findViewById(ResourceIds.id.cardDepositHistory).setOnClickListener(v ->
                startActivity(new Intent(this, DepositHistoryActivity.class)));

        findViewById(ResourceIds.id.cardWithdrawHistory).setOnClickListener(v ->
                startActivity(new Intent(this, WithdrawHistoryActivity.class)));

        // Navigation Clicks
        findViewById(ResourceIds.id.transaction).setOnClickListener(v ->
                startActivity(new Intent(this, PassbookActivity.class)));

        findViewById(ResourceIds.id.my_bids).setOnClickListener(v ->
                startActivity(new Intent(this, MyBidsActivity.class)));

        // If Home is already in the task, clear-top brings it forward and closes the activities
        // above it; finishing this one keeps it off the back stack in either case.
        findViewById(ResourceIds.id.home).setOnClickListener(v -> {
            Intent i = new Intent(this, Home.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        });

        // The user is already on this screen, so the funds tab only shows a toast instead of
        // starting a second copy.
        findViewById(ResourceIds.id.funds).setOnClickListener(v ->
                Toast.makeText(this, ResourceIds.string.msg_you_are_on_funds, Toast.LENGTH_SHORT).show());

        findViewById(ResourceIds.id.chats).setOnClickListener(v ->
                startActivity(new Intent(this, ChatsActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBalanceUI();
    }

    /**
     * Writes the WalletManager balance through the format string, and does nothing while either
     * field is unset.
     */
    private void updateBalanceUI() {
        if (tvWalletBalance != null && walletManager != null) {
            tvWalletBalance.setText(getString(ResourceIds.string.wallet_balance_format, walletManager.getWalletBalance()));
        }
    }
}
