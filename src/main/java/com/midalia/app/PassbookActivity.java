/*
 * Shows the signed-in user's transaction history. onCreate wires a RecyclerView to an adapter that
 * holds the same list object this activity fills, then posts a history request whose success and
 * error listeners are PassbookListener objects. The static onHistoryLoaded and onHistoryFailed
 * wrappers let such outside classes reach the private handlers. The loaded handler rebuilds the
 * shared list from the JSON array and tells the adapter to redraw, and both handlers first hide
 * the loader shown before the request.
 */
package com.midalia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassbookActivity extends BaseActivity {

    private static final String MIDALIA_TK = "YOUR_TK_HERE";

    /**
     * Shared by reference with PassbookAdapter, so it must be changed in place and followed by a
     * notify call rather than replaced.
     */
    private final List<PassbookModel> list = new ArrayList<>();
    private PassbookAdapter adapter;
    private SessionManager sessionManager;
    private RecyclerView rvPassbook;
    private ImageView ivLoader;

    private String capitalize(String s) {
        return s != null && !s.isEmpty() ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);

        sessionManager = new SessionManager(this);

        rvPassbook = findViewById(R.id.rvPassbook);
        ivLoader = findViewById(R.id.ivLoader);

        rvPassbook.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PassbookAdapter(list);
        rvPassbook.setAdapter(adapter);

        findViewById(R.id.ivBack).setOnClickListener(new MultiScreenClickListener(10, this));

        // Runs last so the adapter and loader view exist before any response can arrive.
        fetchTransactionHistory();
    }

    private void onBackClicked() {
        finish();
    }

    private void fetchTransactionHistory() {
        LoaderHelper.show(ivLoader);

        // The same listener class is constructed twice, once as the success listener and once as
        // the error listener.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://api.example/api2_kbsecure1/userdataa.php",
                new PassbookListener(this),
                new PassbookListener(this)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fetch_transaction_history", "yes");
                // Read when Volley builds the body, so the token sent is the one stored in the
                // session at send time.
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        // Gives each attempt 10000 ms before a timeout, keeping Volley's default retry count and
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(request);
    }

    private void onHistoryLoaded(String response) {
        LoaderHelper.hide(ivLoader);

        try {
            JSONObject root = new JSONObject(response);
            JSONArray array = root.optJSONArray("transaction_history_modal");
            // Clearing before the loop makes each load replace earlier rows instead of appending
            // to them, and a missing array leaves the list empty.
            list.clear();

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    // cd="Credit" means this is a CREDIT (money added, shown green)
                    // cd="Debit" means this is a DEBIT (money deducted)
                    boolean isCredit = "Credit".equals(obj.optString("cd"));
                    String amount;
                    if (isCredit) {
                        // Credit rows take their amount from the credit field and all others from
                        // debit, each defaulting to 0.00 when the key is absent, so a row with no
                        // cd is read as a debit.
                        amount = obj.optString("credit", "0.00");
                    } else {
                        amount = obj.optString("debit", "0.00");
                    }

                    // A row counts as a bid only when game_name is present and not JSON null; for
                    // example {"game_name":null} and a row without the key both give false.
                    boolean isBid = !obj.isNull("game_name") && obj.optString("game_name", null) != null;

                    list.add(new PassbookModel(
                            obj.optString("cd", isCredit ? "Credit" : "Debit"),
                            obj.optString("time", ""),
                            amount,
                            obj.optString("c_amount", "0.00"),
                            obj.optString("final_amount", "0.00"),
                            obj.optString("comment", ""),
                            isCredit,
                            isBid,
                            obj.optString("bid_game_number", ""),
                            obj.optString("game_name", ""),
                            obj.optString("game_type_full", ""),
                            obj.optString("open_close", "")
                    ));
                }
            }
            adapter.notifyDataSetChanged();

            // An empty or absent array still refreshes the adapter and then shows the
            // no-transactions toast.
            if (list.isEmpty()) {
                Toast.makeText(this, getString(R.string.no_transactions_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception while parsing, such as a body that is not JSON, ends here with the
            // generic response-error toast.
            Toast.makeText(this, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void onHistoryFailed(VolleyError error) {
        LoaderHelper.hide(ivLoader);
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onBackClicked(PassbookActivity activity, View view) {
        activity.onBackClicked();
    }

    public static void onHistoryLoaded(PassbookActivity activity, String response) {
        activity.onHistoryLoaded(response);
    }

    public static void onHistoryFailed(PassbookActivity activity, VolleyError error) {
        activity.onHistoryFailed(error);
    }

}
