/*
 * Lets the user place single-panna bets in bulk. Each digit button turns the entered points into
 * one bet for every three-digit panna with distinct digits whose digit sum ends in that digit. The
 * bets go into a shared list that the table adapter displays and the totals are computed from.
 * Submitting checks the wallet balance and shows a confirmation dialog. It then posts all bets in
 * one Volley request, and the response handler deducts the total from the local wallet and closes
 * the screen. The static wrappers let the separate listener classes call the private handlers.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinglePannaBulkActivity extends BaseActivity {

    /**
     * Sent as the tk form field with every bid request.
     */
    private static final String MIDALIA_TK = "YOUR_TK_TOKEN";

    private SessionManager sessionManager;
    private WalletManager walletManager;
    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etBulkPoints;
    private Spinner spinnerGameType;
    private RecyclerView rvPannaList;
    private String gameName, openTime, selectedDate, betType;
    private int gameId;

    /**
     * The adapter holds this same list instance, so every change to it must be followed by a
     * notify call and updateTotals to keep the table and the totals in step.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private BetTableAdapter adapter;
    /**
     * These two flags come from the intent. When either is set, the session spinner is hidden and
     * every bet is filed under the OPEN label.
     */
    private boolean isGali = false;
    private boolean isStarline = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gameName and openTime are read before initViews and setupSpinner run, because the title
        // text and the spinner choices depend on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_panna_bulk);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        gameId = getIntent().getIntExtra("game_id", 0);
        openTime = getIntent().getStringExtra("open_time");
        betType = getIntent().getStringExtra("option_name");
        if (betType == null) betType = "SINGLE PANNA BULK";
        
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        initViews();
        setupSpinner();
        setupRecyclerView();
        setupDigitButtons();
        setupDatePicker();

        // The spinner is built and then hidden rather than skipped, so spinnerGameType is never
        // null for the other code.
        if (isGali || isStarline) spinnerGameType.setVisibility(View.GONE);

        this.findViewById(R.id.btnBack).setOnClickListener(this::onBackClicked);
        this.findViewById(R.id.btnEasyMode).setOnClickListener(this::onEasyModeClicked);
        this.findViewById(R.id.btnSubmit).setOnClickListener(this::onSubmitClicked);
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etBulkPoints = findViewById(R.id.etBulkPoints);
        spinnerGameType = findViewById(R.id.spinnerGameType);
        rvPannaList = findViewById(R.id.rvPannaList);

        // With no game_name extra, the title keeps its layout text.
        if (gameName != null) tvTitle.setText(getString(R.string.sp_bulk_title_format, gameName));
        updateWalletUI();
    }

    private void setupSpinner() {
        List<String> types = new ArrayList<>();
        // Once the open time has passed, only CLOSE is offered. For example, with an open time of
        // 10:00 AM and a current time of 11:15 AM, the list holds just CLOSE.
        if (!isTimePassed(openTime)) types.add(getString(R.string.session_open).toUpperCase());
        types.add(getString(R.string.session_close).toUpperCase());
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(spinnerAdapter);
    }

    private boolean isTimePassed(String timeString) {
        // A missing or unparseable time counts as not passed, so the OPEN session stays
        // selectable.
        if (timeString == null || timeString.isEmpty()) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date timeDate = sdf.parse(timeString);
            Calendar now = Calendar.getInstance();
            Calendar openTimeCal = Calendar.getInstance();
            openTimeCal.setTime(timeDate);
            // Move the parsed time of day onto today's date
            openTimeCal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                    openTimeCal.get(Calendar.HOUR_OF_DAY), openTimeCal.get(Calendar.MINUTE), 0);

            // For example, an open time of "09:30 PM" becomes 21:30 today, and the method returns
            // true from 21:31 onward.
            return now.after(openTimeCal);
        } catch (Exception e) {
            return false;
        }
    }

    private void setupRecyclerView() {
        rvPannaList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares betList, so the rows reflect the list directly.
        adapter = new BetTableAdapter(betList, new MultiActionListener(18, this));
        rvPannaList.setAdapter(adapter);
    }

    private void removeBetAt(int position) {
        // position is the adapter row index. Bets are inserted at index 0, so it matches betList
        // order.
        betList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void removeBetAt(SinglePannaBulkActivity activity, int position) {
        activity.removeBetAt(position);
    }

    private void setupDigitButtons() {
        int[] ids = {R.id.btnBulk_0, R.id.btnBulk_1, R.id.btnBulk_2, R.id.btnBulk_3, R.id.btnBulk_4,
                     R.id.btnBulk_5, R.id.btnBulk_6, R.id.btnBulk_7, R.id.btnBulk_8, R.id.btnBulk_9};
        // The loop index i is both the array slot and the sum digit passed to the listener, so
        // button 0 produces the pannas whose digit sum ends in 0.
        for (int i = 0; i < 10; i++) {
            this.findViewById(ids[i]).setOnClickListener(new BetClickListener(this, i, 2));
        }
    }

    private void setupDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // Sets both the shown date and selectedDate to today at startup, so a submission without
        // opening the picker still carries a date.
        updateDateText(calendar);
        this.findViewById(R.id.dateRow).setOnClickListener(this::onDateRowClicked);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onEasyModeClicked(View v) {
        Intent intent = new Intent(this, SinglePannaActivity.class);
        // Copies all extras, so the other entry screen opens for the same game, times and flags.
        // Calling finish afterwards keeps both screens from stacking.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    private void onSubmitClicked(View v) {
        validateAndSubmit();
    }

    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selectedCal = Calendar.getInstance();
        // Only the date fields change, and the time of day stays at now. That is harmless because
        // only the date is formatted.
        selectedCal.set(year, month, dayOfMonth);
        updateDateText(selectedCal);
    }

    public static void onDateSet(SinglePannaBulkActivity activity, DatePicker view, int year, int month, int dayOfMonth) {
        activity.onDateSet(view, year, month, dayOfMonth);
    }

    private void onDateRowClicked(View v) {
        Calendar currentCal = Calendar.getInstance();
        // The picker always opens on today, not on a date chosen earlier.
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerListener(this, 18), currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    private void onDigitClicked(int digit, View v) {
        addPannasForDigit(digit);
    }

    public static void onDigitClicked(SinglePannaBulkActivity activity, int digit, View v) {
        activity.onDigitClicked(digit, v);
    }

    private void addPannasForDigit(int sumDigit) {
        String pointsStr = ApiUtils.textOf(etBulkPoints);
        // Points are kept as the raw string and stored unchanged in each bet. The minimum of 10 is
        // checked after parsing.
        if (pointsStr.isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_points), Toast.LENGTH_SHORT).show();
            return;
        }

        int pointsValue = Integer.parseInt(pointsStr);
        if (pointsValue < 10) {
            Toast.makeText(this, getString(R.string.min_points_required), Toast.LENGTH_SHORT).show();
            return;
        }

        String selectedType;
        if (isGali || isStarline) {
            selectedType = getString(R.string.session_open).toUpperCase();
        } else {
            // The spinner label, such as OPEN or CLOSE, becomes the bet type, and it is lowercased
            // later for the server.
            selectedType = spinnerGameType.getSelectedItem().toString();
        }

        List<String> targetPannas = getSinglePannasForDigit(sumDigit);

        // A panna already in the list with the same type has its amount replaced, not added to.
        // Pressing the same digit twice with 20 and then 50 leaves each such bet at 50, not 70.
        for (String panna : targetPannas) {
            boolean found = false;
            for (BetModel b : betList) {
                if (b.getNumber().equals(panna) && b.getType().equals(selectedType)) {
                    b.setAmount(pointsStr);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Each new bet is inserted at the top, so the last panna generated for a press
                // ends up first in the table.
                betList.add(0, new BetModel(panna, pointsStr, selectedType));
            }
        }

        adapter.notifyDataSetChanged();
        updateTotals();
    }

    // 10 stands for the digit 0, so 0 always sorts last in a panna
    private List<String> getSinglePannasForDigit(int digit) {
        List<String> pannas = new ArrayList<>();
        int[] numbers = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        for (int i = 0; i < 10; i++) {
            for (int j = i + 1; j < 10; j++) {
                for (int k = j + 1; k < 10; k++) {
                    int val1 = numbers[i];
                    int val2 = numbers[j];
                    int val3 = numbers[k];

                    int sum = val1 + val2 + val3;
                    if (sum % 10 == digit) {
                        // Maps 10 back to the digit 0 only in the output string. The sum keeps
                        // using 10, which leaves the result mod 10 unchanged.
                        int d1 = (val1 == 10) ? 0 : val1;
                        int d2 = (val2 == 10) ? 0 : val2;
                        int d3 = (val3 == 10) ? 0 : val3;
                        String panna = "" + d1 + d2 + d3;
                        pannas.add(panna);
                    }
                }
            }
        }
        return pannas;
    }

    private void updateTotals() {
        int total = 0;
        for (BetModel b : betList) {
            try {
                // An amount that cannot be parsed adds nothing rather than aborting the total.
                total += Integer.parseInt(b.getAmount());
            } catch (Exception ignored) {}
        }
        // The bid count comes from the list itself, and the points label is what validateAndSubmit
        // later reads back as the total.
        ApiUtils.showBidCount(betList, tvTotalBids);
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_bids), Toast.LENGTH_SHORT).show();
            return;
        }
        // The total is parsed from the label, so it depends on updateTotals having run after the
        // last change to betList.
        int totalPoints = Integer.parseInt(tvTotalPoints.getText().toString());
        // The balance check is local only. For example, 120 points against a balance of 100 stops
        // here without any request.
        if (totalPoints > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(totalPoints);
    }

    private void showConfirmDialog(int totalPoints) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView rv = dialog.findViewById(R.id.rvConfirmList);
        TextView tvBalance = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        ((TextView) dialog.findViewById(R.id.tvDialogGameName)).setText(gameName != null ? gameName : getString(R.string.bid_game_label));
        TextView tvDialogBids = dialog.findViewById(R.id.tvDialogTotalBids);
        ApiUtils.showBidCount(betList, tvDialogBids);
        ((TextView) dialog.findViewById(R.id.tvDialogTotalAmount)).setText(String.valueOf(totalPoints));

        int currentBal = walletManager.getWalletBalance();
        tvBalance.setText(String.valueOf(currentBal));
        // Shows the expected balance after the bids. For example, a balance of 500 with 120 points
        // shows 380. Nothing is deducted until the server accepts the bids.
        tvAfter.setText(String.valueOf(currentBal - totalPoints));

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new ConfirmBidAdapter(betList));
        // The confirm listener carries totalPoints and the dialog, so the success path can close
        // the dialog and deduct the same amount that was displayed.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalPoints, dialog, 15));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 15));
        dialog.show();
    }

    static void onCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onConfirmClicked(int totalPoints, Dialog dialog, View v) {
        submitBidsToServer(totalPoints, dialog);
    }

    public static void onConfirmClicked(SinglePannaBulkActivity activity, int totalPoints, Dialog dialog, View v) {
        activity.onConfirmClicked(totalPoints, dialog, v);
    }

    private void submitBidsToServer(int totalPoints, final Dialog dialog) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        // Not cancelable, so the user cannot leave or resubmit while the request is in flight.
        // Both response paths dismiss it.
        pd.setCancelable(false);
        pd.show();

        // All bets go in one JSON array, one object each, with the same game id and date on every
        // entry.
        final JSONArray dataArray = new JSONArray();
        try {
            for (BetModel bet : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", bet.getAmount());
                obj.put("gametype", "SinglePana");
                obj.put("number", bet.getNumber());
                // selectedDate is in yyyy-MM-dd form and is set by updateDateText at startup and
                // on each picker change.
                obj.put("date", selectedDate);
                // The bet type label is lowercased with the English locale, so an OPEN bet is sent
                // as "open" regardless of the device language.
                obj.put("openclose", bet.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            // On a JSON error the progress dialog is dismissed and nothing is sent. The confirm
            // dialog stays open so the user can retry.
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api2_secure1/userdataa.php",
                new DialogResponseListener(this, pd, dialog, totalPoints, 14),
                new ActivityResponseListener(this, pd, 18)) {
            
            @Override
            public Map<String, String> getParams() {
                // The parameters are sent as form fields. The bet list travels as one JSON string
                // in data, alongside the flag, the user's API token and tk.
                Map<String, String> params = ApiUtils.singleParamMap("playbet", "true");
                params.put("data", dataArray.toString());
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", MIDALIA_TK);
                return params;
            }
        };
        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(request);
    }

    private void handleBidResponse(ProgressDialog pd, Dialog dialog, int totalPoints, String response) {
        // The bids count as accepted only when the helper finds the expected "yes" status.
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            // The wallet is reduced locally by the confirmed total rather than reloaded from the
            // server. The screen then closes.
            ApiUtils.deductFromWallet(walletManager, totalPoints);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                JSONObject res = new JSONObject(response);
                // The server's msg field is shown when the response is JSON. Otherwise a generic
                // failure text appears, and the confirm dialog stays open.
                Toast.makeText(this, res.optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException ex) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void handleBidResponse(SinglePannaBulkActivity activity, ProgressDialog pd, Dialog dialog, int totalPoints, String response) {
        activity.handleBidResponse(pd, dialog, totalPoints, response);
    }

    private void onBidRequestError(ProgressDialog pd, VolleyError err) {
        pd.dismiss();
        // Dismissing the progress dialog first frees the screen. The message falls back to a
        // generic network error text.
        Toast.makeText(this, ApiError.message(err, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onBidRequestError(SinglePannaBulkActivity activity, ProgressDialog pd, VolleyError err) {
        activity.onBidRequestError(pd, err);
    }

    private void updateDateText(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // There are two formats because the user sees dd-MM-yyyy while the request needs
        // yyyy-MM-dd. For example, 5 March 2024 shows as 05-03-2024 and is sent as 2024-03-05.
        SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(sdf.format(calendar.getTime()));
        selectedDate = apiSdf.format(calendar.getTime());
    }

    private void updateWalletUI() {
        // Reads the balance stored by WalletManager, so it reflects the local deduction made after
        // a successful submit.
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }
}
