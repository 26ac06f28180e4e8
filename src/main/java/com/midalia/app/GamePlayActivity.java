/*
 * Shows one market's bet options along with the wallet balance. onCreate reads the game name,
 * times and id from its intent and fills in defaults for missing values. It then compares the
 * current time of day with the open and close times to pick one of three states. When the market
 * has closed, only the closed container shows. Otherwise a status line shows above a two-column
 * grid of options, and options flagged requiresOpen are dropped once the open time has passed.
 * onResume rereads the balance each time the screen returns.
 */
package com.midalia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GamePlayActivity extends BaseActivity {

    /**
     * Both fields are set in onCreate before the first updateBalanceUI call.
     */
    private WalletManager walletManager;
    private TextView tvWalletBalance;

    // ── Build the full option list ────────────────────────────────────────
    private List<GameOptionModel> buildAllOptions() {
        // List order is grid order. The constructor used here sets internalName equal to name, so
        // each name must equal a key in GameOptionAdapter.handleOptionClick to open a screen.
        // There are 22 entries, and 10 of them are requiresOpen.
        List<GameOptionModel> list = new ArrayList<>();
        list.add(new GameOptionModel("SINGLE", ResourceIds.drawable.bet_icon_sa, false, "#E53935"));
        list.add(new GameOptionModel("SINGLE BULK DIGITS", ResourceIds.drawable.bet_icon_sa, false, "#1E88E5"));
        list.add(new GameOptionModel("JODI DIGITS", ResourceIds.drawable.bet_icon_jodi, true, "#00ACC1"));    // open only
        list.add(new GameOptionModel("JODI BULK", ResourceIds.drawable.bet_icon_jodi, true, "#7B1FA2")); // open only
        list.add(new GameOptionModel("SINGLE PANNA", ResourceIds.drawable.bet_icon_sp, false, "#43A047"));
        list.add(new GameOptionModel("SINGLE PANNA BULK", ResourceIds.drawable.bet_icon_sp, false, "#00ACC1"));
        list.add(new GameOptionModel("DOUBLE PANNA", ResourceIds.drawable.bet_icon_dp, false, "#7B1FA2"));
        list.add(new GameOptionModel("DOUBLE PANNA BULK", ResourceIds.drawable.bet_icon_dp, false, "#1E88E5"));
        list.add(new GameOptionModel("TRIPLE PANNA", ResourceIds.drawable.bet_icon_tp, false, "#E53935"));
        list.add(new GameOptionModel("PANEL GROUP", ResourceIds.drawable.bet_icon_pf, false, "#FB8C00"));
        list.add(new GameOptionModel("RED BRACKET", ResourceIds.drawable.bet_icon_rj, true, "#E53935")); // open only
        list.add(new GameOptionModel("SP DP TP", ResourceIds.drawable.bet_icon_sdtm, false, "#00ACC1"));
        list.add(new GameOptionModel("CHOICE PANNA", ResourceIds.drawable.bet_icon_qc, false, "#7B1FA2"));
        list.add(new GameOptionModel("SP MOTOR", ResourceIds.drawable.bet_icon_spm, false, "#1E88E5"));
        list.add(new GameOptionModel("DP MOTOR", ResourceIds.drawable.bet_icon_dpm, false, "#43A047"));
        list.add(new GameOptionModel("GROUP JODI", ResourceIds.drawable.bet_icon_jf, true, "#7B1FA2")); // open only
        list.add(new GameOptionModel("DIGIT PANEL", ResourceIds.drawable.bet_icon_tdp, true, "#FB8C00")); // open only
        list.add(new GameOptionModel("ODD EVEN", ResourceIds.drawable.bet_icon_oe, true, "#E53935")); // open only
        // Also requiresOpen, so it is hidden after open time like the entries marked open only.
        list.add(new GameOptionModel("TWO DIGIT PANEL", ResourceIds.drawable.bet_icon_tdp, true, "#00ACC1"));
        list.add(new GameOptionModel("HALF SANGAM A", ResourceIds.drawable.bet_icon_hs, true, "#43A047")); // open only
        list.add(new GameOptionModel("HALF SANGAM B", ResourceIds.drawable.bet_icon_hs, true, "#1E88E5")); // open only
        list.add(new GameOptionModel("FULL SANGAM", ResourceIds.drawable.bet_icon_fs, true, "#7B1FA2")); // open only
        return list;
    }

    /**
     * Numbered in time order: before open, between open and close, after close.
     */
    private static final int STATE_BEFORE_OPEN  = 1; // all options shown
    private static final int STATE_OPEN_PASSED  = 2; // only close options shown
    private static final int STATE_CLOSE_PASSED = 3; // game closed

    // Returns current market state based on open/close time
    private int getGameState(String openTime, String closeTime) {
        // Parses times in "hh:mm a" with an English locale, such as "10:00 AM". The parsed Date
        // falls on the epoch day, so only its hour and minute are copied onto today's date, with
        // seconds set to 0. For example, with open at 10:00 AM, close at 11:00 PM and now at 3:30
        // PM, now is not before open but is before close, so the result is STATE_OPEN_PASSED. A
        // close time earlier than the open time, such as 11 PM to 1 AM, gives STATE_CLOSE_PASSED
        // as soon as the open time passes.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date now        = new Date();
            Date open       = sdf.parse(openTime);
            Date close      = sdf.parse(closeTime);

            Calendar nowCal   = Calendar.getInstance();
            Calendar openCal  = Calendar.getInstance();
            Calendar closeCal = Calendar.getInstance();

            openCal.setTime(open);
            openCal.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH),
                    nowCal.get(Calendar.DAY_OF_MONTH),
                    openCal.get(Calendar.HOUR_OF_DAY), openCal.get(Calendar.MINUTE), 0);

            closeCal.setTime(close);
            closeCal.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH),
                    nowCal.get(Calendar.DAY_OF_MONTH),
                    closeCal.get(Calendar.HOUR_OF_DAY), closeCal.get(Calendar.MINUTE), 0);

            if (nowCal.before(openCal))  return STATE_BEFORE_OPEN;
            if (nowCal.before(closeCal)) return STATE_OPEN_PASSED;
            return STATE_CLOSE_PASSED;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, such as "22:00" without AM or PM, falls back to the first state,
            // so every option stays visible.
            return STATE_BEFORE_OPEN;
        }
    }

    /** Back button. */
    private void handleBackClick(View v) { finish(); }
    /**
     * Static entry point to the private back handler, which finishes this screen.
     */
    public static void onBackClick(GamePlayActivity activity, View v) { activity.handleBackClick(v); }

    private void updateBalanceUI() {
        // onResume also calls this method; it does nothing until onCreate has set both fields.
        if (tvWalletBalance != null && walletManager != null) {
            tvWalletBalance.setText(getString(ResourceIds.string.wallet_balance_format,
                    walletManager.getWalletBalance()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_game_play);

        walletManager = new WalletManager(this);
        tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);
        updateBalanceUI();

        // Game info passed in the intent
        String gameName  = getIntent().getStringExtra("game_name");
        String openTime  = getIntent().getStringExtra("open_time");
        String closeTime = getIntent().getStringExtra("close_time");
        // -1 when the extra is absent, the same default that GameOptionAdapter uses.
        int    gameId    = getIntent().getIntExtra("game_id", -1);

        // Safe fallback – prevent crashes
        if (gameName  == null) gameName  = "GAME";
        // The fallback times are in the format that getGameState parses, so missing extras still
        // produce a valid state.
        if (openTime  == null) openTime  = "10:00 AM";
        if (closeTime == null) closeTime = "11:00 PM";

        // Game title
        TextView tvTitle = findViewById(ResourceIds.id.tvGameTitle);
        tvTitle.setText(gameName);

        // Back button
        findViewById(ResourceIds.id.btnBack).setOnClickListener(new MultiScreenClickListener(5, this));

        // ── Determine market state ────────────────────────────────────────
        int state = getGameState(openTime, closeTime);

        // ── Get views ─────────────────────────────────────────────────────
        TextView         tvStatusInfo    = findViewById(ResourceIds.id.tvStatusInfo);
        LinearLayout     closedContainer = findViewById(ResourceIds.id.closedContainer);
        RecyclerView     rvOption        = findViewById(ResourceIds.id.rvOptions);

        // ── CASE 3 — Market CLOSED: show "Closed for today" only ──────────
        if (state == STATE_CLOSE_PASSED) {
            // Returning here leaves the grid without a layout manager or adapter, so no options
            // are ever bound.
            rvOption.setVisibility(View.GONE);
            tvStatusInfo.setVisibility(View.GONE);
            closedContainer.setVisibility(View.VISIBLE);
            return;
        }

        // ── CASE 1 & 2 — Show status message ─────────────────────────────
        tvStatusInfo.setVisibility(View.VISIBLE);
        if (state == STATE_OPEN_PASSED) {
            tvStatusInfo.setText(getString(ResourceIds.string.err_open_closed_select_close));
            tvStatusInfo.setTextColor(0xFFE44B4B);
        } else {
            // STATE_BEFORE_OPEN
            tvStatusInfo.setText(getString(ResourceIds.string.market_status_open, "", openTime, closeTime));
            tvStatusInfo.setTextColor(0xFF11C95D);
        }

        // ── Filter options based on state ─────────────────────────────────
        List<GameOptionModel> allOptions = buildAllOptions();
        List<GameOptionModel> filtered   = new ArrayList<>();

        for (GameOptionModel item : allOptions) {
            // Open-only options are skipped only in STATE_OPEN_PASSED, so 12 of the 22 remain. In
            // STATE_BEFORE_OPEN all 22 are kept.
            if (state == STATE_OPEN_PASSED && item.requiresOpen) {
                continue; // skip open-only options
            }
            filtered.add(item);
        }

        // ── Set adapter ───────────────────────────────────────────────────
        rvOption.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter receives the filtered list, not allOptions, and this screen always passes
        // false for both the gali and starline flags.
        GameOptionAdapter adapter = new GameOptionAdapter(
                this, filtered, gameName, openTime, closeTime,
                false, false, gameId);
        rvOption.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the balance whenever the screen returns to the foreground, so a change made on a
        // bet screen shows on return.
        updateBalanceUI();
    }
}
