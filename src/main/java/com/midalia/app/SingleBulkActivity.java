/*
 * Collects a bulk set of single-digit bids for one game and posts them to a server. The game
 * details arrive as intent extras in onCreate. Each tap on one of ten digit tiles adds the amount
 * typed in the bulk-points field to that digit's running total in betMap, a long press clears that
 * digit, and updateTotals refreshes the bid count and sum after every change. Submit first checks
 * that betMap is non-empty and within the wallet balance, then builds a confirmation dialog from
 * betMap, and only that dialog's confirm button sends the POST. The server reply either deducts
 * the total from the wallet and closes the screen, or shows an error while the dialog stays open.
 */
package com.midalia.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleBulkActivity extends BaseActivity {

    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints;
    private Spinner spinnerGameType;
    private EditText etBulkPoints;

    private WalletManager walletManager;
    private SessionManager sessionManager;

    private String gameName, betType, openTime;
    private int gameId;
    private boolean isGali = false;
    private boolean isStarline = false;
    /**
     * Sent as the "tk" form parameter with every bid request, next to the user's session token.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";

    /**
     * Maps each digit (0–9) to its accumulated points, and an absent key means no bid on that
     * digit, so betMap.size() is the bid count and the sum of the values is the total stake.
     */
    private Map<Integer, Integer> betMap = new HashMap<>();
    /**
     * Indexed by digit so that the long-press handler and onDigitClicked can restyle a tile
     * knowing only its digit.
     */
    private View[] digitLayouts = new View[10];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_single_bulk);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        gameId = getIntent().getIntExtra("game_id", 0);
        openTime = getIntent().getStringExtra("open_time");
        betType = getIntent().getStringExtra("option_name");
        // Used when the launching intent omits option_name.
        if (betType == null) betType = "SINGLE DIGIT";

        // Check if it is Gali or Starline game
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        initViews();
        setupSpinner();
        setupDigitButtons();

        // Gali and Starline games hide the open/close selector, and the confirmation dialog then
        // labels every bid with the open label instead of reading the spinner.
        if (isGali || isStarline) {
            findViewById(ResourceIds.id.typeSelector).setVisibility(View.GONE);
        }

        if (gameName != null) {
            tvTitle.setText(getString(ResourceIds.string.single_bulk_title_format, gameName));
        }

        findViewById(ResourceIds.id.btnBack).setOnClickListener(new SingleBulkClickListener(this, 0));
        findViewById(ResourceIds.id.btnSubmit).setOnClickListener(new SingleBulkClickListener(this, 1));
    }

    private void initViews() {
        tvTitle = findViewById(ResourceIds.id.tvTitle);
        tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);
        tvTotalBids = findViewById(ResourceIds.id.tvTotalBids);
        tvTotalPoints = findViewById(ResourceIds.id.tvTotalPoints);
        etBulkPoints = findViewById(ResourceIds.id.etBulkPoints);
        spinnerGameType = findViewById(ResourceIds.id.spinnerGameType);

        // The balance is read once when the screen is created and is not refreshed while it stays
        // open.
        tvWalletBalance.setText(getString(ResourceIds.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    /**
     * Returns true only when the current time is past the given "hh:mm a" time on today's date, so
     * "02:30 PM" checked at 15:00 gives true. Null, empty or unparseable input gives false, which
     * keeps the open option available.
     */
    private boolean isTimePassed(String time) {
        if (time == null || time.isEmpty()) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date marketTime = sdf.parse(time);
            Calendar currentCalendar = Calendar.getInstance();
            Calendar marketCalendar = Calendar.getInstance();
            // Parsing yields only a time of day, so the calendar is moved onto today's year, month
            // and day before the comparison.
            marketCalendar.setTime(marketTime);
            marketCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
            marketCalendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
            marketCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
            marketCalendar.set(Calendar.HOUR_OF_DAY, marketCalendar.get(Calendar.HOUR_OF_DAY));
            marketCalendar.set(Calendar.MINUTE, marketCalendar.get(Calendar.MINUTE));
            marketCalendar.set(Calendar.SECOND, 0);
            return currentCalendar.after(marketCalendar);
        } catch (Exception e) {
            return false;
        }
    }

    private void setupSpinner() {
        List<String> types = new ArrayList<>();
        // Once the open time has passed, only the close option is offered, so every new bid falls
        // in the close session.
        if (!isTimePassed(openTime)) {
            types.add(getString(ResourceIds.string.label_open_caps));
        }
        types.add(getString(ResourceIds.string.label_close_caps));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(adapter);
    }

    private void setupDigitButtons() {
        int[] layoutIds = {
                ResourceIds.id.layout_0, ResourceIds.id.layout_1, ResourceIds.id.layout_2, ResourceIds.id.layout_3,
                ResourceIds.id.layout_4, ResourceIds.id.layout_5, ResourceIds.id.layout_6, ResourceIds.id.layout_7,
                ResourceIds.id.layout_8, ResourceIds.id.layout_9
        };

        // Each of the ten tile layouts holds its own tvDigit and tvPoints children, found by the
        // same ids inside each tile.
        for (int i = 0; i < 10; i++) {
            digitLayouts[i] = findViewById(layoutIds[i]);
            TextView tvDigit = digitLayouts[i].findViewById(ResourceIds.id.tvDigit);
            TextView tvPoints = digitLayouts[i].findViewById(ResourceIds.id.tvPoints);

            tvDigit.setText(String.valueOf(i));
            tvPoints.setText("");

            // Copied into a final local so that the long-press lambda can capture it.
            final int digit = i;
            digitLayouts[i].setOnClickListener(new ActivityDialogClickListener(this, digit, tvPoints, 12));
            
            // Removes the digit's whole accumulated bid rather than one increment and resets the
            // tile's text and background. Returning true consumes the long press, so no click also
            // fires.
            digitLayouts[i].setOnLongClickListener(v -> {
                betMap.remove(digit);
                tvPoints.setText("");
                digitLayouts[digit].setBackgroundResource(ResourceIds.drawable.digit_btn_bg);
                updateTotals();
                return true;
            });
        }
    }

    /**
     * Repeated taps add up: with 20 in the field, tapping digit 7 three times leaves betMap at
     * {7=60}. An empty field or an amount under 10 is rejected before betMap changes.
     */
    private void onDigitClicked(int digit, TextView points, View v) {
        String pts = etBulkPoints.getText().toString();
        if (pts.isEmpty()) {
            Toast.makeText(this, ResourceIds.string.err_enter_points_first, Toast.LENGTH_SHORT).show();
            return;
        }

        int pointsValue = Integer.parseInt(pts);
        if (pointsValue < 10) {
            Toast.makeText(this, ResourceIds.string.err_min_points_10, Toast.LENGTH_SHORT).show();
            return;
        }

        int currentPoints = betMap.getOrDefault(digit, 0);
        betMap.put(digit, currentPoints + pointsValue);

        points.setText(String.valueOf(betMap.get(digit)));
        digitLayouts[digit].setBackgroundResource(ResourceIds.drawable.digit_btn_selected_bg);
        updateTotals();
    }

    /**
     * Static bridge that lets listener classes outside this activity reach the private handler,
     * and the other static on… methods below work the same way.
     */
    public static void onDigitClick(SingleBulkActivity activity, int digit, TextView points, View v) {
        activity.onDigitClicked(digit, points, v);
    }

    /**
     * Recomputes the totals from betMap instead of tracking changes, so adds and removals always
     * agree with the map. For example, {3=50, 7=20} shows 2 bids and 70 points.
     */
    private void updateTotals() {
        int totalPoints = 0;
        for (int pts : betMap.values()) {
            totalPoints += pts;
        }
        tvTotalBids.setText(String.valueOf(betMap.size()));
        tvTotalPoints.setText(String.valueOf(totalPoints));
    }

    private void onSubmitClicked(View v) {
        validateAndSubmit();
    }

    public static void onSubmitClick(SingleBulkActivity activity, View v) {
        activity.onSubmitClicked(v);
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void onBackClick(SingleBulkActivity activity, View v) {
        activity.onBackClicked(v);
    }

    /**
     * First gate before the dialog: there must be at least one bid, and the summed stake must not
     * exceed the wallet balance. The dialog's confirm button repeats the balance check.
     */
    private void validateAndSubmit() {
        if (betMap.isEmpty()) {
            Toast.makeText(this, ResourceIds.string.err_add_some_bids, Toast.LENGTH_SHORT).show();
            return;
        }

        int totalAmount = 0;
        for (int pts : betMap.values()) {
            totalAmount += pts;
        }

        // A total exactly equal to the balance is allowed, because only a strictly larger total is
        // refused.
        if (totalAmount > walletManager.getWalletBalance()) {
            Toast.makeText(this, ResourceIds.string.err_insufficient_balance, Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmDialog();
    }

    private void showConfirmDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIds.layout.dialog_bid_confirm);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirmList = dialog.findViewById(ResourceIds.id.rvConfirmList);
        TextView tvDialogTotalBids = dialog.findViewById(ResourceIds.id.tvDialogTotalBids);
        TextView tvDialogTotalAmount = dialog.findViewById(ResourceIds.id.tvDialogTotalAmount);
        TextView tvDialogBalanceBefore = dialog.findViewById(ResourceIds.id.tvDialogBalanceBefore);
        TextView tvDialogBalanceAfter = dialog.findViewById(ResourceIds.id.tvDialogBalanceAfter);
        TextView tvDialogGameName = dialog.findViewById(ResourceIds.id.tvDialogGameName);

        tvDialogGameName.setText(gameName);

        rvConfirmList.setLayoutManager(new LinearLayoutManager(this));
        List<BetModel> sessionList = new ArrayList<>();
        // Every row gets the same label, taken from the spinner at the moment the dialog opens.
        // submitBidsToServer later reads the label back from the first row as the open/close
        // value.
        String typeLabel = (isGali || isStarline) ? getString(ResourceIds.string.label_open_caps) : spinnerGameType.getSelectedItem().toString();

        // The rows follow HashMap iteration order, which is not guaranteed to be digit order.
        for (Map.Entry<Integer, Integer> entry : betMap.entrySet()) {
            sessionList.add(new BetModel(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()), typeLabel));
        }

        ConfirmBidAdapter adapter = new ConfirmBidAdapter(sessionList);
        rvConfirmList.setAdapter(adapter);

        // The total is recomputed from the BetModel strings so that the dialog's figures match
        // exactly the list that will be submitted.
        int totalAmount = 0;
        for (BetModel model : sessionList) {
            totalAmount += Integer.parseInt(model.getPoints());
        }
        int walletBalance = walletManager.getWalletBalance();

        tvDialogTotalBids.setText(String.valueOf(sessionList.size()));
        tvDialogTotalAmount.setText(String.valueOf(totalAmount));
        tvDialogBalanceBefore.setText(String.valueOf(walletBalance));
        // Shows the balance before the bids minus their total, so a balance of 500 and a stake of
        // 70 show 430.
        tvDialogBalanceAfter.setText(String.valueOf(walletBalance - totalAmount));

        final int finalTotalAmount = totalAmount;
        dialog.findViewById(ResourceIds.id.btnConfirmSubmit).setOnClickListener(v -> {
            // walletBalance was captured when the dialog opened, so this check does not see any
            // later change to the wallet.
            if (walletBalance < finalTotalAmount) {
                Toast.makeText(this, ResourceIds.string.insufficient_balance, Toast.LENGTH_SHORT).show();
            } else {
                submitBidsToServer(sessionList, finalTotalAmount, dialog);
            }
        });

        dialog.findViewById(ResourceIds.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 12));

        dialog.show();
    }

    public static void onDismissDialogClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void submitBidsToServer(List<BetModel> sessionList, int totalPoints, Dialog dialog) {
        // Gali and Starline games stop here with a bid_failed toast and send no request, and the
        // confirm dialog stays open.
        if (isStarline || isGali) {
            Toast.makeText(this, ResourceIds.string.bid_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress dialog cannot be cancelled, which blocks further taps until the response or
        // error handler dismisses it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(ResourceIds.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        // Determine open or close based on the first bid in session
        String openClose = sessionList.isEmpty() ? "close" : sessionList.get(0).getType().toLowerCase(Locale.ENGLISH);
        // The bid date is the device's local date at the moment of sending.
        String betDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        JSONArray bidsArray = new JSONArray();
        
        try {
            // Builds one JSON object per digit, each carrying the same game id, date and
            // open/close value, and the whole array goes out as the single "data" form field.
            for (BetModel bet : sessionList) {
                JSONObject betObj = new JSONObject();
                betObj.put("gameid", gameId);
                betObj.put("price", bet.getPoints());
                betObj.put("gametype", "singleank");
                betObj.put("number", bet.getDigit());
                betObj.put("date", betDate);
                betObj.put("openclose", openClose);
                bidsArray.put(betObj);
            }
        } catch (JSONException e) {
            // On a JSON failure nothing is sent, the progress dialog is dismissed and the confirm
            // dialog stays open.
            pd.dismiss();
            Toast.makeText(this, ResourceIds.string.response_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, 
                "https://bets.example/api2_secure1/userdataa.php",
                new DialogResponseListener(this, pd, dialog, totalPoints, 11),
                new ActivityResponseListener(this, pd, 15)) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams while it builds the form-encoded body, so the session
                // token is read when the request is sent.
                Map<String, String> params = new HashMap<>();
                params.put("playbet", "true");
                params.put("data", bidsArray.toString());
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };

        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is only queued here, and Volley delivers the response or error to the
        // listeners later on the main thread.
        VolleyQueue.get(this).add(request);
    }

    private void onSubmitResponse(ProgressDialog pd, Dialog dialog, int totalPoints, String response) {
        pd.dismiss();
        // Only a reply that equals "yes" after trimming, ignoring case, counts as success. On
        // success the wallet is reduced locally by the total stake and the screen finishes.
        if (response.trim().equalsIgnoreCase("yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, totalPoints);
            Toast.makeText(this, ResourceIds.string.bids_placed_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            try {
                // Any other reply is parsed as JSON for a "msg" field, and a reply that is not
                // JSON falls back to the generic bid_failed text. In both cases the confirm dialog
                // stays open so the user can try again.
                JSONObject obj = new JSONObject(response);
                String msg = obj.optString("msg", getString(ResourceIds.string.bid_failed));
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, ResourceIds.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void onSubmitResponse(SingleBulkActivity activity, ProgressDialog pd, Dialog dialog, int totalPoints, String response) {
        activity.onSubmitResponse(pd, dialog, totalPoints, response);
    }

    /**
     * Dismisses the progress dialog and shows the text that ApiError.message returns, with the
     * network_error string passed as its default. The confirm dialog stays open.
     */
    private void onBidError(ProgressDialog pd, VolleyError error) {
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(ResourceIds.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onBidError(SingleBulkActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onBidError(pd, error);
    }
}
