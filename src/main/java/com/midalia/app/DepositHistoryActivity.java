/*
 * Shows the signed-in user's deposit history. onCreate wires a RecyclerView to a DepositAdapter
 * over depositList and then POSTs one form request, whose reply is parsed into DepositModel rows.
 * The activity owns depositList and the adapter only holds a reference to it, so parsing refills
 * that same list and then calls notifyDataSetChanged. The loader image is shown before the request
 * and hidden first in both the response and the error handler.
 */
package com.midalia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositHistoryActivity extends BaseActivity {

    private RecyclerView rvDepositHistory;
    private DepositAdapter adapter;
    /**
     * This is the same instance the adapter displays, so its contents are replaced in place;
     * assigning a new list to this field would leave the adapter on the old one.
     */
    private List<DepositModel> depositList;
    private ImageView ivLoader;
    private SessionManager sessionManager;

    // ── Constants ──
    private static final String MIDALIA_TK = "YOUR_API_TK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_history);
        sessionManager = new SessionManager(this);

        rvDepositHistory = findViewById(R.id.rvDepositHistory);
        ivLoader = findViewById(R.id.ivLoader);
        ImageView ivBack = findViewById(R.id.ivBack);

        if (ivBack != null) {
            ivBack.setOnClickListener(new MultiScreenClickListener(2, this));
        }

        rvDepositHistory.setLayoutManager(new LinearLayoutManager(this));
        depositList = new ArrayList<>();
        adapter = new DepositAdapter(this, depositList);
        rvDepositHistory.setAdapter(adapter);

        // Runs last so the list and adapter already exist when a reply arrives.
        fetchDepositHistory();
    }

    private void fetchDepositHistory() {
        LoaderHelper.show(ivLoader);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://app.example/api2_secure1/userdataa.php",
                new DepositHistoryListener(this),
                new DepositHistoryListener(this)) {

            @Override
            public Map<String, String> getParams() {
                // Form fields are the history fetch flag, the session's API token and the fixed tk
                // value.
                Map<String, String> params = ApiUtils.singleParamMap("fetch_add_point_history_transaction_gateway", "yes");
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };

        RequestQueue queue = VolleyQueue.get(this);
        queue.add(stringRequest);
    }

    private void onFetchResponse(String response) {
        LoaderHelper.hide(ivLoader);
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // optJSONArray gives null when "list" is missing or not an array; the list then stays
            // empty and the no-history toast appears.
            JSONArray list = jsonResponse.optJSONArray("list");

            // Cleared before refilling so a repeated fetch does not append duplicate rows.
            depositList.clear();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);

                    // order_id is preferred, then transaction_id, then an empty string.
                    String orderId = item.optString("order_id", item.optString("transaction_id", ""));
                    String dateTime = item.optString("created_at", "N/A");
                    // Upper-cased here, so an item with no status reaches the adapter as
                    // "PENDING".
                    String status = item.optString("status", "pending").toUpperCase();
                    // The raw payment text gets a rupee sign in front: "500" becomes "₹500", and a
                    // missing field gives "₹0".
                    String amount = "₹" + item.optString("payment", "0");
                    // isNull is true both for a missing key and for an explicit JSON null, and
                    // either case shows "---".
                    String confirmTime = item.isNull("payment_date") ? "---" : item.optString("payment_date", "---");

                    // The type column is "UPI" for every row, whatever the item holds.
                    depositList.add(new DepositModel(dateTime, status, amount, orderId, "UPI", confirmTime));
                }
            }
            adapter.notifyDataSetChanged();

            if (depositList.isEmpty()) {
                Toast.makeText(this, getString(R.string.no_deposit_history), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Rows may have been cleared before the failure, so the adapter is told either way.
            adapter.notifyDataSetChanged();
            Toast.makeText(this, getString(R.string.err_parsing_history), Toast.LENGTH_SHORT).show();
        }
    }

    private void onFetchError(VolleyError error) {
        LoaderHelper.hide(ivLoader);
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onBackClicked(DepositHistoryActivity activity, View view) {
        activity.finish();
    }

    /**
     * Public static entry points that forward to the private instance handlers.
     */
    public static void onFetchResponse(DepositHistoryActivity activity, String response) {
        activity.onFetchResponse(response);
    }

    public static void onFetchError(DepositHistoryActivity activity, VolleyError error) {
        activity.onFetchError(error);
    }
}
