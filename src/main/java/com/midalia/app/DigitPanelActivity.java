/*
 * Builds a bet slip from one chosen digit and an OPEN or CLOSE type, then submits it. Adding
 * expands the digit into every distinct sorted three-digit combination whose digit sum ends in
 * that digit, labels each one SP, DP or TP, and merges them into betList; a bet already there with
 * the same number and type only gets its amount updated. Submitting checks every amount and the
 * wallet balance, shows a confirmation dialog over the same betList, and POSTs all bets as one
 * JSON array. On success the wallet is reduced locally and the screen closes.
 */
package com.midalia.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DigitPanelActivity extends BaseActivity {

    private Spinner spinnerDigit, spinnerType;
    private RecyclerView rvBetList;
    private EditText etPoints;
    private TextView tvTitle, tvWalletBalance, tvTotalBids, tvTotalPoints, tvSelectedDate;

    /**
     * Final and mutated in place by add, remove and setAmount, so the table adapter, the confirm
     * adapter and the totals all see one list.
     */
    private final List<BetModel> betList = new ArrayList<>();
    private BetTableAdapter adapter;

    private WalletManager walletManager;
    private SessionManager sessionManager;

    private String gameName;
    private String selectedDate;      // yyyy-MM-dd format for API
    /**
     * Set to -1 when the intent carries no game_id, and sent unchanged as gameid on every bet.
     */
    private int gameId;
    private String optionName;

    /**
     * Sent as the tk form field with the bid request.
     */
    private static final String MIDALIA_TK = "YOUR_API_TK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digit_panel);
        // The managers are created before initViews because initViews calls updateWalletUI, which
        // reads walletManager.
        walletManager = new WalletManager(this);
        sessionManager = new SessionManager(this);

        gameName = getIntent().getStringExtra("game_name");
        optionName = getIntent().getStringExtra("option_name");
        if (optionName == null) optionName = "DIGIT PANEL";
        gameId = getIntent().getIntExtra("game_id", -1);

        // initViews must run first, because the spinner, recycler and date setup all use the views
        // it looks up.
        initViews();
        setupSpinners();
        setupRecyclerView();
        setupDatePicker();

        findViewById(R.id.btnBack).setOnClickListener(new DigitPanelClickListener(this, 0));
        findViewById(R.id.btnAddMore).setOnClickListener(new DigitPanelClickListener(this, 1));
        findViewById(R.id.btnSubmit).setOnClickListener(new DigitPanelClickListener(this, 2));
    }

    public static void onBackClicked(DigitPanelActivity activity, View v) {
        activity.finish();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvSelectedDate = findViewById(R.id.tvSelectedDate);
        etPoints = findViewById(R.id.etPoints);
        spinnerDigit = findViewById(R.id.spinnerDigit);
        spinnerType = findViewById(R.id.spinnerType);
        rvBetList = findViewById(R.id.rvBetList);

        // Without a game_name extra, the layout's own title text is kept.
        if (gameName != null) {
            tvTitle.setText(getString(R.string.digit_panel_title_format, gameName));
        }

        updateWalletUI();
    }

    private void setupSpinners() {
        // The digits are strings here and are parsed back to an int by generateAllPannasForDigit.
        String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        ArrayAdapter<String> digitAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, digits);
        digitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDigit.setAdapter(digitAdapter);

        // These strings become the bet type and are sent lower-cased as "open" or "close".
        String[] types = {"OPEN", "CLOSE"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
    }

    private void setupRecyclerView() {
        rvBetList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives betList itself, so changes made here show once notifyDataSetChanged
        // is called.
        adapter = new BetTableAdapter(betList, new MultiActionListener(2, this));
        rvBetList.setAdapter(adapter);
    }

    private void setupDatePicker() {
        // Starts on today's date so selectedDate is filled before any submit.
        updateDateText(Calendar.getInstance());
        findViewById(R.id.dateRow).setOnClickListener(new DigitPanelClickListener(this, 3));
    }

    private void onDatePickerClicked(View v) {
        Calendar c = Calendar.getInstance();
        // The picker always opens on today, not on the last chosen date.
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerListener(this, 1),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    public static void onDatePickerClicked(DigitPanelActivity activity, View v) {
        activity.onDatePickerClicked(v);
    }

    private void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // month is zero-based in both DatePicker and Calendar, so it passes straight through. The
        // time of day stays at now, which the date-only formats ignore.
        c.set(year, month, day);
        updateDateText(c);
    }

    public static void onDateSet(DigitPanelActivity activity, DatePicker view, int year, int month, int day) {
        activity.onDateSet(view, year, month, day);
    }

    private void updateDateText(Calendar c) {
        // Both strings come from one Calendar, so the date shown and the date sent always agree.
        SimpleDateFormat displaySdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        tvSelectedDate.setText(displaySdf.format(c.getTime()));
        selectedDate = apiSdf.format(c.getTime());
    }

    private void onAddMoreClicked(View v) {
        addDigitPanel();
    }

    public static void onAddMoreClicked(DigitPanelActivity activity, View v) {
        activity.onAddMoreClicked(v);
    }

    private void onBetRemoved(int position) {
        // position must be a current index into betList; the whole table is refreshed because
        // later items shift up.
        betList.remove(position);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    public static void onBetRemoved(DigitPanelActivity activity, int position) {
        activity.onBetRemoved(position);
    }

    /**
     * Add a bet for every 3-digit panna of the selected digit.
     * Existing bets with the same panna and type only get their amount updated.
     */
    private void addDigitPanel() {
        String digit = spinnerDigit.getSelectedItem().toString();
        String betType = spinnerType.getSelectedItem().toString();
        String amountStr = ApiUtils.textOf(etPoints);

        // The empty check runs first so parseInt never sees an empty string; "5" is rejected and
        // "10" passes.
        if (amountStr.isEmpty() || Integer.parseInt(amountStr) < 10) {
            Toast.makeText(this, getString(R.string.min_points_required), Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> allPannas = generateAllPannasForDigit(digit);

        // Every generated number gets the same amount typed in etPoints.
        for (String panna : allPannas) {
            String pannaType = classifyPanna(panna);

            // Duplicate check — if already exists, just update amount
            boolean found = false;
            // A match needs both number and type, so one number can be held once as OPEN and once
            // as CLOSE.
            for (int i = 0; i < betList.size(); i++) {
                BetModel bet = betList.get(i);
                if (bet.getNumber().equals(panna) && bet.getType().equals(betType)) {
                    // Re-adding overwrites rather than adds: adding 10 and then 20 for the same
                    // digit and type leaves 20.
                    bet.setAmount(amountStr);
                    found = true;
                    break;
                }
            }

            if (!found) {
                // Inserted at index 0, so a new batch shows at the top in reverse generation
                // order.
                betList.add(0, new BetModel(panna, amountStr, betType, pannaType));
            }
        }

        adapter.notifyDataSetChanged();
        updateTotals();
        // Cleared only after a successful add; a rejected amount stays in the field.
        etPoints.setText("");
    }

    /**
     * Generate all possible 3-digit pannas where sum of digits % 10 == selected digit.
     */
    private List<String> generateAllPannasForDigit(String digitStr) {
        int targetDigit = Integer.parseInt(digitStr);
        ArrayList<String> result = new ArrayList<>();

        // Walks all 1000 ordered triples. Permutations of one combination collapse to the same
        // sorted string, and result.contains keeps each once in first-found order. For digit 5,
        // (0,2,3), (2,0,3) and (3,2,0) all give "230"; for digit 0, (1,9,0) sums to 10 and gives
        // "190".
        for (int i = 0; i <= 9; i++) {
            for (int j = 0; j <= 9; j++) {
                for (int k = 0; k <= 9; k++) {
                    int sum = i + j + k;
                    if (sum % 10 == targetDigit) {
                        String panna = formatPanna(i, j, k);
                        if (!result.contains(panna)) {
                            result.add(panna);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Classify a panna as Single (SP), Double (DP), or Triple (TP).
     * All same = TP, two same = DP, all different = SP.
     */
    private String classifyPanna(String panna) {
        // Expects at least three characters, which formatPanna always returns.
        char d1 = panna.charAt(0);
        char d2 = panna.charAt(1);
        char d3 = panna.charAt(2);

        if (d1 == d2 && d2 == d3) return "TP";  // Triple Panna
        // "123" is SP, "000" is TP, and "500" fails both tests and falls through to DP.
        if (d1 != d2 && d2 != d3 && d1 != d3) return "SP";  // Single Panna
        return "DP";  // Double Panna (any two digits match)
    }

    /**
     * Create a sorted 3-digit panna string.
     * Zeros are sorted last (0 counts as 10 in sorting).
     * For example: (3, 0, 1) → sorted as (0=10, 3, 1) → sorted: 1, 3, 10 → "130"
     * Result: "130" instead of "103"
     */
    private String formatPanna(int d1, int d2, int d3) {
        // Another worked case: (0,0,5) maps to 10,10,5, sorts to 5,10,10 and returns "500", while
        // (0,0,0) stays "000".
        int[] digits = {d1, d2, d3};
        // Replace 0 with 10 so zeros sort to the end
        Integer[] forSorting = new Integer[3];
        for (int i = 0; i < 3; i++) {
            forSorting[i] = (digits[i] == 0) ? 10 : digits[i];
        }
        Arrays.sort(forSorting);
        // Convert back: if we used 10, it was a 0 originally
        int s1 = forSorting[0] == 10 ? 0 : forSorting[0];
        int s2 = forSorting[1] == 10 ? 0 : forSorting[1];
        int s3 = forSorting[2] == 10 ? 0 : forSorting[2];
        // Each part is a single digit once 10 is mapped back, so the result is always three
        // characters.
        return s1 + "" + s2 + "" + s3;
    }

    private void onSubmitClicked(View v) {
        validateAndSubmit();
    }

    public static void onSubmitClicked(DigitPanelActivity activity, View v) {
        activity.onSubmitClicked(v);
    }

    private void validateAndSubmit() {
        if (betList.isEmpty()) {
            Toast.makeText(this, getString(R.string.add_at_least_one_bid), Toast.LENGTH_SHORT).show();
            return;
        }

        int totalAmount = 0;
        for (BetModel bet : betList) {
            // Rechecked over every bet; the first amount below 10 stops the submit before any
            // dialog appears.
            int amt = Integer.parseInt(bet.getAmount());
            if (amt < 10) {
                Toast.makeText(this, getString(R.string.min_points_required),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            totalAmount += amt;
        }

        int walletBalance = walletManager.getWalletBalance();
        // An equal total passes: 100 against a balance of 100 is allowed.
        if (totalAmount > walletBalance) {
            Toast.makeText(this, getString(R.string.insufficient_balance), 
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // totalAmount is carried through the dialog listener to the submit and the wallet
        // deduction, so it is not summed again.
        showConfirmDialog(totalAmount);
    }

    private void showConfirmDialog(int totalAmount) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bid_confirm);
        ApiUtils.setupDialogWindow(0, dialog.getWindow(), dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvConfirmList = dialog.findViewById(R.id.rvConfirmList);
        TextView tvDialogTotalBids = dialog.findViewById(R.id.tvDialogTotalBids);
        TextView tvDialogTotalAmount = dialog.findViewById(R.id.tvDialogTotalAmount);
        TextView tvDialogBalanceBefore = dialog.findViewById(R.id.tvDialogBalanceBefore);
        TextView tvDialogBalanceAfter = dialog.findViewById(R.id.tvDialogBalanceAfter);

        TextView tvDialogGameName = dialog.findViewById(R.id.tvDialogGameName);
        tvDialogGameName.setText(gameName != null ? gameName : getString(R.string.bid_game_label));

        rvConfirmList.setLayoutManager(new LinearLayoutManager(this));
        ConfirmBidAdapter confirmAdapter = new ConfirmBidAdapter(betList);
        rvConfirmList.setAdapter(confirmAdapter);

        // The balance is read again for display; after is before minus total, so 250 - 100 shows
        // 150.
        int walletBalance = walletManager.getWalletBalance();

        tvDialogTotalBids.setText(String.valueOf(betList.size()));
        tvDialogTotalAmount.setText(String.valueOf(totalAmount));
        tvDialogBalanceBefore.setText(String.valueOf(walletBalance));
        tvDialogBalanceAfter.setText(String.valueOf(walletBalance - totalAmount));

        dialog.findViewById(R.id.btnConfirmSubmit).setOnClickListener(new ActivityDialogClickListener(this, totalAmount, dialog, 1));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener2(dialog, 1));

        dialog.show();
    }

    public static void onConfirmClicked(DigitPanelActivity activity, int totalAmount, Dialog dialog, View v) {
        activity.submitBidsToServer(totalAmount, dialog);
    }

    public static void onCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Map pannaType (SP/DP/TP) to server gametype string.
     */
    private String gametypeFor(BetModel bet) {
        // Anything other than DP or TP, including null, maps to SinglePana.
        String pt = bet.getPannaType();
        if ("DP".equals(pt)) return "DoublePana";
        if ("TP".equals(pt)) return "TriplePana";
        return "SinglePana";
    }

    private void submitBidsToServer(final int totalAmount, final Dialog dialog) {
        // Not cancelable, so the spinner stays until the response or error handler dismisses it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.msg_placing_bids));
        pd.setCancelable(false);
        pd.show();

        JSONArray dataArray = new JSONArray();
        try {
            // One object per bet. All share gameId and selectedDate, and each carries its own
            // amount, gametype and OPEN/CLOSE lower-cased with a fixed locale.
            for (BetModel bet : betList) {
                JSONObject obj = new JSONObject();
                obj.put("gameid", gameId);
                obj.put("price", bet.getAmount());
                obj.put("gametype", gametypeFor(bet));
                obj.put("number", bet.getNumber());          // sorted panna e.g. "279"
                obj.put("date", selectedDate);
                obj.put("openclose", bet.getType().toLowerCase(Locale.ENGLISH));
                dataArray.put(obj);
            }
        } catch (JSONException e) {
            // The progress dialog is dismissed before returning so it does not stay up after a
            // build failure.
            pd.dismiss();
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app.example/api2_secure1/userdataa.php",
                new DialogResponseListener(this, pd, dialog, totalAmount, 1),
                new ActivityResponseListener(this, pd, 1)) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = ApiUtils.singleParamMap("playbet", "true");
                // dataArray is captured by the anonymous request and serialised only when Volley
                // asks for the params.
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

    private void onSubmitResponse(ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        // Only a true result closes the confirm dialog, deducts totalAmount locally and finishes;
        // otherwise the confirm dialog stays open, so the user can submit again or cancel.
        if (ApiUtils.dismissAndCheckStatus(pd, response, "yes")) {
            dialog.dismiss();
            ApiUtils.deductFromWallet(walletManager, totalAmount);
            updateWalletUI();
            Toast.makeText(this, R.string.bids_placed_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                // Shows the server's msg field when present, else bid_failed; a body that is not
                // JSON reaches the catch, which uses the same fallback.
                Toast.makeText(this, new JSONObject(response).optString("msg", getString(R.string.bid_failed)),
                        Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(this, R.string.bid_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void onSubmitResponse(DigitPanelActivity activity, ProgressDialog pd, Dialog dialog, int totalAmount, String response) {
        activity.onSubmitResponse(pd, dialog, totalAmount, response);
    }

    private void onSubmitError(ProgressDialog pd, VolleyError error) {
        // Dismisses only the progress dialog; the confirm dialog stays open.
        pd.dismiss();
        Toast.makeText(this, ApiError.message(error, getString(R.string.network_error)), Toast.LENGTH_SHORT).show();
    }

    public static void onSubmitError(DigitPanelActivity activity, ProgressDialog pd, VolleyError error) {
        activity.onSubmitError(pd, error);
    }

    private void updateTotals() {
        ApiUtils.showBidCount(betList, tvTotalBids);

        // Amounts that do not parse are skipped, so the total still shows.
        int total = 0;
        for (BetModel bet : betList) {
            try {
                total += Integer.parseInt(bet.getAmount());
            } catch (Exception ignored) {
            }
        }
        tvTotalPoints.setText(String.valueOf(total));
    }

    private void updateWalletUI() {
        // Shows whatever balance walletManager holds now, so calling it after a deduction shows
        // the reduced value.
        tvWalletBalance.setText(getString(R.string.wallet_balance_format, walletManager.getWalletBalance()));
    }


}
