/*
 * Shows the user's wallet balance and a list of Gali/Disawar markets loaded from the server with a
 * Volley GET request. onCreate binds the views and attaches the back, history and notification
 * controls through listener objects, each given this activity and a kind code. It then sets up the
 * list adapter over gameList before the first fetch. The response or error reaches the private
 * handlers through public static methods that take the activity as their first argument. onResume
 * reloads both the balance and the markets each time the screen returns to the foreground.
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
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GaliDisawarActivity extends BaseActivity {

    private WalletManager walletManager;
    private TextView tvWalletBalance;
    private ProgressBar progressBar;
    private RecyclerView rvMarkets;
    /**
     * Backs the adapter and is refilled in place on each successful fetch, so after
     * notifyDataSetChanged the adapter given this list at creation shows the new rows.
     */
    private List<GameModel> gameList;
    private GameAdapter adapter;
    private TextView tvJodiRate, tvHarufRate;

    private void fetchRates() {
        // Rates are not fetched; this is intentionally empty.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_gali_disawar);

        // Must be assigned before updateBalanceUI below, which skips the update while it is null.
        walletManager = new WalletManager(this);
        tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);
        progressBar = findViewById(ResourceIds.id.progressBar);

        // Markets RecyclerView
        rvMarkets = findViewById(ResourceIds.id.rvGaliMarkets);
        tvJodiRate = findViewById(ResourceIds.id.tvJodiRate);
        tvHarufRate = findViewById(ResourceIds.id.tvHarufRate);
        
        updateBalanceUI();
        fetchRates();

        findViewById(ResourceIds.id.btnBack).setOnClickListener(new ActivityClickListener(this, 0));
        findViewById(ResourceIds.id.btnHistory).setOnClickListener(new ActivityClickListener(this, 1));
        
        SwitchCompat switchNotification = findViewById(ResourceIds.id.switchNotifications);
        // The switch is optional in the layout; without it no listener is attached and the toggle
        // handler never runs.
        if (switchNotification != null) {
            switchNotification.setOnCheckedChangeListener(new ToggleCheckListener(this, 0));
        }

        // Initialize Markets
        rvMarkets.setLayoutManager(new LinearLayoutManager(this));
        gameList = new ArrayList<>();
        adapter = new GameAdapter(gameList, this);
        rvMarkets.setAdapter(adapter);

        fetchGaliGames();
    }

    private void fetchGaliGames() {
        // Each fetch shows the spinner, and both the response and error handlers hide it again;
        // the null checks let the screen work when the layout has no progress bar.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        SessionManager sessionManager = new SessionManager(this);
        String token = sessionManager.getApiToken();
        // The base URL is built from the session token, and this flag is appended to it as one
        // more query parameter.
        String url = ApiConfig.userDataUrl(token) + "&fetch_gali_disawar_games=yes";

        // One listener class is given for both outcomes; Volley delivers either the response or
        // the error to it.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new GaliDisawarResponseListener(this),
                new GaliDisawarResponseListener(this));

        VolleyQueue.get(this).add(request);
    }

    private void handleGamesResponse(JSONObject response) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        try {
            // Either a true status or a true success flag counts as success; when both are absent
            // or false, the server's message or a default is shown and the current list is left as
            // it was.
            if (response.optBoolean("status", false) || response.optBoolean("success", false)) {
                // getJSONArray throws when data is missing or not an array, which lands in the
                // catch below and shows the parse error toast.
                JSONArray data = response.getJSONArray("data");
                // Clearing first makes repeated fetches, such as the one on each resume, replace
                // the rows instead of adding duplicates.
                gameList.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    String name = obj.optString("name", "N/A");
                    String rawResult = obj.optString("result_digit", "--");
                    // A missing or placeholder result becomes a display mask: "--" or "" gives
                    // "**", while "47" is kept as "47".
                    String result = rawResult.equals("--") || rawResult.isEmpty() ? "**" : rawResult;
                    boolean isRunning = obj.optBoolean("is_bid_active", false);
                    // A missing is_bid_active counts as not running, so that market shows CLOSED
                    // FOR TODAY.
                    String status = isRunning ? "RUNNING FOR TODAY" : "CLOSED FOR TODAY";
                    String openTime = obj.optString("open_time", "00:00");
                    String closeTime = obj.optString("close_time", "00:00");
                    int gameId = obj.optInt("id", 0);
                    gameList.add(new GameModel(gameId, name, result, status, openTime, closeTime, isRunning));
                }
                adapter.notifyDataSetChanged();
                // Checked after the notify, so an empty data array first clears the list on screen
                // and then shows the no-data toast.
                if (gameList.isEmpty()) {
                    Toast.makeText(this, getString(ResourceIds.string.no_data_found), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, response.optString("message", "Error loading games"), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(ResourceIds.string.parse_error), Toast.LENGTH_SHORT).show();
        }
    }

    public static void gamesResponseReceived(GaliDisawarActivity activity, JSONObject response) {
        activity.handleGamesResponse(response);
    }

    private void handleGamesError(VolleyError error) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        Toast.makeText(this, ApiError.message(error, getString(ResourceIds.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void gamesErrorReceived(GaliDisawarActivity activity, VolleyError error) {
        activity.handleGamesError(error);
    }

    private void handleBackClick(View v) {
        finish();
    }

    public static void backClicked(GaliDisawarActivity activity, View v) {
        activity.handleBackClick(v);
    }

    private void handleHistoryClick(View v) {
        startActivity(new Intent(this, GaliDisawarBidHistoryActivity.class));
    }

    public static void historyClicked(GaliDisawarActivity activity, View v) {
        activity.handleHistoryClick(v);
    }

    private void handleNotificationToggle(CompoundButton buttonView, boolean isChecked) {
        Toast.makeText(this, "Notifications " + (isChecked ? "ON" : "OFF"), Toast.LENGTH_SHORT).show();
    }

    public static void notificationToggled(GaliDisawarActivity activity, CompoundButton buttonView,
            boolean isChecked) {
        activity.handleNotificationToggle(buttonView, isChecked);
    }

    private void updateBalanceUI() {
        if (tvWalletBalance != null && walletManager != null) {
            int balance = walletManager.getWalletBalance();
            tvWalletBalance.setText(getString(ResourceIds.string.wallet_balance_format, balance));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBalanceUI();
        fetchGaliGames();
    }
}
