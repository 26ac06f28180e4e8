/*
 * Collects triple-panna bets, where all three digits are the same, each with points and an open or
 * close session, and submits them as a single batch. Entries are kept in betList, which drives the
 * on-screen table, the running totals and the confirmation dialog. Submitting checks the wallet,
 * shows a confirm dialog, posts every entry as one JSON array, and on success deducts the total
 * from the local wallet and closes the screen. selectedDate is set to today during setup and
 * replaced when the user picks a date. The public static methods forward to private handlers so
 * listener classes can reach them.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-number entry screen for triple panna; the bulk-entry screen is reached through
 * openBulkMode.
 */
public class TriplePannaActivity extends BaseActivity {

    // Static token sent with every bet request
    private static final String MIDALIA_TK = "YOUR_TK_PLACEHOLDER";

    private EditText etPannaDigit, etPannaPoints;
    private Spinner spinnerGameType;
    private RecyclerView rvPannaList;
    private TextView tvTotalBids, tvTotalPoints, tvWalletBalance, tvTitle;
    private TextView tvSelectedDate;

    /**
     * Newest entries come first, with at most one entry per number and session pair; the table
     * adapter and the confirm dialog read this same list.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private BetTableAdapter adapter;
    private WalletManager walletManager;
    private SessionManager sessionManager;

    private String gameName;
    private int gameId;
    private String openTime;
    /**
     * Appended to the game name in the title; it falls back to "TRIPLE PANNA" when the intent
     * carries no option_name.
     */
    private String betType;
    /**
     * When either flag is set, the session spinner is hidden and every bet is recorded as OPEN.
     */
    private boolean isGali = false;
    private boolean isStarline = false;
    /**
     * Date in yyyy-MM-dd form, sent in each bet object; updateDateText writes it together with the
     * visible label.
     */
    private String selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triple_panna);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        // Extras are read before initViews because the title is built from gameName and betType; a
        // missing game_id becomes 0.
        gameName = getIntent().getStringExtra("game_name");
        gameId = getIntent().getIntExtra("game_id", 0);
        openTime = getIntent().getStringExtra("open_time");
        betType = getIntent().getStringExtra("option_name");
        if (betType == null)
            betType = "TRIPLE PANNA";
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        // initViews has to run first, since the spinner, list and date setup all use the view
        // fields it assigns.
        initViews();
        setupSpinner();
        setupRecyclerView();
        setupDatePicker();

        if (isGali || isStarline) {
            spinnerGameType.setVisibility(View.GONE);
        }

        // Each listener gets the activity and an integer code; the static bridge methods further
        // down forward each click to its private handler.
        findViewById(R.id.btnBack).setOnClickListener(new TriplePannaClickListener(this, 2));
        findViewById(R.id.btnBulkMode).setOnClickListener(new TriplePannaClickListener(this, 3));
        findViewById(R.id.btnNextToPoints).setOnClickListener(new TriplePannaClickListener(this, 4));
        findViewById(R.id.btnAddMore).setOnClickListener(new TriplePannaClickListener(this, 5));
        findViewById(R.id.btnAdd).setOnClickListener(new TriplePannaClickListener(this, 6));
        findViewById(R.id.btnSubmit).setOnClickListener(new TriplePannaClickListener(this, 0));
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);

        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);

        etPannaDigit = findViewById(R.id.etPannaDigit);
        etPannaPoints = findViewById(R.id.etPannaPoints);

        spinnerGameType = findViewById(R.id.spinnerGameType);
        rvPannaList = findViewById(R.id.rvPannaList);

        if (gameName != null) {
            tvTitle.setText(gameName + " " + betType);
        }

        updateWalletUI();
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void setupSpinner() {
        ArrayList<String> types = new ArrayList<>();

        // OPEN is offered only until the game's opening time has passed, while CLOSE is always
        // offered; for openTime "11:00 AM" checked at 11:05 the spinner holds only CLOSE, and a
        // null or unparseable time keeps both.
        if (!isTimePassed(openTime)) {
            types.add("OPEN");
        }
        types.add("CLOSE");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(adapter);
    }

    // True when today's clock time is past the given "hh:mm a" time
    private boolean isTimePassed(String timeStr) {
        // A missing time counts as not passed, so the OPEN session stays available.
        if (timeStr == null || timeStr.isEmpty())
            return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date timeOpen = sdf.parse(timeStr);
            Calendar now = Calendar.getInstance();
            Calendar openCal = Calendar.getInstance();
            openCal.setTime(timeOpen);
            // The parsed time sits on the epoch date, so only its hour and minute are copied onto
            // today with seconds at 0; "02:30 PM" becomes 14:30:00 today, and at 14:30:01 the
            // method returns true.
            openCal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                    openCal.get(Calendar.HOUR_OF_DAY), openCal.get(Calendar.MINUTE), 0);
            return now.after(openCal);
        } catch (Exception e) {
            return false;
        }
    }

    private void setupDatePicker() {
        // Defaults the date to today so selectedDate is filled before any bet can be submitted.
        updateDateText(Calendar.getInstance());

        findViewById(R.id.dateRow).setOnClickListener(new TriplePannaClickListener(this, 1));
    }

    private void updateDateText(Calendar calendar) {
        // The label uses a day-first format and the server value a year-first one, both built from
        // the same Calendar instant.
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        tvSelectedDate.setText(displayFormat.format(calendar.getTime()));
        selectedDate = apiFormat.format(calendar.getTime());
    }

    private void setupRecyclerView() {
        rvPannaList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter holds betList itself, so every change to the list appears once
        // notifyDataSetChanged is called.
        adapter = new BetTableAdapter(betList, new MultiActionListener(21, this));
        rvPannaList.setAdapter(adapter);
    }

    private void handleBackClick(View v) {
        finish();
    }

    public static void onBackClick(TriplePannaActivity activity, View v) {
        activity.handleBackClick(v);
    }

    private void openBulkMode(View v) {
        Intent intent = new Intent(this, TriplePannaBulkActivity.class);
        // All original extras are copied so the bulk screen gets the same game, times and flags,
        // and finish keeps this screen out of the back stack.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    public static void onBulkModeClick(TriplePannaActivity activity, View v) {
        activity.openBulkMode(v);
    }

    private void focusPoints(View v) {
        etPannaPoints.requestFocus();
    }

    public static void onNextToPointsClick(TriplePannaActivity activity, View v) {
        activity.focusPoints(v);
    }

    private void addPannaFromButton(View v) {
        addPannaToList();
    }

    public static void onAddMoreClick(TriplePannaActivity activity, View v) {
        activity.addPannaFromButton(v);
    }

    private void addPannaFromClick(View v) {
        addPannaToList();
    }

    public static void onAddClick(TriplePannaActivity activity, View v) {
        activity.addPannaFromClick(v);
    }

    private void addPannaToList() {
        String panna = etPannaDigit.getText().toString().trim();
        String points = etPannaPoints.getText().toString().trim();

        // Gali and starline games have no spinner, so their session is fixed to OPEN.
        String type = (isGali || isStarline) ? "OPEN" : spinnerGameType.getSelectedItem().toString();

        // The length check comes first so the charAt calls below can rely on three characters;
        // "55" is rejected here.
        if (panna.length() != 3) {
            Toast.makeText(this, R.string.err_enter_3_digit_panna, Toast.LENGTH_SHORT).show();
            return;
        }

        // Empty input or fewer than 10 points is rejected, so 9 fails and 10 passes.
        if (points.isEmpty() || Integer.parseInt(points) < 10) {
            Toast.makeText(this, R.string.err_min_10_points, Toast.LENGTH_SHORT).show();
            return;
        }

        // All three digits have to match: "777" is accepted and "778" is rejected.
        if (!(panna.charAt(0) == panna.charAt(1) && panna.charAt(1) == panna.charAt(2))) {
            Toast.makeText(this, R.string.err_invalid_triple_panna, Toast.LENGTH_SHORT).show();
            return;
        }

        // Same number and session replaces the existing amount
        boolean updated = false;
        // Adding 555/OPEN with 20 and then with 50 leaves one entry of 50, whereas 555/CLOSE
        // becomes a separate entry.
        for (BetModel bi : betList) {
            if (bi.getNumber().equals(panna) && bi.getType().equals(type)) {
                bi.setAmount(points);
                updated = true;
                break;
            }
        }

        if (!updated) {
            // Inserting at index 0 keeps the latest bet at the top of the table.
            betList.add(0, new BetModel(panna, points, type));
        }

        adapter.notifyDataSetChanged();
        updateTotals();

        // Inputs are cleared and focus goes back to the digit field, ready for the next entry.
        etPannaDigit.setText("");
        etPannaPoints.setText("");
        etPannaDigit.requestFocus();
    }

    private void updateTotals() {
        // The bid count is the list size, and points are the sum of amounts; any amount that does
        // not parse as an int is skipped rather than stopping the sum.
        int totalPts = 0;
        for (BetModel bi : betList) {
            try {
                totalPts += Integer.parseInt(bi.getAmount());
            } catch (Exception ignored) {
            }
        }

        tvTotalBids.setText(String.valueOf(betList.size()));
        tvTotalPoints.setText(String.valueOf(totalPts));
    }

    /**
     * The position has to be a valid index in betList, since List.remove throws otherwise; totals
     * are recomputed after removal.
     */
    private void removeBetAt(int position) {
        betList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void dispatchRemoveBet(TriplePannaActivity activity, int position) {
        activity.removeBetAt(position);
    }

    private void openDatePicker(View v) {
        Calendar calendar = Calendar.getInstance();

        // The picker always opens on today's date, not on the last date picked.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerListener(this, 22), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    public static void onDateRowClick(TriplePannaActivity activity, View v) {
        activity.openDatePicker(v);
    }

    private void setDateFromPicker(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based, both from DatePicker and in Calendar.set, so it passes through
        // unchanged; only the date part is used by the formats.
        calendar.set(year, month, dayOfMonth);

        updateDateText(calendar);
    }

    public static void dispatchDatePicked(TriplePannaActivity activity, DatePicker view, int year, int month, int dayOfMonth) {
        activity.setDateFromPicker(view, year, month, dayOfMonth);
    }

    private void submitFromButton(View v) {
        validateAndSubmit();
    }

    public static void onSubmitClick(TriplePannaActivity activity, View v) {
        activity.submitFromButton(v);
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, R.string.add_bids, Toast.LENGTH_SHORT).show();
            return;
        }

        // The total is read back from the label that updateTotals wrote, so it always equals the
        // current sum of parsed amounts.
        int total = Integer.parseInt(tvTotalPoints.getText().toString());

        // A total equal to the balance is allowed: a balance of 100 with bets totalling 100
        // reaches the dialog.
        if (total > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmDialog(total);
    }

    private void showConfirmDialog(int total) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_bid_confirm);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirmList = dialog.findViewById(R.id.rvConfirmList);
        TextView tvBalanceBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvBalanceAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        TextView tvGameName = dialog.findViewById(R.id.tvDialogGameName);
        tvGameName.setText(gameName != null ? gameName : getString(R.string.bid_game_label));
        TextView tvBids = dialog.findViewById(R.id.tvDialogTotalBids);
        tvBids.setText(String.valueOf(betList.size()));
        TextView tvTotal = dialog.findViewById(R.id.tvDialogTotalAmount);
        tvTotal.setText(String.valueOf(total));

        // These figures are for display only; with a balance of 500 and a total of 120 the dialog
        // shows 380, and the wallet itself changes only after a successful response.
        int currentBalance = walletManager.getWalletBalance();
        tvBalanceBefore.setText(String.valueOf(currentBalance));

        int remaining = currentBalance - total;
        tvBalanceAfter.setText(String.valueOf(remaining));

        rvConfirmList.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmList.setAdapter(new ConfirmBidAdapter(betList));

        // The confirm listener carries the total and the dialog so a successful response can close
        // the dialog and deduct that amount, while cancel only closes the dialog and leaves the
        // list intact.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, total, dialog, 17));

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 17));

        dialog.show();
    }

    public static void dispatchConfirmClick(TriplePannaActivity activity, int total, Dialog dialog, View v) {
        activity.submitBidsToServer(total, dialog);
    }

    /**
     * Used by the cancel button; the bet list stays as it is.
     */
    public static void dismissDialogClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void submitBidsToServer(int total, Dialog confirmDialog) {

        // The non-cancelable progress dialog blocks further taps until the response or error
        // handler dismisses it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        JSONArray dataArray = new JSONArray();
        try {
            // Builds one object per bet, all sharing gameId and selectedDate, with the session in
            // lowercase ("open" or "close") and a fixed game type.
            for (BetModel bi : betList) {
                JSONObject o = new JSONObject();
                o.put("gameid", gameId);
                o.put("price", bi.getAmount());
                o.put("gametype", "TriplePana");
                o.put("number", bi.getNumber());
                o.put("date", selectedDate);
                o.put("openclose", bi.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(o);
            }
        } catch (JSONException e) {
            // If building the JSON fails, the progress dialog is closed and no request is sent.
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://betting.example/api2/userdataa.php",
                new DialogResponseListener(this, pd, confirmDialog, total, 16),
                new ActivityResponseListener(this, pd, 20)) {
            @Override
            public Map<String, String> getParams() {
                // Sent as form fields, with the whole bet array serialized into a single "data"
                // value next to the session's user token.
                Map<String, String> params = new HashMap<>();
                params.put("playbet", "true");
                params.put("data", dataArray.toString());
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };

        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs asynchronously; its result reaches the dispatchBidResponse or
        // dispatchBidError paths through the listener objects built above.
        VolleyQueue.get(this).add(request);
    }

    private void handleSubmitResponse(ProgressDialog pd, Dialog confirmDialog, int total, String res) {
        pd.dismiss();

        // Success is any response body containing "yes"; the known total is then subtracted
        // locally rather than reloading the balance, and the screen closes.
        if (res.contains("yes")) {
            confirmDialog.dismiss();

            ApiUtils.deductFromWallet(walletManager, total);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Otherwise the server's "msg" field is shown if the body is JSON, and a body that is
            // not JSON falls back to the generic failure text.
            try {
                JSONObject jo = new JSONObject(res);
                Toast.makeText(this, jo.optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bridge that carries the progress dialog, confirm dialog and total from the request back into
     * the instance handler.
     */
    public static void dispatchBidResponse(TriplePannaActivity activity, ProgressDialog pd, Dialog confirmDialog, int total, String res) {
        activity.handleSubmitResponse(pd, confirmDialog, total, res);
    }

    /**
     * On a network error or timeout only the progress dialog closes, so the confirm dialog stays
     * open and the user can submit again or cancel.
     */
    private void handleSubmitError(ProgressDialog pd, VolleyError e) {
        pd.dismiss();
        Toast.makeText(this, ApiError.message(e, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void dispatchBidError(TriplePannaActivity activity, ProgressDialog pd, VolleyError e) {
        activity.handleSubmitError(pd, e);
    }
}
