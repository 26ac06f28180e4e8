/*
 * Builds a list of double-panna bets from a digit, lets the user review it, and posts every bet to
 * the server in one request. Tapping a digit button adds the nine three-digit combinations whose
 * doubled digit plus third digit ends in that digit. Each bet is tagged with the session chosen in
 * the spinner, or OPEN for Gali and Starline games, and a repeat only overwrites the amount. The
 * shared betList feeds the on-screen table, the running totals and the confirm dialog. Submitting
 * checks the total against the local wallet balance and shows a confirm dialog. A successful
 * response deducts the total locally and closes the screen.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoublePannaBulkActivity extends BaseActivity {

    /**
     * Sent as the tk form field with every bid request built in getParams.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";

    private EditText etBulkPoints;
    private Spinner spinnerGameType;
    /**
     * Server-format date (year-month-day) sent with each bet; updateDateText sets it, first with
     * today's date from setupDatePicker.
     */
    private String selectedDate;
    private TextView tvSelectedDate;
    private RecyclerView rvPannaList;
    private BetTableAdapter adapter;
    /**
     * One list instance shared with BetTableAdapter and ConfirmBidAdapter; after each change here,
     * call notifyDataSetChanged and updateTotals so the table and the total label stay in step.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private TextView tvTotalBids, tvTotalPoints, tvWalletBalance, tvTitle;
    private WalletManager walletManager;
    private SessionManager sessionManager;

    private int gameId;
    private String gameName, openTime, betType;
    /**
     * Set from intent extras; if either is true, the session spinner is hidden and every bet uses
     * OPEN.
     */
    private boolean isGali = false;
    private boolean isStarline = false;

    /**
     * Adds or updates one bet for each double panna of the digit, all at the entered points.
     * Points must be present and at least 10, so 9 is rejected and 10 accepted. A bet already in
     * the list with the same number and session only gets its amount replaced. Tapping one digit
     * with 50 and then with 80 leaves nine bets at 80, not eighteen.
     */
    private void addDoublePannasForDigit(int digit) {
        String points = ApiUtils.textOf(etBulkPoints);
        if (points.isEmpty()) {
            Toast.makeText(this, getString(ResourceIds.string.enter_points), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Integer.parseInt(points) < 10) {
            Toast.makeText(this, getString(ResourceIds.string.min_points_required), Toast.LENGTH_SHORT).show();
            return;
        }
        // Gali and Starline have no visible spinner, so the session is fixed to the uppercase OPEN
        // label; otherwise it is the spinner's current text, which submitBidsToServer lowercases
        // into openclose.
        String type = (isGali || isStarline) ? getString(ResourceIds.string.session_open).toUpperCase() : spinnerGameType.getSelectedItem().toString();
        List<String> pannas = getDoublePannasForDigit(digit);
        for (String panna : pannas) {
            boolean exists = false;
            for (BetModel bet : betList) {
                if (bet.getNumber().equals(panna) && bet.getType().equals(type)) {
                    bet.setAmount(points);
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                // New bets go to the top of the list, so the latest digit's pannas show first.
                betList.add(0, new BetModel(panna, points, type));
            }
        }
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    /**
     * Returns the double pannas whose digit sum ends in the given digit, as three-character
     * strings. Each doubled value a pairs with exactly one other value b, and only the case where
     * b would equal a is skipped. So each digit 0 to 9 yields nine distinct strings, and any other
     * digit yields none.
     */
    private List<String> getDoublePannasForDigit(int digit) {
        List<String> result = new ArrayList<>();
        // The value 10 stands for the digit 0, so after sorting 0 ranks above 9 and is written
        // last, as in 100 rather than 001.
        int[] digits = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        for (int i = 0; i < digits.length; i++) {
            for (int j = 0; j < digits.length; j++) {
                if (i == j) continue;

                int a = digits[i];
                int b = digits[j];
                // Example for digit 2: a = 1 needs b = 10 (1 + 1 + 10 = 12), giving 110; a = 10
                // needs b = 2 (10 + 10 + 2 = 22), giving 200 after sorting.
                int sum = (a + a + b) % 10;

                if (sum == digit) {
                    int[] panna = {a, a, b};
                    // Ascending order gives each combination a single spelling, which the number
                    // comparison in addDoublePannasForDigit relies on to find an existing bet.
                    Arrays.sort(panna);
                    StringBuilder sb = new StringBuilder();
                    for (int p : panna) {
                        sb.append(p == 10 ? "0" : String.valueOf(p));
                    }
                    result.add(sb.toString());
                }
            }
        }
        return result;
    }

    /**
     * Binds the views and fills the title and wallet label; walletManager and gameName must
     * already be set, which onCreate does before calling this.
     */
    private void initViews() {
        tvTitle = findViewById(ResourceIds.id.tvTitle);
        tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);
        tvTotalBids = findViewById(ResourceIds.id.tvTotalBids);
        tvTotalPoints = findViewById(ResourceIds.id.tvTotalPoints);
        tvSelectedDate = findViewById(ResourceIds.id.tvSelectedDate);
        etBulkPoints = findViewById(ResourceIds.id.etBulkPoints);
        spinnerGameType = findViewById(ResourceIds.id.spinnerGameType);
        rvPannaList = findViewById(ResourceIds.id.rvPannaList);
        if (gameName != null) tvTitle.setText(getString(ResourceIds.string.dp_bulk_title_format, gameName));
        updateWalletUI();
    }

    /**
     * True when the given hh:mm AM/PM time, placed on today's date, is already behind the current
     * time. A null, empty or unparsable time counts as not passed, so the OPEN session stays on
     * offer.
     */
    private boolean isTimePassed(String timeStr) {
        if (timeStr == null || timeStr.isEmpty()) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date time = sdf.parse(timeStr);
            Calendar now = Calendar.getInstance();
            Calendar target = Calendar.getInstance();
            target.setTime(time);
            // Parsing yields that time on the epoch date, so the hour and minute are moved onto
            // today before comparing; 09:30 PM becomes 21:30 today.
            target.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                    target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), 0);
            return now.after(target);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows today's date and fills selectedDate before any bet can be submitted, then makes the
     * date row clickable.
     */
    private void setupDatePicker() {
        updateDateText(Calendar.getInstance());
        findViewById(ResourceIds.id.dateRow).setOnClickListener(new DoublePannaBulkClickListener(this, 1));
    }

    private void showDatePicker(View v) {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerListener(this, 3),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Static bridges like this one let listener classes outside the activity reach its private
     * methods.
     */
    public static void invokeShowDatePicker(DoublePannaBulkActivity activity, View v) {
        activity.showDatePicker(v);
    }

    /**
     * The picker's month is zero-based like Calendar's, so it passes straight into set; the time
     * of day stays at the current time, which is harmless because only the date is formatted.
     */
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selected = Calendar.getInstance();
        selected.set(year, month, dayOfMonth);
        updateDateText(selected);
    }

    public static void invokeDateSet(DoublePannaBulkActivity activity, DatePicker view, int year, int month, int dayOfMonth) {
        activity.onDateSet(view, year, month, dayOfMonth);
    }

    private void setupDigitButtons() {
        int[] btnIds = {ResourceIds.id.btnBulk_0, ResourceIds.id.btnBulk_1, ResourceIds.id.btnBulk_2, ResourceIds.id.btnBulk_3, ResourceIds.id.btnBulk_4, ResourceIds.id.btnBulk_5, ResourceIds.id.btnBulk_6, ResourceIds.id.btnBulk_7, ResourceIds.id.btnBulk_8, ResourceIds.id.btnBulk_9};
        for (int i = 0; i < 10; i++) {
            // Button index i maps to digit i.
            findViewById(btnIds[i]).setOnClickListener(new BetClickListener(this, i, 0));
        }
    }

    public static void invokeDigitClick(DoublePannaBulkActivity activity, int digit, View v) {
        activity.addDoublePannasForDigit(digit);
    }

    /**
     * The table adapter holds betList itself, so list edits appear once notifyDataSetChanged is
     * called.
     */
    private void setupRecyclerView() {
        rvPannaList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BetTableAdapter(betList, new MultiActionListener(4, this));
        rvPannaList.setAdapter(adapter);
    }

    /**
     * The position is an index into betList, in the same order the table shows.
     */
    private void removeBet(int position) {
        betList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void invokeRemoveBet(DoublePannaBulkActivity activity, int position) {
        activity.removeBet(position);
    }

    /**
     * CLOSE is always offered; OPEN is listed first only while the open time has not passed, so
     * after that CLOSE is the spinner's only choice. The list is built once in onCreate and does
     * not change if the open time passes while the screen stays open.
     */
    private void setupSpinner() {
        List<String> gameTypes = new ArrayList<>();
        if (!isTimePassed(openTime)) gameTypes.add(getString(ResourceIds.string.session_open).toUpperCase());
        gameTypes.add(getString(ResourceIds.string.session_close).toUpperCase());
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, gameTypes);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(spinnerAdapter);
    }

    /**
     * Shows every pending bet, the bid count, the total, and the balance before and after. For a
     * balance of 500 and a total of 120, the dialog shows 500 and 380.
     */
    private void showConfirmDialog(int totalAmount) {
        Dialog confirmDialog = new Dialog(this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(ResourceIds.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, confirmDialog.getWindow(), confirmDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView rv = confirmDialog.findViewById(ResourceIds.id.rvConfirmList);
        TextView balBefore = confirmDialog.findViewById(ResourceIds.id.tvDialogBalanceBefore);
        TextView balAfter = confirmDialog.findViewById(ResourceIds.id.tvDialogBalanceAfter);
        TextView tvDName = confirmDialog.findViewById(ResourceIds.id.tvDialogGameName);
        tvDName.setText(gameName == null ? getString(ResourceIds.string.bid_game_label) : gameName);
        TextView tvDTotalBids = confirmDialog.findViewById(ResourceIds.id.tvDialogTotalBids);
        ApiUtils.showBidCount(betList, tvDTotalBids);
        TextView tvDTotalPoints = confirmDialog.findViewById(ResourceIds.id.tvDialogTotalAmount);
        tvDTotalPoints.setText(String.valueOf(totalAmount));
        int currentBal = walletManager.getWalletBalance();
        balBefore.setText(String.valueOf(currentBal));
        balAfter.setText(String.valueOf(currentBal - totalAmount));
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new ConfirmBidAdapter(betList));
        confirmDialog.findViewById(ResourceIds.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalAmount, confirmDialog, 3));
        confirmDialog.findViewById(ResourceIds.id.btnCancel).setOnClickListener(new DialogClickListener2(confirmDialog, 3));
        confirmDialog.show();
    }

    public static void invokeConfirmSubmit(DoublePannaBulkActivity activity, int totalAmount, Dialog confirmDialog, View v) {
        activity.submitBidsToServer(totalAmount, confirmDialog);
    }

    public static void invokeDialogDismiss(Dialog confirmDialog, View v) {
        confirmDialog.dismiss();
    }

    /**
     * Posts all bets in one request while a non-cancellable progress dialog covers the screen; the
     * confirm dialog stays open until the response is handled. If building the JSON fails, nothing
     * is sent and only the progress dialog is dismissed.
     */
    private void submitBidsToServer(int totalAmount, Dialog dialog) {
        ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(ResourceIds.string.msg_placing_bids));
        pDialog.setCancelable(false);
        pDialog.show();

        // One object per bet, holding the game id, amount, the fixed game type, the panna, the
        // selected date and the session.
        JSONArray dataArray = new JSONArray();
        try {
            for (BetModel bet : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", bet.getAmount());
                obj.put("gametype", "DoublePana");
                obj.put("number", bet.getNumber());
                obj.put("date", selectedDate);
                // The English locale keeps the lowercasing independent of the device language, so
                // OPEN becomes open.
                obj.put("openclose", bet.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            pDialog.dismiss();
            Toast.makeText(this, ResourceIds.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://betting.example/api2_kbsecure1/userdataa.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new DialogResponseListener(this, pDialog, dialog, totalAmount, 3),
                new ActivityResponseListener(this, pDialog, 3)) {
            @Override
            public Map<String, String> getParams() {
                // Form fields of the POST: the playbet flag, the bet array as a JSON string, the
                // session's API token and the tk constant.
                Map<String, String> params = ApiUtils.singleParamMap("playbet", "true");
                params.put("data", dataArray.toString());
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(stringRequest);
    }

    /**
     * On success the confirm dialog closes, the total is deducted from the locally stored wallet,
     * and the screen finishes. On failure the confirm dialog stays open. The toast shows the
     * response's msg field, or the generic bid-failed text when msg is missing or the body is not
     * JSON.
     */
    private void onBidResponse(ProgressDialog pDialog, Dialog dialog, int totalAmount, String response) {
        if (ApiUtils.dismissAndCheckStatus(pDialog, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, totalAmount);
            updateWalletUI();
            Toast.makeText(DoublePannaBulkActivity.this, ResourceIds.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                JSONObject resObj = new JSONObject(response);
                String msg = resObj.optString("msg", getString(ResourceIds.string.bid_failed));
                Toast.makeText(DoublePannaBulkActivity.this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(DoublePannaBulkActivity.this, ResourceIds.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void invokeBidResponse(DoublePannaBulkActivity activity, ProgressDialog pDialog, Dialog dialog, int totalAmount, String response) {
        activity.onBidResponse(pDialog, dialog, totalAmount, response);
    }

    /**
     * A network failure dismisses only the progress dialog, leaving the confirm dialog and the bet
     * list as they were, so the user can try again.
     */
    private void onBidError(ProgressDialog pDialog, VolleyError error) {
        pDialog.dismiss();
        Toast.makeText(DoublePannaBulkActivity.this, ApiError.message(error, getString(ResourceIds.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void invokeBidError(DoublePannaBulkActivity activity, ProgressDialog pDialog, VolleyError error) {
        activity.onBidError(pDialog, error);
    }

    /**
     * Keeps the shown date and the server date in step from one Calendar: the label reads
     * day-month-year and selectedDate reads year-month-day.
     */
    private void updateDateText(Calendar c) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat serverSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(sdf.format(c.getTime()));
        selectedDate = serverSdf.format(c.getTime());
    }

    /**
     * Sums the amounts; an amount that does not parse as an int adds nothing instead of stopping
     * the sum. validateAndSubmit later reads this label back as the total.
     */
    private void updateTotals() {
        int total = 0;
        for (BetModel b : betList) {
            try {
                total += Integer.parseInt(b.getAmount());
            } catch (Exception ignored) {
            }
        }
        ApiUtils.showBidCount(betList, tvTotalBids);
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(ResourceIds.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    /**
     * Stops on an empty list or when the total exceeds the local wallet balance; a total equal to
     * the balance passes. The total comes from the label written by updateTotals, which matches
     * betList because every add and remove refreshes it.
     */
    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(ResourceIds.string.add_bids), Toast.LENGTH_SHORT).show();
            return;
        }
        int totalAmount = Integer.parseInt(tvTotalPoints.getText().toString());
        if (totalAmount > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(ResourceIds.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(totalAmount);
    }

    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Order matters below: the managers and intent extras are read before initViews, which
        // uses gameName and walletManager. The adapter is created before any digit button can add
        // bets, and setupDatePicker fills selectedDate.
        setContentView(ResourceIds.layout.activity_single_panna_bulk);
        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);
        gameName = getIntent().getStringExtra("game_name");
        gameId = getIntent().getIntExtra("game_id", 0);
        openTime = getIntent().getStringExtra("open_time");
        betType = getIntent().getStringExtra("option_name");
        if (betType == null) betType = "DOUBLE PANNA BULK";
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);
        initViews();
        setupSpinner();
        setupRecyclerView();
        setupDigitButtons();
        setupDatePicker();
        if (isGali || isStarline) spinnerGameType.setVisibility(View.GONE);
        findViewById(ResourceIds.id.btnBack).setOnClickListener(new DoublePannaBulkClickListener(this, 2));
        findViewById(ResourceIds.id.btnEasyMode).setOnClickListener(new DoublePannaBulkClickListener(this, 3));
        findViewById(ResourceIds.id.btnSubmit).setOnClickListener(new DoublePannaBulkClickListener(this, 0));
    }

    public static void invokeBackClick(DoublePannaBulkActivity activity, View v) {
        activity.finish();
    }

    /**
     * Switches to DoublePannaActivity with the same intent extras and closes this screen, so Back
     * does not return here and any bets added here are dropped.
     */
    private void openDoublePanna(View v) {
        Intent intent = new Intent(DoublePannaBulkActivity.this, DoublePannaActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    public static void invokeOpenDoublePanna(DoublePannaBulkActivity activity, View v) {
        activity.openDoublePanna(v);
    }

    public static void invokeValidateAndSubmit(DoublePannaBulkActivity activity, View v) {
        activity.validateAndSubmit();
    }
}
