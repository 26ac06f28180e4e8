/*
 * Lets the user build a list of two-character jodi bids with points, review it in a confirmation
 * dialog and post it to the server. onCreate reads the game from the intent, sets up the list and
 * today's date, and gives each button a JodiDigitsClickListener with its own id. Adding edits
 * betList, which the adapter shows and updateTotals sums. validateAndSubmit reads that sum back,
 * checks it against the wallet balance and opens the dialog, whose confirm path leads to
 * submitBidsToServer. A success reply deducts the total locally and closes the screen.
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
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JodiDigitsActivity extends BaseActivity {

    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;
    private EditText etJodiDigit, etJodiPoints;
    private RecyclerView rvJodiList;
    
    /**
     * One list instance is shared by the screen adapter, the totals, the confirmation dialog and
     * the request body; the newest entry sits at index 0.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private BetTableAdapter adapter;
    /**
     * Date in yyyy-MM-dd form sent with every bet; setupDatePicker fills it with today during
     * onCreate, so it is set before any submit.
     */
    private String selectedDate;
    
    private WalletManager walletManager;
    private SessionManager sessionManager;
    private String gameName;
    private int gameId;
    private String betType; 
    private boolean isGali;
    private boolean isStarline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi_digits);

        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        // Falls back to 0 when the extra is missing, and that value is sent as gameid unchanged.
        gameId = getIntent().getIntExtra("game_id", 0);
        betType = getIntent().getStringExtra("option_name");
        
        isGali = getIntent().getBooleanExtra("is_gali", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        if (betType == null) betType = "JODI DIGITS";

        // initViews must run first because the later setup steps use rvJodiList and
        // tvSelectedDate, which it looks up.
        initViews();
        setupRecyclerView();
        setupDatePicker();

        findViewById(R.id.btnBack).setOnClickListener(new JodiDigitsClickListener(this, 2));
        findViewById(R.id.btnBulkMode).setOnClickListener(new JodiDigitsClickListener(this, 3));
        findViewById(R.id.btnNextToPoints).setOnClickListener(new JodiDigitsClickListener(this, 4));
        findViewById(R.id.btnAddMore).setOnClickListener(new JodiDigitsClickListener(this, 6));
        findViewById(R.id.btnAdd).setOnClickListener(new JodiDigitsClickListener(this, 5));
        findViewById(R.id.btnSubmit).setOnClickListener(new JodiDigitsClickListener(this, 0));
    }

    /**
     * Static entry points like this take the activity as a parameter so listener classes can call
     * them; most forward to a private instance method.
     */
    public static void onBackClick(JodiDigitsActivity activity, View v) {
        activity.finish();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etJodiDigit = findViewById(R.id.etJodiDigit);
        etJodiPoints = findViewById(R.id.etJodiPoints);
        rvJodiList = findViewById(R.id.rvJodiList);

        if (gameName != null) {
            tvTitle.setText(gameName + " " + getString(R.string.jodi_digit_label));
        }

        updateWalletUI();
    }

    private void setupRecyclerView() {
        rvJodiList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this same list, so edits to betList appear after notifyDataSetChanged
        // without passing a new list.
        adapter = new BetTableAdapter(betList, new MultiActionListener(7, this));
        rvJodiList.setAdapter(adapter);
    }

    private void setupDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // Seeds both the shown date and selectedDate with today, so submitting without opening the
        // picker bets on the current day.
        updateDateText(calendar);
        findViewById(R.id.dateRow).setOnClickListener(new JodiDigitsClickListener(this, 1));
    }

    private void handleBulkModeClick(View v) {
        Intent intent = new Intent(JodiDigitsActivity.this, JodiBulkActivity.class);
        // All extras are copied so the bulk screen opens for the same game, but the bets entered
        // here are not passed on and are dropped when finish closes this screen.
        intent.putExtras(getIntent()); 
        startActivity(intent);
        finish();
    }

    public static void onBulkModeClick(JodiDigitsActivity activity, View v) {
        activity.handleBulkModeClick(v);
    }

    private void focusPoints(View v) {
        etJodiPoints.requestFocus();
    }

    public static void onNextToPointsClick(JodiDigitsActivity activity, View v) {
        activity.focusPoints(v);
    }

    private void handleAddMoreClick(View v) {
        addJodiToList();
    }

    public static void onAddMoreClick(JodiDigitsActivity activity, View v) {
        activity.handleAddMoreClick(v);
    }

    private void handleAddClick(View v) {
        addJodiToList();
    }

    public static void onAddClick(JodiDigitsActivity activity, View v) {
        activity.handleAddClick(v);
    }

    private void handleSubmitClick(View v) {
        validateAndSubmit();
    }

    public static void onSubmitClick(JodiDigitsActivity activity, View v) {
        activity.handleSubmitClick(v);
    }

    private void showDatePickerDialog(View v) {
        Calendar c = Calendar.getInstance();
        // The picker always opens on today rather than on the date chosen earlier.
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerListener(this, 10),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    public static void showDatePickerDialog(JodiDigitsActivity activity, View v) {
        activity.showDatePickerDialog(v);
    }

    private void applyPickedDate(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, the same convention Calendar.set uses, so it is passed
        // unchanged; the time of day left by getInstance does not matter because only the date is
        // formatted.
        Calendar selectedCal = Calendar.getInstance();
        selectedCal.set(year, month, day);
        updateDateText(selectedCal);
    }

    public static void onDatePicked(JodiDigitsActivity activity, DatePicker view, int year, int month, int day) {
        activity.applyPickedDate(view, year, month, day);
    }

    private void updateDateText(Calendar calendar) {
        // A fixed English locale keeps both strings in the same form whatever language the app
        // uses; the shown text is day-month-year, the API value year-month-day.
        SimpleDateFormat sdfDisplay = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(sdfDisplay.format(calendar.getTime()));
        selectedDate = sdfApi.format(calendar.getTime());
    }

    /**
     * Validates both inputs, then inserts or updates one bet and resets the form for the next
     * entry.
     */
    private void addJodiToList() {
        String jodi = ApiUtils.textOf(etJodiDigit);
        String points = ApiUtils.textOf(etJodiPoints);

        // Only the length is checked: any two characters pass, while one or three are rejected.
        if (jodi.length() != 2) {
            Toast.makeText(this, getString(R.string.enter_digits), Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            // An empty or non-numeric field throws and ends in the enter-points message; a number
            // such as 5 parses but fails the minimum of 10.
            int p = Integer.parseInt(points);
            if (p < 10) { // Minimum bid check
                Toast.makeText(this, getString(R.string.min_points_required), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.enter_points), Toast.LENGTH_SHORT).show();
            return;
        }

        // A jodi already in the list gets its points replaced instead of a second row: adding 45
        // with 20 and then 45 with 50 leaves one row of 50. The amount is kept as the entered
        // text, not the parsed int.
        boolean found = false;
        for (BetModel bm : betList) {
            if (bm.getNumber().equals(jodi) && bm.getType().equals("JODI")) {
                bm.setAmount(points);
                found = true;
                break;
            }
        }
        if (!found) {
            betList.add(0, new BetModel(jodi, points, "JODI"));
        }

        adapter.notifyDataSetChanged();
        updateTotals();
        etJodiDigit.setText("");
        etJodiPoints.setText("");
        // Clearing both fields and refocusing the digit field readies the form for the next jodi.
        etJodiDigit.requestFocus();
    }

    private void removeBetAt(int position) {
        betList.remove(position);
        // Totals are recomputed after the removal so the shown count and sum match the list.
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void onBetRemoved(JodiDigitsActivity activity, int position) {
        activity.removeBetAt(position);
    }

    /**
     * Sums every amount as an int and skips any that does not parse; bets of 20 and 50 show 70.
     * validateAndSubmit later reads this text back as the order total.
     */
    private void updateTotals() {
        int totalPoints = 0;
        for (BetModel bm : betList) {
            try { totalPoints += Integer.parseInt(bm.getAmount()); } catch (Exception e) {}
        }
        ApiUtils.showBidCount(betList, tvTotalBids);
        tvTotalPoints.setText(String.valueOf(totalPoints));
    }

    private void updateWalletUI() {
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show();
            return;
        }

        // The total comes from the text updateTotals wrote, which matches the list because every
        // add and remove calls updateTotals.
        int totalAmount = Integer.parseInt(tvTotalPoints.getText().toString());
        // A total of 70 against a wallet balance of 50 stops here with the insufficient-balance
        // message.
        if (totalAmount > walletManager.getWalletBalance()) {
            Toast.makeText(this, getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
            return;
        }

        showConfirmDialog(totalAmount);
    }

    private void showConfirmDialog(int totalAmount) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirmList = dialog.findViewById(R.id.rvConfirmList);
        TextView tvBalBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvBalAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);
        
        TextView tvDialogGame = dialog.findViewById(R.id.tvDialogGameName);
        tvDialogGame.setText(gameName != null ? gameName : getString(R.string.bid_game_label));

        TextView tvDialogTotalBid = dialog.findViewById(R.id.tvDialogTotalBids);
        ApiUtils.showBidCount(betList, tvDialogTotalBid);
        
        ((TextView) dialog.findViewById(R.id.tvDialogTotalAmount)).setText(String.valueOf(totalAmount));

        // The after-balance is only a preview: with 500 before and a total of 70 the dialog shows
        // 430, and nothing is deducted until the server accepts the bids.
        int balanceBefore = walletManager.getWalletBalance();
        tvBalBefore.setText(String.valueOf(balanceBefore));
        tvBalAfter.setText(String.valueOf(balanceBefore - totalAmount));

        rvConfirmList.setLayoutManager(new LinearLayoutManager(this));
        rvConfirmList.setAdapter(new ConfirmBidAdapter(betList));

        // The confirm listener carries the total and the dialog so the submit path can close that
        // dialog and charge the same amount on success.
        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalAmount, dialog, 6));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 6));

        dialog.show();
    }

    public static void onConfirmSubmitClick(JodiDigitsActivity activity, int totalAmount, Dialog dialog, View v) {
        activity.submitBidsToServer(totalAmount, dialog);
    }

    public static void onCancelDialogClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void submitBidsToServer(int totalAmount, Dialog dialog) {
        // Not cancelable, so it stays on screen until the response or error path dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        JSONArray dataArray = new JSONArray();
        try {
            // Each bet becomes one object with the same game id, date and openclose value "close";
            // only price and number differ between objects.
            for (BetModel bm : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", bm.getAmount());
                obj.put("gametype", "jodi");
                obj.put("number", bm.getNumber());
                obj.put("date", selectedDate);
                obj.put("openclose", "close");
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            // The progress dialog is dismissed here because no request will be sent to close it.
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The response listener receives the progress dialog, the confirmation dialog and the
        // total, so the reply handler can close both and charge the confirmed amount.
        StringRequest request = new StringRequest(Request.Method.POST, "https://games-api.example/api2_secure1/userdataa.php",
                new DialogResponseListener(this, pd, dialog, totalAmount, 6),
                new ActivityResponseListener(this, pd, 8)) {
            @Override
            public Map<String, String> getParams() {
                // The whole bet list goes as one JSON array string under "data", with the session
                // token alongside; these fields are built when Volley asks for the request body.
                Map<String, String> params = ApiUtils.singleParamMap("playbet", "true");
                params.put("data", dataArray.toString());
                params.put("user_token", sessionManager.getApiToken());
                params.put("tk", "YOUR_API_TK");
                return params;
            }
        };

        // 10 s timeout and no retry: a timed-out bid POST may still have reached the server,
        // so it is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.get(this).add(request);
    }

    private void onBidsSubmitResponse(ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        // The success path runs only when ApiUtils.dismissAndCheckStatus accepts the reply against
        // "yes"; it then charges the wallet locally by exactly the confirmed total and closes the
        // screen.
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, totalAmount);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // A rejected reply shows its "msg" field when it is JSON, falling back to the generic
            // failure text when the field is absent or the body is not JSON.
            try {
                JSONObject errObj = new JSONObject(response);
                Toast.makeText(this, errObj.optString("msg", getString(R.string.bid_failed)), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void onBidsSubmitResponse(JodiDigitsActivity activity, ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        activity.onBidsSubmitResponse(pd, dialog, totalAmount, response);
    }

    private void onBidsSubmitError(ProgressDialog pd, VolleyError error) {
        // Only the progress dialog closes here; the confirmation dialog stays open with the same
        // bets so the user can confirm again.
        pd.dismiss();
        // ApiError.message supplies the text, with the network-error string as its fallback.
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onBidsSubmitError(JodiDigitsActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onBidsSubmitError(pd, error);
    }

}
