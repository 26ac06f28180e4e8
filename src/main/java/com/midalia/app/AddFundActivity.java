/*
 * Wallet top-up screen. It shows the session's name and mobile number and the wallet balance, then
 * sends two POST requests without waiting for either: one for the recharge limits and one for the
 * admin contact numbers. The parse methods store their results in fields. Proceed checks the typed
 * amount against those limits and opens AutoPaymentActivity with it. The WhatsApp and call buttons
 * use the stored numbers. The public static methods at the end forward to the private handlers so
 * code outside the class can call them.
 */
package com.midalia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFundActivity extends BaseActivity {

    private WalletManager walletManager;
    private SessionManager sessionManager;

    private EditText etAmount;
    private TextView tvUserName, tvUserPhone, tvAvailableBalance, tvTopBalance;

    /**
     * Defaults used until parsePaymentInfo replaces them; if that request fails or never returns,
     * Proceed checks against 300 and 100000.
     */
    private int MIN_AMOUNT = 300;
    private int MAX_AMOUNT = 100000;

    // ── API ───────────────────────────────────────────────────────
    private static final String MIDALIA_TK     = ApiConfig.SHARED_TK;

    /**
     * Stay empty until parseAdminDetail fills them; while empty, openWhatsapp and dialCall only
     * show the not-available toast.
     */
    private String phoneNumber = "";
    private String whatsappNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fund);

        walletManager  = new WalletManager(this);
        sessionManager = new SessionManager(this);

        // ── Views ─────────────────────────────────────────────────
        etAmount           = findViewById(R.id.etAmount);
        tvUserName         = findViewById(R.id.tvUserName);
        tvUserPhone        = findViewById(R.id.tvUserPhone);
        tvAvailableBalance = findViewById(R.id.tvAvailableBalance);
        tvTopBalance       = findViewById(R.id.tvTopBalance);

        // ── Load session values ───────────────────────────────────
        tvUserName.setText(sessionManager.getName());
        tvUserPhone.setText(sessionManager.getMobile());
        updateBalanceUI();

        // The two requests may finish in any order, and the user can tap Proceed before the limits
        // arrive.
        fetchPaymentInfo();
        fetchAdminDetail();
        // ── Close Screen ──────────────────────────────────────────

        findViewById(R.id.btnBack).setOnClickListener(new AddFundClickListener(this, 0));

        findViewById(R.id.btnWhatsapp).setOnClickListener(new AddFundClickListener(this, 1));

        findViewById(R.id.btnCall).setOnClickListener(new AddFundClickListener(this, 2));

        findViewById(R.id.btnProceed).setOnClickListener(new AddFundClickListener(this, 3));
    }

    private void fetchAdminDetail() {

        String url = ApiConfig.LOGIN_URL;

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,

                new AddFundResponseListener(this, 0),

                new Response.ErrorListener() {
                    // Errors are ignored, so after a failure the contact numbers stay empty.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })

        {

            @Override
            public Map<String, String> getParams() {

                // Sent as form fields in the POST body, since getParams supplies them.
                HashMap<String, String> map = new HashMap<>();

                map.put("get_admin_detail", "yes");
                map.put("tk", ApiConfig.SHARED_TK);

                return map;
            }
        };

        RequestQueue queue = VolleyQueue.get(this);

        queue.add(request);
    }

    private void parseAdminDetail(String response) {

        try {

            // Missing keys read as "", which leaves the contact empty; a malformed body throws
            // JSONException and keeps the earlier values.
            JSONObject obj = new JSONObject(response);

            String p = obj.optString("p", "");
            String w = obj.optString("w", "");

            // Strips a leading "91" country code from a 12-digit number, so "919800000001" becomes
            // "9800000001". A ten-digit number is kept as is, even one starting with 91.
            // openWhatsapp and dialCall add the 91 back.
            phoneNumber = p.replaceFirst("^91(?=\\d{10}$)", "");
            whatsappNumber = w.replaceFirst("^91(?=\\d{10}$)", "");

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void fetchPaymentInfo() {

        String url = ApiConfig.USERDATA_URL;

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,

                new AddFundResponseListener(this, 1),

                new Response.ErrorListener() {
                    // Errors are ignored, so the limits keep their current values.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })


                
        {

            @Override
            public Map<String, String> getParams() {

                // The request carries the session's user_token along with the shared tk.
                HashMap<String, String> map = new HashMap<>();

                map.put("fetch_settings", "true");
                map.put("type", "money");
                map.put("user_token", sessionManager.getApiToken());
                map.put("tk", MIDALIA_TK);

                return map;
            }
        };

        RequestQueue queue = VolleyQueue.get(this);
        queue.add(request);
    }

    private void parsePaymentInfo(String response) {

        try {

            // Expects an array of objects with name and value; any entry whose name is not one of
            // the two limit names (case-insensitive) is skipped.
            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);

                String name = obj.optString("name", "");
                String value = obj.optString("value", "0");

                // The value is truncated to an int: "500.75" gives 500, and a missing value gives
                // 0. A non-numeric value throws, and the catch below ends the loop, keeping any
                // limit already set.
                int amount = (int) Double.parseDouble(value);

                if (name.equalsIgnoreCase("Min Recharge")) {

                    MIN_AMOUNT = amount;

                } else if (name.equalsIgnoreCase("Max Recharge")) {

                    MAX_AMOUNT = amount;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    // ── Proceed ───────────────────────────────────────────────────
    private void onProceedClick(View view) {

        // Surrounding spaces are dropped, so a field of only spaces counts as empty.
        String amtStr = etAmount.getText().toString().trim();

        if (amtStr.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_enter_amount), Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
            return;
        }

        int amount;
        try {
            // Decimals such as "500.5" and numbers beyond int range fail here and show the
            // invalid-amount toast.
            amount = Integer.parseInt(amtStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.err_invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }

        // Both bounds are inclusive: with the defaults, 300 and 100000 pass, while 299 and 100001
        // are rejected.
        if (amount < MIN_AMOUNT) {
            Toast.makeText(this, getString(R.string.err_min_amount, MIN_AMOUNT), Toast.LENGTH_SHORT).show();
            return;
        }

        if (amount > MAX_AMOUNT) {
            Toast.makeText(this, getString(R.string.err_max_amount, MAX_AMOUNT), Toast.LENGTH_SHORT).show();
            return;
        }

        // The amount goes to the next screen as an int extra under the key "amount".
        Intent intent = new Intent(this, AutoPaymentActivity.class);
        intent.putExtra("amount", amount);
        startActivity(intent);


    }

    // ── Balance ───────────────────────────────────────────────────
    private void updateBalanceUI() {
        // The same formatted text fills both balance views; a view missing from the layout is
        // skipped.
        String formatted = getString(R.string.wallet_balance_format, walletManager.getWalletBalance());
        if (tvAvailableBalance != null) tvAvailableBalance.setText(formatted);
        if (tvTopBalance != null) tvTopBalance.setText(formatted);
    }

    private void closeScreen(View view) {
        finish();
    }

    /**
     * First tries the link in the app whose package is com.whatsapp, with the message "Hello"
     * pre-filled. If startActivity throws, for example because that app is absent, it opens the
     * same number without the package or text so any handler can take it.
     */
    private void openWhatsapp(View view) {

        if (whatsappNumber.isEmpty()) {
            Toast.makeText(this,
                    getString(R.string.err_contact_not_available),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            Intent intent =
                    new Intent(Intent.ACTION_VIEW);

            intent.setData(
                    Uri.parse(
                            "https://wa.me/91"
                                    + whatsappNumber
                                    + "?text=Hello"
                    )
            );

            intent.setPackage(
                    "com.whatsapp"
            );

            startActivity(intent);

        } catch (Exception ignored) {

            Intent intent =
                    new Intent(Intent.ACTION_VIEW);

            intent.setData(
                    Uri.parse(
                            "https://wa.me/91"
                                    + whatsappNumber
                    )
            );

            startActivity(intent);
        }
    }

    private void dialCall(View view) {

        if (phoneNumber.isEmpty()) {
            Toast.makeText(this,
                    getString(R.string.err_contact_not_available),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // ACTION_DIAL only fills the dialer with the number, so no call is placed without the user
        // and no call permission is needed.
        Intent intent =
                new Intent(Intent.ACTION_DIAL);

        intent.setData(
                Uri.parse(
                        "tel:+91"
                                + phoneNumber
                )
        );

        startActivity(intent);
    }

    /**
     * These static bridges run the private handlers and parsers for the given activity.
     */
    public static void onBackClicked(AddFundActivity activity, View view) {
        activity.closeScreen(view);
    }

    public static void onWhatsappClicked(AddFundActivity activity, View view) {
        activity.openWhatsapp(view);
    }

    public static void onCallClicked(AddFundActivity activity, View view) {
        activity.dialCall(view);
    }

    public static void onProceedButtonClick(AddFundActivity activity, View view) {
        activity.onProceedClick(view);
    }

    public static void onAdminDetailResponse(AddFundActivity activity, String response) {
        activity.parseAdminDetail(response);
    }

    public static void onPaymentInfoResponse(AddFundActivity activity, String response) {
        activity.parsePaymentInfo(response);
    }

}
