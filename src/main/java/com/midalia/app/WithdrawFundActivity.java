/*
 * Lets a signed-in user request a wallet withdrawal and shows the balance, limits and hours that
 * gate it. On create and on each resume the screen redraws the balance from the local wallet and
 * sends two POSTs, one for minimum and maximum amounts and one for open status and hours; their
 * static reply handlers overwrite default values held in fields. A submit click is checked against
 * those fields and the balance before a third POST sends the request, whose reply either closes
 * the screen or shows the server's message. Callbacks reach the static dispatch methods with the
 * screen passed in explicitly.
 */
package com.midalia.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawFundActivity extends BaseActivity {

    /**
     * Sent as the tk parameter on every request this screen makes.
     */
    private static final String MIDALIA_TK = "YOUR_API_TOKEN";

    private EditText etAmount;
    private TextView tvAvailableBalance;
    private TextView tvUserName, tvUserPhone;
    private TextView tvMinWithdrawNote;
    private TextView tvTopBalance;
    private WalletManager walletManager;
    private SessionManager sessionManager;

    /**
     * Fallback limits used for validation until a limits reply replaces them; they also stay in
     * force if that reply fails or lacks an entry.
     */
    private int MIN_WITHDRAW = 500;
    private int MAX_WITHDRAW = 50000;

    /**
     * Starts open, so a submit made before the time-info reply arrives is checked only on amount
     * and balance; the two display strings likewise hold defaults until replaced.
     */
    private boolean withdrawalOpen = true;
    private String openTimeDisplay = "10:00 AM";
    private String closeTimeDisplay = "10:00 PM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_fund);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        etAmount = findViewById(R.id.etAmount);
        tvAvailableBalance = findViewById(R.id.tvAvailableBalance);
        tvUserName = findViewById(R.id.tvUserName);
        tvUserPhone = findViewById(R.id.tvUserPhone);
        tvMinWithdrawNote = findViewById(R.id.tvMinWithdrawNote);
        tvTopBalance = findViewById(R.id.tvTopBalance);

        // Populate user details from session manager
        if (tvUserName != null) tvUserName.setText(sessionManager.getName());
        if (tvUserPhone != null) tvUserPhone.setText(sessionManager.getMobile());

        // The balance is drawn from the local wallet straight away, without waiting for the
        // network.
        updateBalanceUI();
        fetchWithdrawLimits();

        findViewById(R.id.btnBack).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.btnSubmit).setOnClickListener(new ActionClickListener(this, 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBalanceUI();
        fetchWithdrawLimits();
    }

    /**
     * Queues two independent POSTs to the same endpoint; their replies can arrive in either order
     * and neither waits for the other.
     */
    private void fetchWithdrawLimits() {
        // 1. Fetch Min/Max limits
        StringRequest limitsRequest = new StringRequest(Request.Method.POST, "https://api.example/api2_kbsecure1/userdataa.php",
                new WithdrawResponseListener(this, 2),
                new ErrorCallbackDispatcher(3)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fetch_settings", "true");
                params.put("type", "money");
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        VolleyQueue.get(this).add(limitsRequest);

        // 2. Fetch Withdrawal Time status
        StringRequest timeRequest = new StringRequest(Request.Method.POST, "https://api.example/api2_kbsecure1/userdataa.php",
                new WithdrawResponseListener(this, 3),
                new ErrorCallbackDispatcher(4)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = ApiUtils.singleParamMap("settings_withdraw_time_info", "yes");
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        VolleyQueue.get(this).add(timeRequest);
    }

    /**
     * Expects a JSON array of objects with name and value; names match case-insensitively and
     * other entries are skipped. For example [{"name":"min withdraw","value":"250.9"}] sets
     * MIN_WITHDRAW to 250 and leaves MAX_WITHDRAW unchanged.
     */
    public static void dispatchLimitsResponse(WithdrawFundActivity activity, String response) {
        try {
            JSONArray arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if ("Min Withdraw".equalsIgnoreCase(obj.optString("name", ""))) {
                    // The value is parsed as a double and the cast truncates toward zero, so
                    // decimals are dropped; a missing value falls back to 500.
                    activity.MIN_WITHDRAW = (int) Double.parseDouble(obj.optString("value", "500"));
                } else if ("Max Withdraw".equalsIgnoreCase(obj.optString("name", ""))) {
                    activity.MAX_WITHDRAW = (int) Double.parseDouble(obj.optString("value", "50000"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed limits request leaves the current limits in place.
     */
    public static void ignoreLimitsError(VolleyError ignored) {
    }

    /**
     * Reads one JSON object: a missing status counts as open and missing times fall back to the
     * same defaults as the fields, then the note text and colour are set to match.
     */
    public static void dispatchTimeInfoResponse(WithdrawFundActivity activity, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            activity.withdrawalOpen = obj.optBoolean("status", true);
            activity.openTimeDisplay = obj.optString("start_time", "10:00 AM");
            activity.closeTimeDisplay = obj.optString("end_time", "10:00 PM");

            if (activity.tvMinWithdrawNote != null) {
                if (activity.withdrawalOpen) {
                    // The open message quotes MIN_WITHDRAW as it stands when this reply lands,
                    // which is still the default if the limits reply has not yet come.
                    activity.tvMinWithdrawNote.setText(activity.getString(R.string.msg_withdrawal_status_open, activity.MIN_WITHDRAW, activity.openTimeDisplay, activity.closeTimeDisplay));
                    // Opaque ARGB colours set the open note apart from the closed one.
                    activity.tvMinWithdrawNote.setTextColor(0xFF4CAF50);
                } else {
                    activity.tvMinWithdrawNote.setText(activity.getString(R.string.msg_withdrawal_status_closed, activity.openTimeDisplay, activity.closeTimeDisplay));
                    activity.tvMinWithdrawNote.setTextColor(0xFFF44336);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed time request leaves the screen open with the default hours.
     */
    public static void ignoreTimeInfoError(VolleyError ignored) {
    }

    /**
     * Writes the same formatted balance to both balance views; either may be absent from the
     * layout.
     */
    private void updateBalanceUI() {
        String balanceText = getString(R.string.wallet_balance_format, walletManager.getWalletBalance());
        if (tvAvailableBalance != null) {
            tvAvailableBalance.setText(balanceText);
        }
        if (tvTopBalance != null) {
            tvTopBalance.setText(balanceText);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: closed window, empty text,
     * non-integer text, below minimum, above maximum, then balance. With limits 500 and 50000 and
     * a balance of 300, entering 600 passes both limit checks and is refused for insufficient
     * balance, while 12.5 is refused as invalid.
     */
    private void onSubmitClick(View v) {
        if (!withdrawalOpen) {
            showWithdrawClosedDialog();
            return;
        }
        String amountStr = ApiUtils.textOf(etAmount);

        if (amountStr.isEmpty()) {
            Toast.makeText(this, getString(R.string.err_enter_amount), Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
            return;
        }

        int amount;
        try {
            // Only whole numbers parse; decimals, letters or values beyond the int range go to the
            // catch.
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.err_invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }

        if (amount < MIN_WITHDRAW) {
            Toast.makeText(this, getString(R.string.err_min_amount, MIN_WITHDRAW), Toast.LENGTH_SHORT).show();
            return;
        }

        if (amount > MAX_WITHDRAW) {
            Toast.makeText(this, getString(R.string.err_max_amount, MAX_WITHDRAW), Toast.LENGTH_SHORT).show();
            return;
        }

        if (walletManager.getWalletBalance() < amount) {
            Toast.makeText(this, getString(R.string.err_insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }

        submitUpiWithdrawal(amount);
    }

    /**
     * Shows a title-less, full-width dialog with the open and close times last received, or the
     * defaults if none arrived.
     */
    private void showWithdrawClosedDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_withdraw_closed);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvOpenTime = dialog.findViewById(R.id.tvOpenTime);
        TextView tvCloseTime = dialog.findViewById(R.id.tvCloseTime);
        if (tvOpenTime != null) tvOpenTime.setText(openTimeDisplay);
        if (tvCloseTime != null) tvCloseTime.setText(closeTimeDisplay);

        View btnOk = dialog.findViewById(R.id.btnDialogOk);
        if (btnOk != null) {
            btnOk.setOnClickListener(new DialogClickListener2(dialog, 20));
        }

        dialog.show();
    }

    private void submitUpiWithdrawal(int amount) {
        // Withdrawals are always submitted as UPI without extra details
        submitWithdrawalToServer(amount, "upi", "", "");
    }

    /**
     * Builds the withdrawal POST; Volley calls getParams when it sends the request, which then
     * reads the captured arguments and adds either a UPI field or account and IFSC fields
     * depending on the method.
     */
    private void submitWithdrawalToServer(int amount, String paymentMethod, String account, String ifsc) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/api2_kbsecure1/userdataa.php",
                new WithdrawResponseListener(this, 0),
                new WithdrawResponseListener(this, 1)
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = ApiUtils.singleParamMap("submit_withdraw_request", "yes");
                params.put("amount", String.valueOf(amount));
                params.put("payment_method", paymentMethod);
                if (paymentMethod.equals("upi")) {
                    params.put("upi_id", account);
                } else {
                    params.put("account_number", account);
                    params.put("ifsc_code", ifsc);
                }
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };

        // 10 s timeout and no retry: a timed-out withdrawal POST may still have reached the server,
        // so it is never sent a second time.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(sr);
    }

    /**
     * A JSON status of true confirms the request and closes the screen; false or missing shows the
     * server's msg, or a generic text when msg is absent. A body that is not a JSON object shows
     * the parse error text.
     */
    public static void dispatchSubmitResponse(WithdrawFundActivity activity, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.optBoolean("status", false)) {
                Toast.makeText(activity, activity.getString(R.string.msg_withdrawal_success), Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                Toast.makeText(activity, obj.optString("msg", activity.getString(R.string.err_something_went_wrong)), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.err_parse_error_msg, e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a message derived from the Volley error, with the network hint as fallback; the screen
     * stays open so the user can try again.
     */
    public static void dispatchSubmitError(WithdrawFundActivity activity, VolleyError error) {
        Toast.makeText(activity, ApiError.message(error, activity.getString(R.string.err_network_check_internet)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Static entry points like this take the screen explicitly, so a callback object holding it
     * can call in.
     */
    public static void dispatchBackClick(WithdrawFundActivity activity, View view) {
        activity.finish();
    }

    public static void dispatchSubmitClick(WithdrawFundActivity activity, View view) {
        activity.onSubmitClick(view);
    }

    /**
     * Only closes the dialog; the screen's fields are unchanged.
     */
    public static void dispatchDialogOkClick(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
