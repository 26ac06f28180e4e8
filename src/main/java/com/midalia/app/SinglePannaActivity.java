/*
 * Builds a list of single-panna bets from a three-digit entry and a points amount, shows it with
 * running totals, and submits all of it as one POST after a confirmation dialog. onCreate reads
 * the game settings from the launching Intent, looks up the views and wires buttons to listener
 * objects. Public static methods forward to the private handlers so code outside the class can
 * invoke them. Each added bet is normalized by sortPanna, must have three distinct digits, and is
 * merged into betList, which the list adapter, the totals, the confirm dialog and the request body
 * all read. Submission checks the total against the wallet, posts every bet, and on success
 * deducts the total locally and closes the screen.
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

import java.text.DateFormat;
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

public class SinglePannaActivity extends BaseActivity {

    /**
     * Sent as the tk parameter with every bid request.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";

    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etDigit, etPoints;
    private Spinner spinnerGameType;
    private RecyclerView rvPannaList;
    private BetTableAdapter adapter;
    /**
     * The adapter holds this same list, so every change here must be followed by
     * notifyDataSetChanged and updateTotals. New bets are inserted at index 0, so the newest shows
     * first.
     */
    private final List<BetModel> betList = new ArrayList<>();

    private WalletManager walletManager;
    private SessionManager sessionManager;
    /**
     * Bid date in yyyy-MM-dd form, written only by updateDateText; setupDatePicker sets it to
     * today before any bet can be submitted.
     */
    private String selectedDate;
    private String gameName;
    private String betType;
    private int gameId;
    /**
     * When this or isStarline is true the spinner is hidden and addBetToList gives every bet the
     * OPEN label.
     */
    private boolean isGali = false;
    private boolean isStarline = false;
    /**
     * Open time in hh:mm a form; it decides whether OPEN is still offered in the spinner.
     */
    private String openTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_panna);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        gameId = getIntent().getIntExtra("game_id", 0);
        openTime = getIntent().getStringExtra("open_time");
        betType = getIntent().getStringExtra("option_name");
        // Fallback label for the title when the caller passes no option name.
        if (betType == null) betType = "SINGLE PANNA";
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        // initViews must run first, because the setup calls below use the views it looks up;
        // setupSpinner also needs openTime and the flags read above.
        initViews();
        setupSpinner();
        setupRecyclerView();
        setupDatePicker();

        // Hide game type selector for Gali and Starline (only one option available)
        if (isGali || isStarline) {
            spinnerGameType.setVisibility(View.GONE);
        }

        findViewById(R.id.btnBack).setOnClickListener(new SinglePannaClickListener(this, 0));
        findViewById(R.id.btnBulkMode).setOnClickListener(new SinglePannaClickListener(this, 2));
        findViewById(R.id.btnNextToPoints).setOnClickListener(new SinglePannaClickListener(this, 3));
        findViewById(R.id.btnAddMore).setOnClickListener(new SinglePannaClickListener(this, 4));
        findViewById(R.id.btnAdd).setOnClickListener(new SinglePannaClickListener(this, 5));
        findViewById(R.id.btnSubmit).setOnClickListener(new SinglePannaClickListener(this, 6));
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etDigit = findViewById(R.id.etPannaDigit);
        etPoints = findViewById(R.id.etPannaPoints);
        spinnerGameType = findViewById(R.id.spinnerGameType);
        rvPannaList = findViewById(R.id.rvPannaList);

        if (gameName != null) tvTitle.setText(gameName + " " + betType);
        updateWalletUI();
    }

    private void setupSpinner() {
        List<String> typeOptions = new ArrayList<>();
        // OPEN is offered only while today's open time has not passed, and CLOSE is always added,
        // so the spinner never ends up empty.
        if (!isTimePassed(openTime)) {
            typeOptions.add(getString(R.string.label_open_caps));
        }
        typeOptions.add(getString(R.string.label_close_caps));

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, typeOptions);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(typeAdapter);
    }

    /**
     * Parses timeStr as a 12-hour time, moves it onto today's date and reports whether now is
     * later. For example "09:30 PM" becomes 21:30 today, so at 22:00 the result is true and at
     * 21:00 it is false. Null or empty input returns false.
     */
    private boolean isTimePassed(String timeStr) {
        if (timeStr == null || timeStr.isEmpty()) return false;
        try {
            DateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date openTimeDate = df.parse(timeStr);

            Calendar currentCal = Calendar.getInstance();
            Calendar timeCal = Calendar.getInstance();
            timeCal.setTime(openTimeDate);
            // The parsed value carries the epoch's date rather than today's, so only its hour and
            // minute are kept; seconds are zeroed so the comparison works at minute precision.
            timeCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH),
                    timeCal.get(Calendar.HOUR_OF_DAY), timeCal.get(Calendar.MINUTE), 0);

            return currentCal.after(timeCal);
        } catch (Exception e) {
            // An unparseable time counts as not passed, which keeps OPEN available.
            return false;
        }
    }

    private void setupRecyclerView() {
        rvPannaList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given betList itself, so later changes to the list show after a notify
        // call.
        adapter = new BetTableAdapter(betList, new MultiActionListener(17, this));
        rvPannaList.setAdapter(adapter);
    }

    private void setupDatePicker() {
        Calendar cal = Calendar.getInstance();
        updateDateText(cal);
        findViewById(R.id.dateRow).setOnClickListener(new SinglePannaClickListener(this, 1));
    }

    private void onBackClick(View v) {
        finish();
    }

    public static void onBackClick(SinglePannaActivity activity, View v) {
        activity.onBackClick(v);
    }

    private void onBulkModeClick(View v) {
        Intent intent = new Intent(this, SinglePannaBulkActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishing hands the screen over to bulk mode, so Back does not return here; putExtras
        // copies every extra, so the bulk screen gets the same game settings.
        finish();
    }

    public static void onBulkModeClick(SinglePannaActivity activity, View v) {
        activity.onBulkModeClick(v);
    }

    private void onNextToPointsClick(View v) {
        etPoints.requestFocus();
    }

    public static void onNextToPointsClick(SinglePannaActivity activity, View v) {
        activity.onNextToPointsClick(v);
    }

    private void onAddToListClick(View v) {
        addBetToList();
    }

    public static void onAddToListClick(SinglePannaActivity activity, View v) {
        activity.onAddToListClick(v);
    }

    private void onAddBetClick(View v) {
        addBetToList();
    }

    public static void onAddBetClick(SinglePannaActivity activity, View v) {
        activity.onAddBetClick(v);
    }

    private void addBetToList() {
        String digit = ApiUtils.textOf(etDigit);
        String points = ApiUtils.textOf(etPoints);
        // For Gali and Starline the spinner is hidden and ignored; otherwise the selected label
        // text becomes the bet's type and is later lowercased for the request.
        String gType = (isGali || isStarline) ? getString(R.string.label_open_caps) : spinnerGameType.getSelectedItem().toString();

        if (digit.length() != 3) {
            etDigit.setError(getString(R.string.err_enter_3_digits));
            return;
        }
        if (points.isEmpty()) {
            etPoints.setError(getString(R.string.enter_points));
            return;
        }
        // Minimum stake is 10 points: 5 is rejected with a toast, 10 is accepted.
        if (Integer.parseInt(points) < 10) {
            Toast.makeText(this, getString(R.string.err_min_bet_10), Toast.LENGTH_SHORT).show();
            return;
        }

        // Sorting gives one key for the same digits in any order, so 713, 371 and 137 all count as
        // the same bet.
        String sortedPanna = sortPanna(digit);

        // Single Panna rule: No doubles or triples
        if (sortedPanna.charAt(0) == sortedPanna.charAt(1) || sortedPanna.charAt(1) == sortedPanna.charAt(2) || sortedPanna.charAt(0) == sortedPanna.charAt(2)) {
            // Rejects any repeated digit, so 112 or 777 fails while 371, stored as 137, passes.
            etDigit.setError(getString(R.string.err_invalid_single_panna));
            return;
        }

        // Duplicate check
        boolean found = false;
        // An existing bet with the same sorted number and session has its amount replaced, not
        // added to: 137 CLOSE for 20 followed by 137 CLOSE for 50 leaves a single bet of 50.
        for (BetModel b : betList) {
            if (b.getNumber().equals(sortedPanna) && b.getType().equals(gType)) {
                b.setAmount(points);
                found = true;
                break;
            }
        }
        if (!found) {
            betList.add(0, new BetModel(sortedPanna, points, gType));
        }

        // A full refresh covers both cases, an insert at position 0 and an in-place amount change.
        adapter.notifyDataSetChanged();
        updateTotals();
        etDigit.setText("");
        etPoints.setText("");
        etDigit.requestFocus();
    }

    /**
     * Orders three digits ascending with 0 ranked above 9, by mapping 0 to 10 before sorting and
     * back after. "091" becomes 10, 9, 1, sorts to 1, 9, 10 and returns "190"; "370" stays "370".
     * Expects at least three characters, which addBetToList checks first.
     */
    private String sortPanna(String panna) {
        int[] d = new int[3];
        for (int i = 0; i < 3; i++) {
            d[i] = Character.getNumericValue(panna.charAt(i));
            if (d[i] == 0) d[i] = 10;
        }
        Arrays.sort(d);
        StringBuilder sb = new StringBuilder();
        for (int val : d) sb.append(val == 10 ? "0" : val);
        return sb.toString();
    }

    private void onSubmitClick(View v) {
        validateAndSubmit();
    }

    public static void onSubmitClick(SinglePannaActivity activity, View v) {
        activity.onSubmitClick(v);
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the total that updateTotals writes to the label after every list change, rather
        // than summing betList again.
        int totalAmount = Integer.parseInt(tvTotalPoints.getText().toString());
        if (totalAmount > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog receives the same total that was checked against the wallet, so the amount
        // shown and the amount later deducted match.
        showConfirmDialog(totalAmount);
    }

    private void showConfirmDialog(int totalAmount) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rv = dialog.findViewById(R.id.rvConfirmList);
        TextView tvBalBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvBalAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);

        TextView tvDialogGameName = dialog.findViewById(R.id.tvDialogGameName);
        tvDialogGameName.setText(gameName != null ? gameName : getString(R.string.bid_game_label));

        TextView tvDialogTotalBids = dialog.findViewById(R.id.tvDialogTotalBids);
        // The dialog's list, count and amounts come from betList as it is when the dialog opens.
        ApiUtils.showBidCount(betList, tvDialogTotalBids);
        ((TextView) dialog.findViewById(R.id.tvDialogTotalAmount)).setText(String.valueOf(totalAmount));

        int balBefore = walletManager.getWalletBalance();
        tvBalBefore.setText(String.valueOf(balBefore));
        // Projected balance only: with 500 in the wallet and 120 in bets, the dialog shows 500 and
        // 380.
        tvBalAfter.setText(String.valueOf(balBefore - totalAmount));

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new ConfirmBidAdapter(betList));

        // The total and the dialog travel with the confirm listener, so the response handler can
        // dismiss the dialog and deduct that exact amount.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalAmount, dialog, 14));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 14));
        dialog.show();
    }

    static void dismissDialogOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onConfirmSubmitClick(int totalAmount, Dialog dialog, View v) {
        submitBidsToServer(totalAmount, dialog);
    }

    public static void onConfirmSubmitClick(SinglePannaActivity activity, int totalAmount, Dialog dialog, View v) {
        activity.onConfirmSubmitClick(totalAmount, dialog, v);
    }

    private void submitBidsToServer(int totalAmount, Dialog dialog) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        // The progress dialog can't be dismissed with Back, which keeps the user on this screen
        // until the request finishes or fails.
        pd.setCancelable(false);
        pd.show();

        // One JSON object per bet; every bet shares gameId, the fixed game type and the single
        // selectedDate.
        JSONArray dataArray = new JSONArray();
        try {
            for (BetModel bet : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", bet.getAmount());
                obj.put("gametype", "SinglePana");
                obj.put("number", bet.getNumber());
                obj.put("date", selectedDate);
                // Lowercasing uses the English locale so the result does not change with the
                // device language; for example a Turkish locale would alter the letter I.
                obj.put("openclose", bet.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://betting.example/api2_kbsecure1/userdataa.php",
                new DialogResponseListener(this, pd, dialog, totalAmount, 13),
                new ActivityResponseListener(this, pd, 17)) {
            @Override
            public Map<String, String> getParams() {
                // The whole bet array travels as one string in the data parameter, next to the
                // playbet flag and the session's API token.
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
        // The request runs on the shared Volley queue; the response or the error arrives through
        // the listeners given above.
        VolleyQueue.get(this).add(request);
    }

    private void handleBidResponse(ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        // Success requires ApiUtils.dismissAndCheckStatus to report the "yes" status for this
        // response.
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            // The wallet is changed only on this device, by the submitted total, and the label is
            // refreshed before the screen closes.
            ApiUtils.deductFromWallet(walletManager, totalAmount);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // On failure the confirm dialog stays open, so the user can try again or cancel. The
            // server's msg field is shown when the body is JSON; otherwise a generic failure text.
            try {
                JSONObject res = new JSONObject(response);
                Toast.makeText(this, res.optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void handleBidResponse(SinglePannaActivity activity, ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        activity.handleBidResponse(pd, dialog, totalAmount, response);
    }

    private void onBidRequestError(ProgressDialog pd, VolleyError error) {
        // The confirm dialog stays open here too; only the progress dialog is dismissed.
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onBidRequestError(SinglePannaActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onBidRequestError(pd, error);
    }

    private void onDateRowClick(View v) {
        Calendar cal = Calendar.getInstance();
        // The picker always opens on today's date, not on the date chosen earlier.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerListener(this, 17),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public static void onDateRowClick(SinglePannaActivity activity, View v) {
        activity.onDateRowClick(v);
    }

    private void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar selected = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so the month passes through unchanged;
        // the time of day stays at now, which the date-only formats ignore.
        selected.set(year, month, day);
        updateDateText(selected);
    }

    public static void onDateSet(SinglePannaActivity activity, DatePicker view, int year, int month, int day) {
        activity.onDateSet(view, year, month, day);
    }

    /**
     * Keeps the visible date (dd-MM-yyyy) and the request date (yyyy-MM-dd) in step from one
     * Calendar, with English digits on any device.
     */
    private void updateDateText(Calendar cal) {
        Locale locale = Locale.ENGLISH;
        SimpleDateFormat sdfDisplay = new SimpleDateFormat("dd-MM-yyyy", locale);
        SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd", locale);
        tvSelectedDate.setText(sdfDisplay.format(cal.getTime()));
        selectedDate = sdfServer.format(cal.getTime());
    }

    private void removeBetAt(int position) {
        // position is an index into betList; the adapter shows the same list in the same order, so
        // a row index maps straight to the bet.
        betList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void removeBetAt(SinglePannaActivity activity, int position) {
        activity.removeBetAt(position);
    }

    /**
     * Sums every bet's amount; an amount that doesn't parse as an int adds nothing. Bets of 20, 50
     * and 10 give 80.
     */
    private void updateTotals() {
        int total = 0;
        for (BetModel b : betList) {
            try {
                total += Integer.parseInt(b.getAmount());
            } catch (Exception e) {
            }
        }
        ApiUtils.showBidCount(betList, tvTotalBids);
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void updateWalletUI() {
        // Shows the locally stored balance through the wallet_balance_format string; called on
        // start and after a successful submission.
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }
}
