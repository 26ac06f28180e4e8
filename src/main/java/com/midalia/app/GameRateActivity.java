/*
 * Loads payout rates and fills fixed rate rows in the layout. The two GET requests run one after
 * the other with the same session token, and the starline request starts once the first request
 * succeeds or fails. The first response fills seven rows by position. The second fills four
 * starline rows by position, and two gali rows are always set to N/A. The progress bar appears
 * when loading starts and is hidden only once the starline request completes. The static on*
 * methods are entry points to the private handlers.
 */
package com.midalia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRateActivity extends BaseActivity {

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_game_rate);

        progressBar = findViewById(ResourceIds.id.progressBar);

        // The back button's listener is built with this activity.
        findViewById(ResourceIds.id.btnBack).setOnClickListener(new MultiScreenClickListener(6, this));

        fetchRatesFromServer();
    }

    private void fetchRatesFromServer() {
        // The token is read once here and handed down the chain, so the starline request uses the
        // same token.
        String token = new SessionManager(this).getApiToken();
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        String url = ApiConfig.userDataUrl(token)
                + "&fetch_game_type_game_rate=yes";

        // Two separate listener instances serve as the success and error callbacks.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new GameRateResponseListener2(this, token),
                new GameRateResponseListener2(this, token));

        VolleyQueue.get(this).add(request);
    }

    private void fetchStarlineRate(String token) {
        String url = ApiConfig.userDataUrl(token) + "&fetch_starline_game_type_list=yes";
        // Both callbacks for this request use the single-argument listener, which carries no
        // token.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new GameRateResponseListener(this),
                new GameRateResponseListener(this));
        VolleyQueue.get(this).add(request);
    }

    public static void onRatesError(GameRateActivity activity, String token, VolleyError error) {
        activity.handleRatesError(token, error);
    }

    /** Back button. */
    private void handleBackClick(View v) { finish(); }
    public static void onBackClick(GameRateActivity activity, View v) { activity.handleBackClick(v); }

    private void handleRatesLoaded(String token, JSONArray data) {
        try {
            // Map the 7 specific rate items (using existing layout IDs)
            int[] ids = {
                ResourceIds.id.rateSingleDigit, ResourceIds.id.rateJodiDigit, ResourceIds.id.rateSinglePanna, ResourceIds.id.rateDoublePanna,
                ResourceIds.id.rateTriplePanna, ResourceIds.id.rateHalfSangam, ResourceIds.id.rateFullSangam
            };
            // Mapping is by position only and stops at the shorter of the two lengths. With 3
            // entries, only the first three rows change and the rest keep their layout text; with
            // 10 entries, only the first 7 are used.
            for (int i = 0; i < data.length() && i < ids.length; i++) {
                JSONObject obj = data.getJSONObject(i);
                String gameName = obj.optString("fname", "N/A").toUpperCase();
                String price = obj.optString("price", "N/A");
                setupRate(ids[i], gameName, price);
            }
        } catch (Exception e) { 
            e.printStackTrace(); 
            Toast.makeText(this, getString(ResourceIds.string.err_parse_error_msg, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
        // Runs on the success path as well as after a caught exception, so the starline rows
        // always get a request once the main response has been handled.
        fetchStarlineRate(token);
    }

    public static void onRatesLoaded(GameRateActivity activity, String token, JSONArray data) {
        activity.handleRatesLoaded(token, data);
    }

    private void handleStarlineLoaded(JSONArray data) {
        // Hidden here because this handler ends the request chain.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        // Any slot that the response does not fill stays "N/A". For example, a response with two
        // entries leaves the double and triple panna rows at N/A.
        String[] rates = {"N/A", "N/A", "N/A", "N/A"};
        try {
            // Starline entries 0–3 fill SINGLE, SINGLE PANNA, DOUBLE PANNA and TRIPLE PANNA by
            // position. No request carries Gali rates, so the gali rows always read N/A.
            for (int i = 0; i < data.length() && i < rates.length; i++) {
                rates[i] = data.getJSONObject(i).optString("price", "N/A");
            }
        } catch (Exception e) {
            // Slots filled before the exception are kept and still shown below.
            e.printStackTrace();
        }

        setupRate(ResourceIds.id.rateStarlineSingle, "SINGLE", rates[0]);
        setupRate(ResourceIds.id.rateStarlineSinglePanna, "SINGLE PANNA", rates[1]);
        setupRate(ResourceIds.id.rateStarlineDoublePanna, "DOUBLE PANNA", rates[2]);
        setupRate(ResourceIds.id.rateStarlineTriplePanna, "TRIPLE PANNA", rates[3]);
        
        setupRate(ResourceIds.id.rateGaliSingle, "SINGLE", "N/A");
        setupRate(ResourceIds.id.rateGaliJodi, "JODI", "N/A");
    }

    public static void onStarlineLoaded(GameRateActivity activity, JSONArray data) {
        activity.handleStarlineLoaded(data);
    }

    private void handleStarlineError(VolleyError error) {
        // Only hides the progress bar; the starline and gali rows keep their layout text.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    public static void onStarlineError(GameRateActivity activity, VolleyError error) {
        activity.handleStarlineError(error);
    }

    private void handleRatesError(String token, VolleyError error) {
        // Shows the server-derived message, or the failed_load_markets string as a fallback, and
        // then still moves on to the starline request.
        Toast.makeText(this, ApiError.message(error, getString(ResourceIds.string.failed_load_markets)), Toast.LENGTH_SHORT).show();
        fetchStarlineRate(token);
    }

    private void setupRate(int viewId, String name, String price) {
        // Rows whose view or inner TextViews are missing are skipped without error.
        View v = findViewById(viewId);
        if (v != null) {
            TextView tvName = v.findViewById(ResourceIds.id.tvRateType);
            TextView tvPrice = v.findViewById(ResourceIds.id.tvRateValue);
            if (tvName != null) tvName.setText(name);
            if (tvPrice != null) tvPrice.setText(price);
        }
    }

    private void updateCategoryRates(JSONArray data, int[] ids) throws JSONException {
        // Uses different keys than handleRatesLoaded: "name" for the label, and for the price
        // "display", then "display_text", then "N/A".
        for (int i = 0; i < data.length() && i < ids.length; i++) {
            JSONObject obj = data.getJSONObject(i);
            String gameName = obj.optString("name", "N/A").toUpperCase();
            String price = obj.optString("display", obj.optString("display_text", "N/A"));
            setupRate(ids[i], gameName, price);
        }
    }
}
