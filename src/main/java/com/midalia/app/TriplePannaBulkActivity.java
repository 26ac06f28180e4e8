/*
 * Lets the user build a list of triple-panna bids by tapping digit buttons, then checks the total
 * against the wallet, confirms it and posts all bids in one request. Launch extras supply the
 * game, open time and Gali/Starline flags, and these decide which sessions can be chosen. Each
 * digit tap adds or updates rows in the shared betList, which backs the RecyclerView, the totals,
 * the confirm dialog and the request body. Listener objects receive this activity and call its
 * public static methods, which forward to private instance methods. Submit runs in order:
 * validateAndSubmit, showConfirmDialog, submitBidsToServer, then onSubmitResponse or
 * onSubmitError.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriplePannaBulkActivity extends BaseActivity {

    /**
     * Sent as the "tk" form parameter with every bid request.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";

    private TextView tvWalletBalance, tvTotalBids, tvTotalPoints, tvTitle, tvSelectedDate;
    private EditText etBulkPoints;
    private Spinner spinnerGameType;
    // ✅ RecyclerView
    private RecyclerView rvPannaList;

    // ✅ DATA (MODEL USE)
    private final List<BetModel> betList = new ArrayList<>();

    private BetTableAdapter adapter;

    private WalletManager walletManager;
    private SessionManager sessionManager;
    /**
     * selectedDate is always held in yyyy-MM-dd form for the API, while the screen shows
     * dd-MM-yyyy. openTime is the "hh:mm a" string that decides whether the OPEN session can still
     * be offered.
     */
    private String gameName, selectedDate, openTime, betType;
    private int gameId;
    /**
     * When either flag is set, the session spinner is hidden and every new bet is typed as OPEN.
     */
    private boolean isGali = false;
    private boolean isStarline = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_panna_bulk);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        gameId = getIntent().getIntExtra("game_id", 0);
        openTime = getIntent().getStringExtra("open_time");

        betType = getIntent().getStringExtra("option_name");
        if (betType == null) {
            betType = "TRIPLE PANNA BULK";
        }

        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        // initViews must run first because the later setup methods use the view fields it assigns.
        // setupDatePicker also fills selectedDate with today, so a submit is never sent without a
        // date.
        initViews();
        setupSpinner();
        setupRecyclerView();
        setupDigitButtons();
        setupDatePicker();

        if (isGali || isStarline) {
            spinnerGameType.setVisibility(View.GONE);
        }

        findViewById(R.id.btnBack).setOnClickListener(new TriplePannaBulkClickListener(this, 2));
        findViewById(R.id.btnEasyMode).setOnClickListener(new TriplePannaBulkClickListener(this, 3));
        findViewById(R.id.btnSubmit).setOnClickListener(new TriplePannaBulkClickListener(this, 0));
    }

    public static void onBackClick(TriplePannaBulkActivity activity, View v) {
        activity.finish();
    }

    /**
     * Passes all current extras to the single-entry screen and finishes this one, so Back does not
     * return to the bulk screen.
     */
    private void openSingleMode(View v) {
        Intent intent = new Intent(this, TriplePannaActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    public static void onSingleModeClick(TriplePannaBulkActivity activity, View v) {
        activity.openSingleMode(v);
    }

    public static void onSubmitClick(TriplePannaBulkActivity activity, View v) {
        activity.validateAndSubmit();
    }

    // ================= INIT =================
    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etBulkPoints = findViewById(R.id.etBulkPoints);
        spinnerGameType = findViewById(R.id.spinnerGameType);

        // ✅ RecyclerView
        rvPannaList = findViewById(R.id.rvPannaList);

        if (gameName != null) {
            tvTitle.setText(getString(R.string.tp_bulk_title_format, gameName));
        }

        updateWalletUI();
    }

    // ================= SPINNER =================
    private void setupSpinner() {
        List<String> gameTypeList = new ArrayList<>();

        // If the open time has already passed today, only CLOSE is listed. If it cannot be parsed,
        // OPEN stays available.
        boolean timePassed = isTimePassed(openTime);

        if (!timePassed) {
            gameTypeList.add(getString(R.string.session_open).toUpperCase());
        }

        gameTypeList.add(getString(R.string.session_close).toUpperCase());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                TriplePannaBulkActivity.this,
                android.R.layout.simple_spinner_item,
                gameTypeList
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(adapter);
    }

    // ================= RECYCLERVIEW =================
    private void setupRecyclerView() {

        rvPannaList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter shares betList itself, so every change to that list must be followed by a
        // notify call.
        adapter = new BetTableAdapter(betList, new MultiActionListener(22, this));

        rvPannaList.setAdapter(adapter);
    }

    /**
     * pos indexes betList directly. The totals are recomputed because the removed row's points no
     * longer count.
     */
    private void removeBetAt(int pos) {
        // delete here
        betList.remove(pos);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void callRemoveBetAt(TriplePannaBulkActivity activity, int pos) {
        activity.removeBetAt(pos);
    }

    // ================= BULK ADD LOGIC =================
    private void setupDigitButtons() {
        int[] ids = {
                R.id.btnBulk_0, R.id.btnBulk_1, R.id.btnBulk_2, R.id.btnBulk_3, R.id.btnBulk_4,
                R.id.btnBulk_5, R.id.btnBulk_6, R.id.btnBulk_7, R.id.btnBulk_8, R.id.btnBulk_9
        };

        // Index i of ids is the digit passed on, so button btnBulk_7 reports digit 7.
        for (int i = 0; i < 10; i++) {
            findViewById(ids[i]).setOnClickListener(new BetClickListener(this, i, 3));
        }
    }

    public static void callDigitClicked(TriplePannaBulkActivity activity, int digit, View v) {
        activity.addTriplePannasForDigit(digit);
    }

    private void addTriplePannasForDigit(int digit) {
        String pointsStr = ApiUtils.textOf(etBulkPoints);
        if (pointsStr.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_points), Toast.LENGTH_SHORT).show();
            return;
        }

        // Amounts under 10 are rejected before anything is added. The text is also stored as the
        // bet amount, so totals can parse it again later.
        int points = Integer.parseInt(pointsStr);
        if (points < 10) {
            Toast.makeText(this, getString(R.string.min_points_required), Toast.LENGTH_SHORT).show();
            return;
        }

        // This label is stored as the bet type and is later lowercased into the "openclose" field.
        String currentType;
        if (isGali || isStarline) {
            currentType = getString(R.string.session_open).toUpperCase();
        } else {
            currentType = spinnerGameType.getSelectedItem().toString();
        }

        List<String> pannas = getTriplePannasForDigit(digit);

        for (String p : pannas) {

            boolean found = false;

            // A bet matches only on both number and session. A match has its amount replaced, not
            // added to, so tapping digit 7 at 20 and then at 50 leaves "999" at 50 points.
            for (BetModel b : betList) {
                if (b.getNumber().equals(p) &&
                        b.getType().equals(currentType)) {
                    b.setAmount(pointsStr);
                    found = true;
                    break;
                }
            }

            if (!found) {
                // New bets go in at index 0, so the latest ones appear at the top of the list.
                betList.add(0, new BetModel(p, pointsStr, currentType));
            }
        }

        adapter.notifyDataSetChanged();
        updateTotals();
    }

    /**
     * Returns the panna iii whose digit sum ends in d, with 0 counted as 10. For d=7, i=9 gives
     * 27, which yields "999". For d=0, i=0 gives 30, which yields "000". Since 3 shares no factor
     * with 10, each digit from 0 to 9 matches exactly one i.
     */
    private List<String> getTriplePannasForDigit(int d) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i <= 9; i++) {
            int val = (i == 0) ? 10 : i;
            if ((val * 3) % 10 == d) {
                list.add("" + i + i + i);
            }
        }
        return list;
    }

    // ================= TIME CHECK =================
    private boolean isTimePassed(String openTimeStr) {
        // With no open time, the time is treated as not passed.
        if (openTimeStr == null || openTimeStr.isEmpty()) return false;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date openDate = sdf.parse(openTimeStr);

            Calendar currentCalendar = Calendar.getInstance();
            Calendar openCalendar = Calendar.getInstance();
            openCalendar.setTime(openDate);

            // The parsed time has no real date, so its hour and minute are moved onto today's date
            // with seconds set to zero. This lets it be compared with the current moment.
            openCalendar.set(currentCalendar.get(Calendar.YEAR),
                    currentCalendar.get(Calendar.MONTH),
                    currentCalendar.get(Calendar.DAY_OF_MONTH),
                    openCalendar.get(Calendar.HOUR_OF_DAY),
                    openCalendar.get(Calendar.MINUTE),
                    0);

            return currentCalendar.after(openCalendar);

        } catch (Exception e) {
            // On a parse failure, OPEN stays selectable instead of the screen failing.
            return false;
        }
    }

    // ================= DATE =================
    private void setupDatePicker() {
        Calendar now = Calendar.getInstance();

        updateDateText(now);

        findViewById(R.id.dateRow).setOnClickListener(new TriplePannaBulkClickListener(this, 1));
    }

    /**
     * The picker always starts on today rather than on the date chosen earlier.
     */
    private void openDatePicker(View v) {
        Calendar cal = Calendar.getInstance();

        new DatePickerDialog(this,
                new DatePickerListener(this, 23),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    public static void onDateRowClick(TriplePannaBulkActivity activity, View v) {
        activity.openDatePicker(v);
    }

    /**
     * DatePicker months are zero-based, the same as Calendar.set, so month can be passed on
     * unchanged.
     */
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selected = Calendar.getInstance();
        selected.set(year, month, dayOfMonth);
        updateDateText(selected);
    }

    public static void onDateSet(TriplePannaBulkActivity activity, DatePicker view, int year, int month, int dayOfMonth) {
        activity.onDateSet(view, year, month, dayOfMonth);
    }

    private void updateDateText(Calendar cal) {
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        tvSelectedDate.setText(displayFormat.format(cal.getTime()));
        // Only this field reaches the request. The TextView is for display only.
        selectedDate = apiFormat.format(cal.getTime());
    }

    // ================= TOTAL =================
    private void updateTotals() {
        // Sums the amounts, skipping any that do not parse, and writes the result to
        // tvTotalPoints. validateAndSubmit reads the total back from there.
        int total = 0;

        for (BetModel model : betList) {
            try {
                total += Integer.parseInt(model.getAmount());
            } catch (Exception ignored) {}
        }

        ApiUtils.showBidCount(betList, tvTotalBids);
        tvTotalPoints.setText(String.valueOf(total));
    }

    // ================= VALIDATE =================
    private void validateAndSubmit() {

        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_bids), Toast.LENGTH_SHORT).show();
            return;
        }

        // This depends on updateTotals having run after the last change to betList, which every
        // add and remove path does.
        int total = Integer.parseInt(tvTotalPoints.getText().toString());

        if (total > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmDialog(total);
    }

    // ================= CONFIRM =================
    private void showConfirmDialog(int total) {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);

        ApiUtils.setupDialogWindow(
                0, dialog.getWindow(), dialog, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT
        );

        RecyclerView rv = dialog.findViewById(R.id.rvConfirmList);
        TextView tvBalanceBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvBalanceAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        TextView tvGame = dialog.findViewById(R.id.tvDialogGameName);
        tvGame.setText(gameName != null ? gameName : getString(R.string.bid_game_label));

        TextView bids = dialog.findViewById(R.id.tvDialogTotalBids);
        ApiUtils.showBidCount(betList, bids);

        ((TextView) dialog.findViewById(R.id.tvDialogTotalAmount)).setText(String.valueOf(total));

        // The balance after the bids is only a preview here. The wallet is changed only after the
        // server accepts the bids.
        int oldBalance = walletManager.getWalletBalance();
        tvBalanceBefore.setText(String.valueOf(oldBalance));
        tvBalanceAfter.setText(String.valueOf(oldBalance - total));

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new ConfirmBidAdapter(betList));

        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, total, dialog, 18));

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 18));

        dialog.show();
    }

    public static void callConfirmSubmit(TriplePannaBulkActivity activity, int total, Dialog dialog, View v) {
        activity.submitBidsToServer(total, dialog);
    }

    public static void callDismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    // ================= API =================
    private void submitBidsToServer(int total, Dialog dialog) {

        // The progress dialog cannot be cancelled, so the user cannot act on the screen while the
        // request is running. Every exit path below must dismiss it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        JSONArray dataArray = new JSONArray();

        try {
            // Each bet becomes one JSON object, and all of them go out together in a single "data"
            // parameter.
            for (BetModel model : betList) {

                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", model.getAmount());
                obj.put("gametype", "TriplePana");
                obj.put("number", model.getNumber());
                obj.put("date", selectedDate);
                // Turns the upper-case spinner label into lower case, for example "OPEN" into
                // "open".
                obj.put("openclose", model.getType().toLowerCase(Locale.ENGLISH));

                dataArray.put(obj);
            }
        } catch (JSONException e) {
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest req = new StringRequest(
                Request.Method.POST,
                "https://service.example/api2_kbsecure1/userdataa.php",
                new DialogResponseListener(this, pd, dialog, total, 17),
                new ActivityResponseListener(this, pd, 21)
        ) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the POST body. It reads the current session
                // token and the finished dataArray.
                Map<String, String> p = ApiUtils.singleParamMap("playbet", "true");
                p.put("data", dataArray.toString());
                p.put("user_token", sessionManager.getApiToken());
                p.put("tk", MIDALIA_TK);
                return p;
            }
        };

        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(req);
    }

    private void onSubmitResponse(ProgressDialog pd, Dialog dialog, int total, String response) {
        // On success, the wallet is reduced locally by the confirmed total and the screen closes.
        // The confirm dialog is closed only here, so after a failure the user can retry from it.
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, total);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // On failure, the server's "msg" is shown if the response is JSON. Otherwise a generic
            // failure text is used.
            try {
                JSONObject obj = new JSONObject(response);
                Toast.makeText(this, obj.optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void callSubmitResponse(TriplePannaBulkActivity activity, ProgressDialog pd, Dialog dialog, int total, String response) {
        activity.onSubmitResponse(pd, dialog, total, response);
    }

    private void onSubmitError(ProgressDialog pd, VolleyError error) {
        // The confirm dialog stays open, so the same list can be submitted again.
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void callSubmitError(TriplePannaBulkActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onSubmitError(pd, error);
    }

    // ================= WALLET =================
    private void updateWalletUI() {
        // Called once at start and again after a successful deduction. The balance comes from
        // WalletManager, not from the server response.
        tvWalletBalance.setText(
                getString(
                        R.string.wallet_balance_format,
                        walletManager.getWalletBalance()
                )
        );
    }
}
