/*
 * Shows the wallet balance with cards that open the game, starline and gali bid and win histories
 * and the passbook, plus a bottom bar for home, funds and chats. Each view gets its own
 * MyBidsClickListener carrying a number, and the public static forwarders route back into the
 * private handlers. The balance is read from WalletManager in onCreate and again on every
 * onResume, so changes made on other screens appear when the user returns.
 */
package com.midalia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

        // Every clickable view receives a separate listener instance; the number passed is the
        // only thing that tells them apart.
        findViewById(R.id.btnBack).setOnClickListener(new MyBidsClickListener(this, 0));
        findViewById(R.id.cardGameBidHistory).setOnClickListener(new MyBidsClickListener(this, 5));

        findViewById(R.id.cardStarlineBidHistory).setOnClickListener(new MyBidsClickListener(this, 6));

        findViewById(R.id.cardGaliDisawarBidHistory).setOnClickListener(new MyBidsClickListener(this, 7));

        findViewById(R.id.cardGameWinHistory).setOnClickListener(new MyBidsClickListener(this, 8));


        findViewById(R.id.cardStarlineWinHistory).setOnClickListener(new MyBidsClickListener(this, 9));

        findViewById(R.id.cardGaliWinHistory).setOnClickListener(new MyBidsClickListener(this, 10));

        findViewById(R.id.transaction).setOnClickListener(new MyBidsClickListener(this, 11));

        findViewById(R.id.my_bids).setOnClickListener(new MyBidsClickListener(this, 1));

        findViewById(R.id.home).setOnClickListener(new MyBidsClickListener(this, 2));

        findViewById(R.id.funds).setOnClickListener(new MyBidsClickListener(this, 3));
        findViewById(R.id.chats).setOnClickListener(new MyBidsClickListener(this, 4));
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void onBackClicked(MyBidsActivity activity, View v) {
        activity.onBackClicked(v);
    }

    /**
     * The My Bids tab names the current screen, so it only shows a toast instead of starting
     * another copy.
     */
    private void onMyBidsClicked(View v) {
        Toast.makeText(this, getString(R.string.msg_you_are_on_my_bids), Toast.LENGTH_SHORT).show();
    }

    public static void onMyBidsClicked(MyBidsActivity activity, View v) {
        activity.onMyBidsClicked(v);
    }

    /**
     * With CLEAR_TOP, if a Home instance is already in the task, the activities above it are
     * closed instead of a new Home being stacked; finish() ends this screen either way.
     */
    private void onHomeClicked(View v) {
        Intent intent = new Intent(MyBidsActivity.this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public static void onHomeClicked(MyBidsActivity activity, View v) {
        activity.onHomeClicked(v);
    }

    private void onFundsClicked(View v) {
        // Funds, chats and the history screens open on top of this one, so back returns here and
        // onResume refreshes the balance.
        startActivity(new Intent(this, FundsActivity.class));
    }

    public static void onFundsClicked(MyBidsActivity activity, View v) {
        activity.onFundsClicked(v);
    }

    private void onChatsClicked(View v) {
        startActivity(new Intent(this, ChatsActivity.class));
    }

    public static void onChatsClicked(MyBidsActivity activity, View v) {
        activity.onChatsClicked(v);
    }

    private void onGameHistoryClicked(View v) {
        startActivity(new Intent(this, GameBidHistoryActivity.class));
    }

    public static void onGameHistoryClicked(MyBidsActivity activity, View v) {
        activity.onGameHistoryClicked(v);
    }

    private void onStarlineHistoryClicked(View v) {
        startActivity(new Intent(this, StarlineBidHistoryActivity.class));
    }

    public static void onStarlineHistoryClicked(MyBidsActivity activity, View v) {
        activity.onStarlineHistoryClicked(v);
    }

    private void onGaliHistoryClicked(View v) {
        startActivity(new Intent(this, GaliDisawarBidHistoryActivity.class));
    }

    public static void onGaliHistoryClicked(MyBidsActivity activity, View v) {
        activity.onGaliHistoryClicked(v);
    }

    private void onGameWinClicked(View v) {
        startActivity(new Intent(this, GameWinHistoryActivity.class));
    }

    public static void onGameWinClicked(MyBidsActivity activity, View v) {
        activity.onGameWinClicked(v);
    }

    private void onStarlineWinClicked(View v) {
        startActivity(new Intent(this, StarlineWinHistoryActivity.class));
    }

    public static void onStarlineWinClicked(MyBidsActivity activity, View v) {
        activity.onStarlineWinClicked(v);
    }

    private void onGaliWinClicked(View v) {
        startActivity(new Intent(this, GaliWinHistoryActivity.class));
    }

    public static void onGaliWinClicked(MyBidsActivity activity, View v) {
        activity.onGaliWinClicked(v);
    }

    private void onPassbookClicked(View v) {
        startActivity(new Intent(this, PassbookActivity.class));
    }

    public static void onPassbookClicked(MyBidsActivity activity, View v) {
        activity.onPassbookClicked(v);
    }

    /**
     * Re-reads the balance each time the screen comes back to the front, for example after bids
     * placed on another screen reduced the wallet.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBalanceUI();
    }

    private void updateBalanceUI() {
        // The null checks make a call that comes before onCreate has set the fields do nothing.
        if (tvWalletBalance != null && walletManager != null) {
            tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
        }
    }
}
