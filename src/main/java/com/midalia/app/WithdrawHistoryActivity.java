/*
 * Shows the user's withdrawal history in a scrolling list. On create it shows a loader and sends
 * one POST; the success reply is parsed into WithdrawalModel rows that replace the contents of a
 * list shared with the adapter. Both the reply and error paths hide the loader and report problems
 * in a toast.
 */
package com.midalia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawHistoryActivity extends BaseActivity {
    /**
     * Sent as the tk parameter with the history request.
     */
    private static final String MIDALIA_TK = "YOUR_API_TOKEN";
    private RecyclerView rvWithdrawalHistory;
    private WithdrawalAdapter adapter;
    /**
     * The same list object is handed to the adapter, so rows added here appear once
     * notifyDataSetChanged is called.
     */
    private List<WithdrawalModel> withdrawalList;
    private SessionManager sessionManager;
    private ImageView ivLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_history);

        sessionManager = new SessionManager(this);
        rvWithdrawalHistory = findViewById(R.id.rvWithdrawalHistory);
        ivLoader = findViewById(R.id.ivLoader);

        ImageView ivBack = findViewById(R.id.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new MultiScreenClickListener(14, this));
        }

        rvWithdrawalHistory.setLayoutManager(new LinearLayoutManager(this));

        withdrawalList = new ArrayList<>();
        adapter = new WithdrawalAdapter(this, withdrawalList);
        rvWithdrawalHistory.setAdapter(adapter);

        // Fetched once per creation; returning to the screen does not reload.
        fetchWithdrawalHistory();
    }

    private void fetchWithdrawalHistory() {
        // The loader is hidden again by whichever of the reply and error handlers runs.
        LoaderHelper.show(ivLoader);

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api2_kbsecure1/userdataa.php",
                new WithdrawHistoryResponseListener(this),
                new WithdrawHistoryResponseListener(this)
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = ApiUtils.singleParamMap("fetch_user_add_withdraw_point_history", "yes");
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        VolleyQueue.get(this).add(request);
    }

    /**
     * Expects an object holding a list array; a missing list yields no rows and the empty-history
     * toast. For example {"status":"approved","amount":"750"} becomes APPROVED, ₹750, mode UPI and
     * remark ---, with an empty order id and time N/A.
     */
    public static void dispatchHistoryResponse(WithdrawHistoryActivity activity, String response) {
        LoaderHelper.hide(activity.ivLoader);
        try {
            JSONObject object = new JSONObject(response);
            JSONArray listArray = object.optJSONArray("list");

            activity.withdrawalList.clear();
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject obj = listArray.getJSONObject(i);

                    String orderId = obj.optString("order_id", "");
                    String createdAt = obj.optString("created_at", "N/A");
                    String status = obj.optString("status", "pending").toUpperCase();
                    String amountStr = "₹" + obj.optString("amount", "0");
                    String mode = obj.optString("mode", "UPI").toUpperCase();
                    String remark = obj.optString("remark", "");
                    if (remark.isEmpty()) {
                        remark = "---";
                    }

                    // Arguments are positional: mode fills the bankDetails slot and remark the
                    // confirmTime slot, which the adapter shows in its bank details and confirm
                    // time views.
                    activity.withdrawalList.add(new WithdrawalModel(
                            createdAt,
                            status,
                            amountStr,
                            orderId,
                            mode,
                            remark
                    ));
                }
            }
            activity.adapter.notifyDataSetChanged();
            if (activity.withdrawalList.isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.no_withdrawal_history), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Entries parsed before the failing one stay in the list and are shown.
            e.printStackTrace();
            // Rows may have been cleared before the failure, so the adapter is told either way.
            activity.adapter.notifyDataSetChanged();
            Toast.makeText(activity, activity.getString(R.string.err_parsing_history), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rows shown before stay as they were; only the loader and a toast change.
     */
    public static void dispatchHistoryError(WithdrawHistoryActivity activity, VolleyError error) {
        LoaderHelper.hide(activity.ivLoader);
        Toast.makeText(activity, ApiError.message(error, activity.getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void dispatchBackClick(WithdrawHistoryActivity activity, View view) {
        activity.finish();
    }

}
