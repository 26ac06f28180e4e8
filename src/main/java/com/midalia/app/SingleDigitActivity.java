/*
 * Lets the user build a list of single-digit bets and place them in one server request. addBet
 * checks the typed digit and points and merges them into betList, which the table shows and
 * recalcTotals sums. Each bet's OPEN/CLOSE type comes from the spinner, or from the betType extra
 * for gali and starline games, and the date row sets selectedDate. Submitting checks the total
 * against the wallet and opens a confirmation dialog. Confirming POSTs every bet as one JSON array
 * and, when the response status is accepted, deducts the total from the local wallet and closes
 * the screen.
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

public class SingleDigitActivity extends BaseActivity {

    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etDigit, etPoints;
    private Spinner spinnerGameType;
    private RecyclerView rvDigits;

    private WalletManager walletManager;
    private SessionManager sessionManager;
    private BetTableAdapter tableAdapter;

    /**
     * Holds the bets shown in the table and sent on submit. BetTableAdapter gets this same list
     * object, so each change here must be followed by a notify call on the adapter.
     */
    private final List<BetModel> betList = new ArrayList<>();

    /**
     * selectedDate is kept in yyyy-MM-dd form for the request and is written only by
     * updateDateText.
     */
    private String gameName, betType, selectedDate, openTime, closeTime;
    /**
     * When isGali or isStarline is true, new bets take betType instead of the spinner's choice.
     */
    private boolean isGali = false;
    private boolean isStarline = false;

    private static final String MIDALIA_TK = "YOUR_API_TOKEN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_single_digit);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        openTime = getIntent().getStringExtra("open_time");

        closeTime = getIntent().getStringExtra("close_time");
        betType = getIntent().getStringExtra("option_name");
        // With no option_name extra the type defaults to SINGLE, which then shows in the title and
        // becomes the bet type for gali and starline games.
        if (betType == null) betType = "SINGLE";
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        // The extras must be read first because setupSpinner uses openTime, and initViews must run
        // before the other setup calls because they use the views it finds.
        initViews();
        setupSpinner();
        setupTable();
        setupDatePicker();

        if (gameName != null) tvTitle.setText(gameName + " " + betType);

        // Each button gets a SingleDigitClickListener with its own code; the public static methods
        // below forward to the private handlers.
        findViewById(ResourceIds.id.btnBack).setOnClickListener(new SingleDigitClickListener(this, 0));

        findViewById(ResourceIds.id.btnBulkMode).setOnClickListener(new SingleDigitClickListener(this, 1));

        findViewById(ResourceIds.id.btnAddBet).setOnClickListener(new SingleDigitClickListener(this, 2));
        findViewById(ResourceIds.id.btnAdd).setOnClickListener(new SingleDigitClickListener(this, 3));
        findViewById(ResourceIds.id.btnSubmit).setOnClickListener(new SingleDigitClickListener(this, 4));
    }

    public static void onBackClick(SingleDigitActivity activity, View v) {
        activity.finish();
    }

    /**
     * Passes all of this screen's extras on to the bulk-entry screen and then finishes, so
     * pressing back there does not return here.
     */
    private void openBulkMode(View v) {
        Intent intent = new Intent(this, SingleBulkActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    public static void openBulkMode(SingleDigitActivity activity, View v) {
        activity.openBulkMode(v);
    }

    public static void focusPointsField(SingleDigitActivity activity, View v) {
        activity.etPoints.requestFocus();
    }

    public static void onAddBetClick(SingleDigitActivity activity, View v) {
        activity.addBet();
    }

    /**
     * Sums the points of every bet, skipping any amount that does not parse. The confirmation
     * dialog opens only when the list is not empty and the sum is within the wallet balance; for
     * example, bets of 10 and 25 with a balance of 30 give 35, which exceeds 30, so a toast is
     * shown instead.
     */
    private void onSubmitClick(View v) {
        if (betList.isEmpty()) {
            Toast.makeText(this, ResourceIds.string.err_add_some_bids, Toast.LENGTH_SHORT).show();
            return;
        }
        int totalPrice = 0;
        for (BetModel b : betList) {
            try {
                totalPrice += Integer.parseInt(b.getAmount());
            } catch (Exception ignored) {
            }
        }
        if (totalPrice > walletManager.getWalletBalance()) {
            Toast.makeText(this, ResourceIds.string.err_insufficient_balance, Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(totalPrice);
    }

    public static void onSubmitClick(SingleDigitActivity activity, View v) {
        activity.onSubmitClick(v);
    }

    private void initViews() {
        tvTitle = findViewById(ResourceIds.id.tvTitle);
        tvWalletBalance = findViewById(ResourceIds.id.tvWalletBalance);
        tvTotalBids = findViewById(ResourceIds.id.tvTotalBids);
        tvTotalPoints = findViewById(ResourceIds.id.tvTotalPoints);
        tvSelectedDate = findViewById(ResourceIds.id.tvSelectedDate);
        etDigit = findViewById(ResourceIds.id.etDigit);
        etPoints = findViewById(ResourceIds.id.etPoints);
        rvDigits = findViewById(ResourceIds.id.rvDigits);
        spinnerGameType = findViewById(ResourceIds.id.spinnerGameType);
        updateBalanceUI();
    }

    private void setupSpinner() {
        List<String> options = new ArrayList<>();
        // OPEN is offered only until today's open time has passed, while CLOSE is always added, so
        // the spinner is never empty; a missing or unparsable time keeps OPEN.
        if (!isTimePassed(openTime)) {
            options.add("OPEN");
        }
        options.add("CLOSE");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGameType.setAdapter(adapter);
    }

    /**
     * Parses a 12-hour time such as "02:30 PM", moves it onto today's date with seconds set to
     * zero, and reports whether the current time is later. For example, at 14:31 the input becomes
     * 14:30 today, so the result is true. Null or unparsable input counts as not passed.
     */
    private boolean isTimePassed(String timeStr) {
        if (timeStr == null) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date time = sdf.parse(timeStr);
            Calendar currentCal = Calendar.getInstance();
            Calendar openCal = Calendar.getInstance();
            openCal.setTime(time);
            // HOUR_OF_DAY gives the 24-hour value, so the PM from parsing is kept when the parsed
            // date is replaced by today's.
            openCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH),
                    openCal.get(Calendar.HOUR_OF_DAY), openCal.get(Calendar.MINUTE), 0);
            return currentCal.after(openCal);
        } catch (Exception e) {
            return false;
        }
    }

    private void setupTable() {
        rvDigits.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built around betList itself rather than a copy, which is why addBet and
        // removeBetAt notify it after changing the list.
        tableAdapter = new BetTableAdapter(betList, new MultiActionListener(16, this));
        rvDigits.setAdapter(tableAdapter);
    }

    /**
     * Takes a one-character digit and an integer of at least 10 points. A bet on the same digit
     * and type replaces the earlier amount instead of adding a row: adding 5/OPEN/20 and then
     * 5/OPEN/50 leaves one row with 50, while 5/CLOSE/50 adds a second row.
     */
    private void addBet() {
        String digit = ApiUtils.textOf(etDigit);
        String amount = ApiUtils.textOf(etPoints);

        if (digit.isEmpty() || digit.length() != 1) {
            Toast.makeText(this, "Enter a single digit (0-9)", Toast.LENGTH_SHORT).show();
            return;
        }

        int amt;
        try {
            amt = Integer.parseInt(amount);
        } catch (Exception e) {
            Toast.makeText(this, "Enter valid points", Toast.LENGTH_SHORT).show();
            return;
        }

        // Amounts below 10 are turned away, so 9 fails while 10 passes.
        if (amt < 10) {
            Toast.makeText(this, ResourceIds.string.err_min_bet_10, Toast.LENGTH_SHORT).show();
            return;
        }

        // For regular games the type is whichever spinner item is currently selected, "OPEN" or
        // "CLOSE".
        String finalType = (isGali || isStarline) ? betType : spinnerGameType.getSelectedItem().toString();

        boolean found = false;
        for (BetModel bet : betList) {
            if (bet.getNumber().equals(digit) && bet.getType().equals(finalType)) {
                bet.setAmount(amount);
                found = true;
                break;
            }
        }
        if (!found) betList.add(new BetModel(digit, amount, finalType));
        tableAdapter.notifyDataSetChanged();
        recalcTotals();

        // Clears both fields and puts the cursor back on the digit so the next bet can be typed
        // straight away.
        etDigit.setText("");
        etPoints.setText("");
        etDigit.requestFocus();
    }

    /**
     * position must be a valid index into betList; an out-of-range value makes List.remove throw
     * IndexOutOfBoundsException.
     */
    private void removeBetAt(int position) {
        betList.remove(position);
        tableAdapter.notifyDataSetChanged();
        recalcTotals();
    }

    public static void removeBetAt(SingleDigitActivity activity, int position) {
        activity.removeBetAt(position);
    }

    /**
     * Recomputes the points total from scratch after every add or remove. Amounts that do not
     * parse add nothing, and the bid count is shown through ApiUtils.showBidCount.
     */
    private void recalcTotals() {
        int totalPoints = 0;
        for (BetModel b : betList) {
            try {
                totalPoints += Integer.parseInt(b.getAmount());
            } catch (Exception ignored) {
            }
        }
        ApiUtils.showBidCount(betList, tvTotalBids);
        tvTotalPoints.setText(String.valueOf(totalPoints));
    }

    /**
     * Shows the balance held by walletManager; it runs once at start-up and again after a
     * successful submit.
     */
    private void updateBalanceUI() {
        tvWalletBalance.setText(getString(ResourceIds.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void setupDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The date starts as today until the user picks another one.
        updateDateText(calendar);
        findViewById(ResourceIds.id.dateRow).setOnClickListener(new SingleDigitClickListener(this, 5));
    }

    /**
     * The picker always opens on today's date, not on the date chosen last time.
     */
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this,
                new DatePickerListener(this, 16),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    public static void showDatePicker(SingleDigitActivity activity, View v) {
        activity.showDatePicker();
    }

    private void onDateSet(DatePicker picker, int year, int month, int day) {
        Calendar selected = Calendar.getInstance();
        // month is zero-based, as DatePickerDialog delivers it, which matches what Calendar.set
        // expects.
        selected.set(year, month, day);
        updateDateText(selected);
    }

    public static void onDateSet(SingleDigitActivity activity, DatePicker picker, int year, int month, int day) {
        activity.onDateSet(picker, year, month, day);
    }

    /**
     * Formats the same day in two ways: dd-MM-yyyy for the screen and yyyy-MM-dd for selectedDate,
     * which goes into each bet in the request.
     */
    private void updateDateText(Calendar c) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(sdf.format(c.getTime()));
        selectedDate = apiSdf.format(c.getTime());
    }

    /**
     * Shows every bet, the bid count, the total, and the balance before and after; for example, a
     * balance of 500 with a total of 120 shows 380 after. The balance is not changed here. Confirm
     * goes on to submitBidsToServer with the same total and dialog, and Cancel only closes the
     * dialog.
     */
    private void showConfirmDialog(int totalPrice) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIds.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvGame = dialog.findViewById(ResourceIds.id.tvDialogGameName);
        RecyclerView rvList = dialog.findViewById(ResourceIds.id.rvConfirmList);
        TextView tvBids = dialog.findViewById(ResourceIds.id.tvDialogTotalBids);
        TextView tvAmount = dialog.findViewById(ResourceIds.id.tvDialogTotalAmount);
        TextView tvBalBefore = dialog.findViewById(ResourceIds.id.tvDialogBalanceBefore);
        TextView tvBalAfter = dialog.findViewById(ResourceIds.id.tvDialogBalanceAfter);

        tvGame.setText(gameName != null ? gameName : getString(ResourceIds.string.bid_game_label));
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(new ConfirmBidAdapter(betList));
        tvBids.setText(String.valueOf(betList.size()));
        tvAmount.setText(String.valueOf(totalPrice));
        int bal = walletManager.getWalletBalance();
        tvBalBefore.setText(String.valueOf(bal));
        tvBalAfter.setText(String.valueOf(bal - totalPrice));

        dialog.findViewById(ResourceIds.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalPrice, dialog, 13));
        dialog.findViewById(ResourceIds.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 13));
        dialog.show();
    }

    public static void onConfirmSubmit(SingleDigitActivity activity, int totalPrice, Dialog dialog, View v) {
        activity.submitBidsToServer(totalPrice, dialog);
    }

    public static void onCancelClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then builds one JSON object per bet. Each
     * object holds the game_id extra (0 when it is missing), the amount text, the fixed game type,
     * the digit, selectedDate and the type in lower case, so "OPEN" is sent as "open". If the JSON
     * cannot be built, the progress dialog is closed and nothing is sent.
     */
    private void submitBidsToServer(int totalPrice, Dialog dialog) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(ResourceIds.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        JSONArray dataArray = new JSONArray();
        try {
            int gameId = getIntent().getIntExtra("game_id", 0);
            for (BetModel bet : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", bet.getAmount());
                obj.put("gametype", "singleank");
                obj.put("number", bet.getNumber());
                obj.put("date", selectedDate);
                obj.put("openclose", bet.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            pd.dismiss();
            Toast.makeText(this, ResourceIds.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://bets.example/api2_secure1/userdataa.php",
                new DialogResponseListener(this, pd, dialog, totalPrice, 12),
                new ActivityResponseListener(this, pd, 16)) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, so the fields are read then;
                // dataArray is already built and is sent as one string.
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

    /**
     * The response is first checked with ApiUtils.dismissAndCheckStatus against "yes". On success
     * the confirmation closes, the total is subtracted from the local wallet and the screen
     * finishes. On failure the confirmation stays open and the server's msg field is shown, or
     * bid_failed when that field is missing or the response is not JSON.
     */
    private void onBidsResponse(ProgressDialog pd, Dialog dialog, int totalPrice, String response) {
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, totalPrice);
            updateBalanceUI();
            Toast.makeText(this, ResourceIds.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                String msg = new JSONObject(response).optString("msg", getString(ResourceIds.string.bid_failed));
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, ResourceIds.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void onBidsResponse(SingleDigitActivity activity, ProgressDialog pd, Dialog dialog, int totalPrice, String response) {
        activity.onBidsResponse(pd, dialog, totalPrice, response);
    }

    /**
     * A network failure closes only the progress dialog, so the confirmation remains open and the
     * user can confirm again or cancel.
     */
    private void onBidsError(ProgressDialog pd, VolleyError error) {
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(ResourceIds.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onBidsError(SingleDigitActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onBidsError(pd, error);
    }
}
