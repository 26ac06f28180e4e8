/*
 * Opens one Starline slot for betting. It reads the slot's name, open time and id from the Intent,
 * shows the balance and the slot time, and fills a two-column grid with four bid types. When
 * today's open time has already passed, the grid is hidden and a red closed message is added to
 * its parent instead. placeBid checks the game id and the session's mobile number, then POSTs a
 * JSON bid with a bearer token and no retries. onBidPlaced and onBidError handle the result
 * through static forwarders that take the activity first, and a successful bid stores the returned
 * balance and closes the screen.
 */
package com.midalia.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StarlinePlayActivity extends BaseActivity {

    private static final String BID_URL = "https://bid-service.example/api/place_starline_bid.php";

    private TextView tvWalletBalance;
    private WalletManager walletManager;
    private SessionManager sessionManager;
    /**
     * -1 means the Intent carried no game_id, and placeBid refuses to send a bid in that case.
     */
    private int gameId = -1;
    private String gameName = "STARLINE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starline_play);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        updateBalanceUI();

        // getStringExtra returns null when the extra is absent, which is why the default is set
        // again below.
        gameName = getIntent().getStringExtra("game_name");
        String openTime = getIntent().getStringExtra("open_time");
        gameId = getIntent().getIntExtra("game_id", -1);

        if (gameName == null)
            gameName = "STARLINE";

        TextView headerTitle = findViewById(R.id.tvGameTitle);
        if (headerTitle != null) {
            headerTitle.setText(gameName);
        }

        findViewById(R.id.btnBack).setOnClickListener(new StarlinePlayClickListener(this, 0));

        // For example, an open_time of "02:15 PM" checked at 14:20 hides the options and shows the
        // closed message. A missing open time keeps the options.
        if (isTimePassed(openTime)) {
            findViewById(R.id.rvOptions).setVisibility(View.GONE);
            TextView tvClosedMsg = new TextView(this);
            tvClosedMsg.setText(R.string.label_game_closed_today);
            tvClosedMsg.setTextColor(Color.RED);
            tvClosedMsg.setGravity(Gravity.CENTER);
            tvClosedMsg.setTextSize(18);
            ((ViewGroup) findViewById(R.id.rvOptions).getParent()).addView(tvClosedMsg);
        }

        View btnHistory = findViewById(R.id.btnHistory);
        if (btnHistory != null) {
            btnHistory.setOnClickListener(new StarlinePlayClickListener(this, 1));
        }

        TextView tvStatusInfo = findViewById(R.id.tvStatusInfo);
        if (tvStatusInfo != null) {
            // Shows "--" when the Intent has no open time.
            tvStatusInfo.setText(getString(R.string.label_slot_time, openTime != null ? openTime : "--"));
        }

        RecyclerView rvOptions = findViewById(R.id.rvOptions);
        rvOptions.setLayoutManager(new GridLayoutManager(this, 2));

        ArrayList<GameOptionModel> gameList = new ArrayList<>();
        // Each option pairs a localized label with a fixed upper-case type name.
        gameList.add(new GameOptionModel(getString(R.string.single_digit_label), "SINGLE DIGIT", R.drawable.game_play,
                false));
        gameList.add(new GameOptionModel(getString(R.string.single_panna_label), "SINGLE PANNA", R.drawable.game_play,
                false));
        gameList.add(new GameOptionModel(getString(R.string.double_panna_label), "DOUBLE PANNA", R.drawable.game_play,
                false));
        gameList.add(new GameOptionModel(getString(R.string.triple_panna_label), "TRIPLE PANNA", R.drawable.game_play,
                false));

        // openTime is passed for both time arguments of the adapter, along with the slot name and
        // id.
        GameOptionAdapter adapter = new GameOptionAdapter(this, gameList, gameName, openTime, openTime, false, true,
                gameId);
        rvOptions.setAdapter(adapter);
    }

    private void handleBackClick(View v) {
        finish();
    }

    public static void onBackClicked(StarlinePlayActivity activity, View v) {
        activity.handleBackClick(v);
    }

    private void handleHistoryClick(View v) {
        startActivity(new Intent(StarlinePlayActivity.this, StarlineBidHistoryActivity.class));
    }

    public static void onHistoryClicked(StarlinePlayActivity activity, View v) {
        activity.handleHistoryClick(v);
    }

    private boolean isTimePassed(String timeStr) {
        // A missing time never closes the slot.
        if (timeStr == null || timeStr.isEmpty())
            return false;
        try {
            // Parses 12-hour text with an AM/PM marker; the English locale lets "AM" and "PM"
            // parse whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date timeDate = sdf.parse(timeStr);
            Calendar nowCal = Calendar.getInstance();
            Calendar gameCal = Calendar.getInstance();
            gameCal.setTime(timeDate);
            // Moves the parsed hour and minute onto today with seconds at zero. For example,
            // "09:00 PM" becomes 21:00 today.
            gameCal.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH),
                    nowCal.get(Calendar.DAY_OF_MONTH),
                    gameCal.get(Calendar.HOUR_OF_DAY), gameCal.get(Calendar.MINUTE), 0);
            return nowCal.after(gameCal);
        } catch (Exception e) {
            // Unparseable text leaves the slot open. StarlineActivity does the opposite and treats
            // a bad time as closed.
            return false;
        }
    }

    private void onBidPlaced(int points, JSONObject response) {
        try {
            // A true value under either "status" or "success" counts as success.
            boolean success = response.optBoolean("status", false) || response.optBoolean("success", false);
            if (success) {
                // If "data" is missing, getJSONObject throws, and the catch shows the parse error
                // even though the server reported success.
                JSONObject data = response.getJSONObject("data");
                // Uses remaining_balance, then wallet_balance, then 0. The int cast drops any
                // fraction, so 1250.75 is stored as 1250.
                double newBalance = data.optDouble("remaining_balance", data.optDouble("wallet_balance", 0));
                walletManager.setWalletBalance((int) newBalance);
                updateBalanceUI();
                Toast.makeText(this, getString(R.string.msg_bid_placed_points, points), Toast.LENGTH_SHORT).show();
                // The screen closes only after a successful bid, and a failed bid keeps it open
                // for another try.
                finish();
            } else {
                // The server's "message" is shown when present; otherwise the generic bid-failed
                // text is used.
                String msg = response.optString("message", getString(R.string.bid_failed));
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.err_parse_error_msg, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    public static void onBidPlaced(StarlinePlayActivity activity, int points, JSONObject response) {
        activity.onBidPlaced(points, response);
    }

    private void onBidError(VolleyError error) {
        Toast.makeText(this, ApiError.message(error, getString(R.string.err_network_check_internet)),
                Toast.LENGTH_SHORT).show();
    }

    public static void onBidError(StarlinePlayActivity activity, VolleyError error) {
        activity.onBidError(error);
    }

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

    public void placeBid(String bidType, String digit, String panna, int points) {
        if (gameId == -1) {
            Toast.makeText(this, R.string.err_game_id_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        String mobile = sessionManager.getMobile();
        if (mobile == null || mobile.isEmpty()) {
            Toast.makeText(this, R.string.err_session_expired_login, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("mobile", mobile);
            jsonBody.put("game_id", gameId);
            jsonBody.put("bid_type", bidType);
            jsonBody.put("points", points);
            // digit and panna are sent only when they are non-empty, so a bid type that has no
            // panna simply omits that key.
            if (digit != null && !digit.isEmpty())
                jsonBody.put("digit", digit);
            if (panna != null && !panna.isEmpty())
                jsonBody.put("panna", panna);

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    BID_URL,
                    jsonBody,
                    new StarlinePlayCallback(points, this),
                    new MultiActionListener(20, this)) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    // Volley builds the headers when it sends the request, so the token is read at
                    // that moment and not when placeBid is called.
                    headers.put("Authorization", "Bearer " + sessionManager.getApiToken());
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
            // No retry: a timed-out bid POST may still have reached the server, so it is never
            // sent a second time.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.get(this).add(request);
        } catch (Exception e) {
            e.printStackTrace();
            // This catch covers errors while building the JSON body or the request, and the toast
            // shows the raw exception message.
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
