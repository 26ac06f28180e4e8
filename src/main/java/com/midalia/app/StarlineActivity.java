/*
 * Shows the Starline screen: the wallet balance, four rate labels and a list of time slots, each
 * marked open or closed against the current clock. onCreate binds the views, shows the stored
 * balance and sends two GET requests built from the session's API token. One request fetches the
 * game type list, whose prices fill the rate labels. The other fetches the time table, which
 * rebuilds the slot list. The slot list is one ArrayList shared with the adapter, which
 * onStarlineGamesLoaded clears and refills in place, while onResume repeats the balance refresh
 * and the time table fetch.
 */
package com.midalia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarlineActivity extends BaseActivity {


    private TextView tvWalletBalance;
    private TextView tvSingleDigitRate, tvDoublePannaRate, tvSinglePannaRate, tvTriplePannaRate;
    private StarlineTimeAdapter adapter;
    /**
     * Shared by reference with the adapter: onStarlineGamesLoaded mutates this instance in place,
     * so assigning a new list here would leave the adapter drawing the old one.
     */
    private List<StarlineTimeModel> list;
    private ProgressBar progressBar;
    private WalletManager walletManager;
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starline);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        progressBar = findViewById(R.id.progressBar);
        tvSingleDigitRate = findViewById(R.id.tvSingleDigitRate);
        tvDoublePannaRate = findViewById(R.id.tvDoublePannaRate);
        tvSinglePannaRate = findViewById(R.id.tvSinglePannaRate);
        tvTriplePannaRate = findViewById(R.id.tvTriplePannaRate);

        updateBalanceUI();
        // Rates are requested only here, while the time table is requested again in every
        // onResume.
        fetchRates();

        findViewById(R.id.btnBack).setOnClickListener(new StarlineClickListener(this, 0));
        findViewById(R.id.btnHistory).setOnClickListener(new StarlineClickListener(this, 1));

        SwitchCompat switchNotif = findViewById(R.id.switchNotifications);
        if (switchNotif != null) {
            switchNotif.setOnCheckedChangeListener(new ToggleCheckListener(this, 1));
        }

        RecyclerView recyclerView = findViewById(R.id.rvTimeSlots);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The list and adapter must exist before fetchStarlineGames, because its response handler
        // clears and refills this list and then notifies the adapter.
        list = new ArrayList<>();
        adapter = new StarlineTimeAdapter(this, list);
        recyclerView.setAdapter(adapter);

        fetchStarlineGames();
    }

    private void handleBackClick(View v) {
        finish();
    }

    /**
     * Static forwarder that takes the activity as its first argument and passes the call on to the
     * private handler.
     */
    public static void onBackClicked(StarlineActivity activity, View v) {
        activity.handleBackClick(v);
    }

    private void handleHistoryClick(View v) {
        startActivity(new Intent(StarlineActivity.this, StarlineBidHistoryActivity.class));
    }

    public static void onHistoryClicked(StarlineActivity activity, View v) {
        activity.handleHistoryClick(v);
    }

    private void handleNotificationToggle(CompoundButton buttonView, boolean isChecked) {
        String msg = isChecked ? getString(R.string.msg_notifications_on) : getString(R.string.msg_notifications_off);
        Toast.makeText(StarlineActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    public static void onNotificationSwitchChanged(StarlineActivity activity, CompoundButton buttonView,
            boolean isChecked) {
        activity.handleNotificationToggle(buttonView, isChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBalanceUI();
        // On first launch this runs right after onCreate, so the time table is requested twice.
        // Each response clears the list before refilling it, so rows are not doubled.
        fetchStarlineGames();
    }

    private void fetchRates() {
        String token = sessionManager.getApiToken();
        // The game type flag is appended with a leading "&", so the URL from userDataUrl must
        // already carry a query string.
        String url = ApiConfig.userDataUrl(token) + "&fetch_starline_game_type_list=yes";
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new StarlineResponseListener(this, 0),
                new ErrorCallbackDispatcher(1)
        );
        VolleyQueue.get(this).add(request);
    }

    /**
     * Entries 0–3 fill the single digit, single, double and triple panna rates by position, each
     * from its "price". Slots with no entry keep their text.
     */
    private void onRatesLoaded(JSONArray response) {
        try {
            TextView[] slots = {tvSingleDigitRate, tvSinglePannaRate, tvDoublePannaRate, tvTriplePannaRate};
            // Stops at whichever runs out first. A two-entry response sets only the single digit
            // and single panna labels, and entries past the fourth are ignored.
            for (int i = 0; i < response.length() && i < slots.length; i++) {
                JSONObject obj = response.getJSONObject(i);
                if (slots[i] != null) {
                    // An entry without "price" blanks its label instead of keeping the old text.
                    slots[i].setText(obj.optString("price", ""));
                }
            }
        } catch (Exception e) {
            // A bad entry ends the loop, and labels set before it stay set.
            e.printStackTrace();
        }
    }

    public static void onRatesLoaded(StarlineActivity activity, JSONArray response) {
        activity.onRatesLoaded(response);
    }

    public static void onRatesError(VolleyError error) {
        // Rate loading errors are ignored
    }

    private void fetchStarlineGames() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        String token = sessionManager.getApiToken();
        String url = ApiConfig.userDataUrl(token) + "&fetch_starline_time_table_list=yes";

        // The same listener type with mode 1 is passed for both success and failure, so it must
        // implement both Volley callback interfaces.
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new StarlineResponseListener(this, 1),
                new StarlineResponseListener(this, 1)
        );

        VolleyQueue.get(this).add(request);
    }

    private void onStarlineGamesLoaded(JSONArray response) {
        // The spinner is hidden before parsing, so it also goes away when parsing throws.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        try {
            list.clear();
            // Only the hour and minute of each parsed time are used; the date part of the parse
            // result is thrown away.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            long now = System.currentTimeMillis();

            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.getJSONObject(i);
                String showTime = obj.optString("show_time", "");
                String time = obj.optString("time", "");

                boolean isPast = false;
                try {
                    Date date = sdf.parse(time);
                    Calendar cal = Calendar.getInstance();
                    Calendar gameTime = Calendar.getInstance();
                    gameTime.setTime(date);
                    // Copies the slot's hour and minute onto today's date. For example, "15:00:00"
                    // checked at 15:05 gives a time already passed, so the slot is closed, while
                    // at 14:59 it is still open.
                    cal.set(Calendar.HOUR_OF_DAY, gameTime.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, gameTime.get(Calendar.MINUTE));
                    cal.set(Calendar.SECOND, 0);
                    isPast = now >= cal.getTimeInMillis();
                } catch (Exception e) {
                    // A missing or unparseable "time" marks the slot as closed.
                    isPast = true;
                }

                // The row's position serves as its id, the wait text fills the status field, and
                // the slot is bookable only while its time has not passed.
                list.add(new StarlineTimeModel(
                        i,
                        showTime,
                        getString(R.string.msg_wait_dots),
                        !isPast
                ));
            }

            adapter.notifyDataSetChanged();
            // The toast shows only after a successful parse that yields zero slots.
            if (list.isEmpty()) {
                Toast.makeText(this, R.string.msg_no_starline_slots, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.err_data_parse, Toast.LENGTH_SHORT).show();
        }
    }

    public static void onStarlineGamesLoaded(StarlineActivity activity, JSONArray response) {
        activity.onStarlineGamesLoaded(response);
    }

    private void onStarlineGamesError(VolleyError error) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // The generic network message is passed to ApiError.message together with the Volley
        // error.
        Toast.makeText(this, ApiError.message(error, getString(R.string.err_network_check_internet)), Toast.LENGTH_SHORT).show();
    }

    public static void onStarlineGamesError(StarlineActivity activity, VolleyError error) {
        activity.onStarlineGamesError(error);
    }



    private void updateBalanceUI() {
        if (tvWalletBalance != null && walletManager != null) {
            // Formats the WalletManager balance into the wallet_balance_format string resource.
            tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
        }
    }
}
